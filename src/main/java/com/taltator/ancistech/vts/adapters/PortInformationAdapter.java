/*
 * Binds dashboard detail items to rows that show four port status icons: AC, ignition, power and
 * GPS. Each port's status string selects a gray, green or red icon through its own switch. Rows
 * are recycled through a tagged holder. The adapter keeps the caller's list by reference and has
 * no method of its own to change it.
 */
package com.taltator.ancistech.vts.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.models.DashboardDetailItem;

import java.util.ArrayList;

/**
 * Shows the AC, ignition, power and GPS port status icons for each dashboard detail row.
 */
public class PortInformationAdapter extends BaseAdapter {

    /**
     * The caller's list, not a copy. getCount and getView read it each time, so changes made by
     * the caller show on the next redraw.
     */
    ArrayList<DashboardDetailItem> arrayList;
    Context context;

    public PortInformationAdapter(Context context, ArrayList<DashboardDetailItem> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids do not stay attached to an item when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        if (view == null) {
            // Inflated only when there is no view to reuse; the holder stores the lookups so later
            // reuse skips them.
            view = LayoutInflater.from(context).inflate(R.layout.lay_port_information, viewGroup, false);

            holder = new ViewHolder();
            holder.imgPort = view.findViewById(R.id.imgPort);
            holder.imgIgnPort = view.findViewById(R.id.imgIgnPort);
            holder.imgPwrPort = view.findViewById(R.id.imgPwrPort);
            holder.imgGpsPort = view.findViewById(R.id.imgGpsPort);
            holder.txtPortName = view.findViewById(R.id.txtPortName);

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Each of the four switches sets its own port's icon. A value other than "0", "On" or "Off"
        // leaves that icon unchanged, so a recycled view can still show an icon from another row.
        switch (arrayList.get(i).getAcPort()) {
            // Values are matched exactly and case-sensitively: 0 gives gray, On gives green and
            // Off gives red. Variants such as on or OFF match no case.
            case "0":
                holder.imgPort.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_ac_gray));
                break;
            case "On":
                holder.imgPort.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_ac_green));
                break;
            case "Off":
                holder.imgPort.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_ac_red));
                break;

        }

        // Same three-way mapping as the AC switch, applied to the ignition icon.
        switch (arrayList.get(i).getIgnPort()) {
            case "0":
                holder.imgIgnPort.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_ing_gray));
                break;
            case "On":
                holder.imgIgnPort.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_ing_green));
                break;
            case "Off":
                holder.imgIgnPort.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_ing_red));
                break;

        }


        // Same mapping again, for the power icon.
        switch (arrayList.get(i).getPwrPort()) {
            case "0":
                holder.imgPwrPort.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_pwr_gray));
                break;
            case "On":
                holder.imgPwrPort.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_pwr_green));
                break;
            case "Off":
                holder.imgPwrPort.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_pwr_red));
                break;
        }


        // Same mapping again, for the GPS icon.
        switch (arrayList.get(i).getGpsPort()) {
            case "0":
                holder.imgGpsPort.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_gps_gray));
                break;
            case "On":
                holder.imgGpsPort.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_gps_green));
                break;
            case "Off":
                holder.imgGpsPort.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_gps_red));
                break;

        }
        return view;
    }


    static class ViewHolder {
        ImageView imgPort, imgIgnPort, imgPwrPort, imgGpsPort;
        TextView txtPortName;
    }


}
