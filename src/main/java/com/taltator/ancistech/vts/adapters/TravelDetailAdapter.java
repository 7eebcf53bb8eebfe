/*
 * Lists travel summary rows for vehicles. Callers fill it through addData, which wraps the values
 * in a TravelItem. getView binds the date, company, distance, running, idle, stop, inactive,
 * average, maximum and alert text into a lay_traveldetail row, with an icon picked by vehicle
 * type. Rows are recycled through a ViewHolder kept in each view's tag, and both addData and clear
 * notify the list so it redraws.
 */
package com.taltator.ancistech.vts.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.models.TravelItem;

import java.util.ArrayList;

public class TravelDetailAdapter extends BaseAdapter {

    /**
     * Rows in display order. The constructor creates the list empty, and it changes only through
     * addData and clear.
     */
    ArrayList<TravelItem> travelItem;
    Context context;

    public TravelDetailAdapter(Context context) {
        this.context = context;
        travelItem = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return travelItem.size();
    }

    @Override
    public Object getItem(int position) {
        return travelItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so a row's id changes when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflates the row and caches its child-view lookups only when no recycled row is offered;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.lay_traveldetail, parent, false);
            holder = new ViewHolder();

            holder.tv_Company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.tv_DateValue = (TextView) convertView.findViewById(R.id.tv_DateValue);
            holder.tv_DistanceValue = (TextView) convertView.findViewById(R.id.tv_distanceValue);
            holder.tv_RunningValue = (TextView) convertView.findViewById(R.id.tv_runningValue);
            holder.tv_IdleValue = (TextView) convertView.findViewById(R.id.tv_idleValue);
            holder.tv_StopValue = (TextView) convertView.findViewById(R.id.tv_stopValue);
            holder.tv_InactiveValue = (TextView) convertView.findViewById(R.id.tv_inactiveValue);
            holder.tv_AvgValue = (TextView) convertView.findViewById(R.id.tv_avgValue);
            holder.tv_MaxValue = (TextView) convertView.findViewById(R.id.tv_maxValue);
            holder.tv_AlertValue = (TextView) convertView.findViewById(R.id.tv_alertValue);
            holder.imgVehicle = (ImageView) convertView.findViewById(R.id.imgVehicle);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is rewritten on each bind, so nothing from a recycled row shows through. If
        // a step throws, the exception is logged and the steps after it are skipped, leaving those
        // views with their previous content.
        try {

            holder.tv_Company.setText(travelItem.get(position).getCOMPANY());
            holder.tv_DateValue.setText(travelItem.get(position).getDate());
            holder.tv_RunningValue.setText(travelItem.get(position).getRunning());
            holder.tv_IdleValue.setText(travelItem.get(position).getIdle());
            holder.tv_StopValue.setText(travelItem.get(position).getStop());
            holder.tv_InactiveValue.setText(travelItem.get(position).getInactive());
            holder.tv_AvgValue.setText(travelItem.get(position).getAvg());
            holder.tv_MaxValue.setText(travelItem.get(position).getMax());
            holder.tv_DistanceValue.setText(travelItem.get(position).getDistance());
            holder.tv_AlertValue.setText(travelItem.get(position).getAlert());

            // Picks the running-state icon by vehicle type; any type outside the listed five falls
            // back to the car icon.
            switch (travelItem.get(position).getVehicle_type()) {
                case "Bike":
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bike_running));
                    break;
                case "Car":
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_running));
                    break;
                case "Truck":
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.truck_running));
                    break;
                case "Bus":
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bus_running));
                    break;
                case "SailingShip":
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.sailing_ship_running));
                    break;
                default:
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_running));
                    break;
            }

        } catch (Exception e) {
            Log.e("error ", "error in Travel", e);
        }

        return convertView;
    }

    /**
     * Appends one row and refreshes the list at once, so N calls cause N refreshes. The vehicle
     * number is kept in the TravelItem, but no view in the row displays it.
     */
    public void addData(String Date, String DIstance, String Running, String Idle, String Stop, String Inactive, String Avg, String Max, String Alert, String VEHICLE_NUMBER, String COMPANY, String Vehicle_type) {
        TravelItem temp = new TravelItem(Date, DIstance, Running, Idle, Stop, Inactive, Avg, Max, Alert, VEHICLE_NUMBER, COMPANY, Vehicle_type);
        travelItem.add(temp);
        notifyDataSetChanged();
    }

    /**
     * Empties the rows and notifies the list so it redraws as empty.
     */
    public void clear() {
        travelItem.clear();
        notifyDataSetChanged();
    }

    /**
     * Child views of one inflated row, stored by getView as the row's tag.
     */
    static class ViewHolder {
        TextView tv_Company;
        TextView tv_DateValue;
        TextView tv_DistanceValue;
        TextView tv_RunningValue;
        TextView tv_IdleValue;
        TextView tv_StopValue;
        TextView tv_InactiveValue;
        TextView tv_AvgValue;
        TextView tv_MaxValue;
        TextView tv_AlertValue;
        ImageView imgVehicle;
    }
}
