/*
 * Lists port settings, each row showing a port icon and a checkbox bound to the model's selected
 * flag. addData supplies the list, and ticking a checkbox writes straight into that row's model.
 * getCheckedCount counts the selected rows, and updateData copies each row's flag into the
 * database as 1 or 0. Selection therefore lives only in the models until updateData is called.
 */
package com.taltator.ancistech.vts.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.database.MyDatabase;
import com.taltator.ancistech.vts.models.PortSettingModel;

import java.util.ArrayList;

public class PortSettingAdapter extends BaseAdapter {

    Context mContext;
    /**
     * Replaced wholesale by addData. The models are shared with the caller, so selection changes
     * made here are visible to it.
     */
    ArrayList<PortSettingModel> arrayList;

    public PortSettingAdapter(Context mContext) {
        this.mContext = mContext;
        this.arrayList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        // Inflates a fresh row on every call and ignores the recycled view, so a listener set on
        // an earlier row is never carried over to another position.
        view = LayoutInflater.from(mContext).inflate(R.layout.lay_setting, viewGroup, false);

        AppCompatCheckBox chkPort = view.findViewById(R.id.chkPort);
        ImageView imgPort = view.findViewById(R.id.imgPort);

        // Writes the new checked state into the model at position i, which is fixed when this row
        // is built.
        chkPort.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    arrayList.get(i).setIsSelect(true);
                } else {
                    arrayList.get(i).setIsSelect(false);
                }
            }
        });
        // A port name not listed here keeps whatever image the freshly inflated layout provides.
        switch (arrayList.get(i).getPortName()) {
            case "ACPORT":
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_ac_green));
                break;
            case "IGNITIONPORT":
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_ing_green));
                break;
            case "GPSPORT":
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_gps_green));
                break;
            case "FUELPORT":
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_fuel_green));
                break;
            case "POWERPORT":
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_pwr_green));
                break;
            case "TANKPORT":
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_pwr_red));
                break;
            case "DOORPORT":
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_door_green));
                break;
            case "TEMPRATUREPORT":
                imgPort.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.dd_pwr_red));
                break;
        }

        // Runs after the listener is attached. If it changes the box, it fires that listener,
        // which only writes back the value just read.
        chkPort.setChecked(arrayList.get(i).getIsSelect());
        return view;
    }

    public void addData(ArrayList<PortSettingModel> arrayList) {
        this.arrayList = arrayList;
        notifyDataSetChanged();
    }

    /**
     * Counts rows whose flag is set, giving 0 for an empty list. Example: five ports with two
     * ticked return 2.
     */
    public int getCheckedCount() {
        int iCount = 0;

        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getIsSelect())
                iCount++;
        }
        return iCount;
    }


    /**
     * Makes one database update per row, in list order, passing the port name and 1 for selected
     * or 0 otherwise. It does not refresh the list.
     */
    public void updateData(MyDatabase myDatabase) {
        for (int i = 0; i < arrayList.size(); i++) {
            myDatabase.updateData(arrayList.get(i).getPortName(), arrayList.get(i).getIsSelect() ? 1 : 0);
        }
    }

}
