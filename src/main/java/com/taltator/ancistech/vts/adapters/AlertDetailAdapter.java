/*
 * Backs an Android list of alert records. Each row shows a vehicle number, alert time, alert type
 * text and location, plus an icon picked from the record's category id. Callers fill the adapter
 * one record at a time with addData and empty it with clear, and both tell the attached list to
 * redraw. getView inflates the row layout only when no recycled view is passed in, and it caches
 * the looked-up child views in a ViewHolder stored as the row's tag.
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
import com.taltator.ancistech.vts.models.AlertDetailItem;

import java.util.ArrayList;

public class AlertDetailAdapter extends BaseAdapter {

    /**
     * Used both to inflate row layouts and, through its application context, to load the icon
     * drawables.
     */
    Context context;
   /**
    * Holds the records in display order. Positions passed to getItem and getView index straight
    * into this list, so they must be below getCount.
    */
   ArrayList<AlertDetailItem> alertDetailItem;

    /**
     * Starts with an empty list, so the list view shows no rows until addData is called.
     */
    public AlertDetailAdapter(Context ctx){
        this.context = ctx;
        alertDetailItem = new ArrayList<>();
    }
    @Override
    public int getCount() {
        return this.alertDetailItem.size();
    }

    @Override
    public Object getItem(int position) {
        return this.alertDetailItem.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just its position, so ids shift when records are cleared and added again.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A null convertView means the list has no recycled row to reuse, so a new one is inflated
        // and its child views are looked up once.
        if(convertView ==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.lay_alertdata,parent,false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img_ignition);
            holder.tv_VehicleNo = (TextView)convertView.findViewById(R.id.tv_VehicleNo);
            holder.tv_AlertDateTime = (TextView)convertView.findViewById(R.id.tv_AlertDateTime);
            holder.tv_AlertType = (TextView)convertView.findViewById(R.id.tv_AlertType);
            holder.tv_Location =(TextView)convertView.findViewById(R.id.tv_Location);
            // Storing the holder as the tag lets later reuse of this row skip the findViewById
            // calls.
            convertView.setTag(holder);
        }else{
            // A recycled row still shows an older record's text and icon, so every field below is
            // always overwritten.
            holder = (ViewHolder)convertView.getTag();
        }

        // The record's ignition_type value fills the alert type field.
        holder.tv_VehicleNo.setText(this.alertDetailItem.get(position).getVehicle_number());
        holder.tv_AlertDateTime.setText(this.alertDetailItem.get(position).getAlert_datetime());
        holder.tv_AlertType.setText(this.alertDetailItem.get(position).getIgnition_type());
        holder.tv_Location.setText(this.alertDetailItem.get(position).getLocation());

        // Uses a string switch on the category id, so a null id would throw NullPointerException.
        // Any id without a case, such as "12", "0" or an empty string, falls through to the
        // default icon. For example, "16" selects over_stay and "32" selects sos.
        switch (this.alertDetailItem.get(position).getCategory_id()){
            case "1":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.speed_noti));
                break;
            case "2":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.passed_address));
                break;
            case "3":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.fuel_level));
                break;
            case "4":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.fuel_noti));
                break;
            case "5":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.temperature));
                break;
            case "6":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.travel_duration));
                break;
            case "7":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.travel_time));
                break;
            case "8":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.no_gps_signal));
                break;
            case "9":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.door));
                break;
            case "10":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ignition));
                break;
            case "11":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.tank));
                break;
            case "16":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.over_stay));
                break;
            case "18":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ac));
                break;
            case "19":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.toll_tax_station));
                break;
            case "22":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ideling));
                break;
            case "23":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.tour_start));
                break;
            case "24":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.tour_end));
                break;
            case "26":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.power_disconnect));
                break;
            case "28":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.school));
                break;
            case "29":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ship_engine_1));
                break;
            case "30":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ship_engine_2));
                break;
            case "31":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ship_engine_3));
                break;
            case "32":
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.sos));
                break;

            // Gives a generic alert icon to every category not listed above, so a reused row never
            // keeps a stale icon.
            default:
                holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.alert_report));
        }

        return convertView;
    }

    /**
     * Wraps the five strings in a new AlertDetailItem and appends it to the end of the list.
     */
    public void addData(String vehicle_number,String alert_datetime,String ignition_type,String location,String category_id){
        AlertDetailItem temp = new AlertDetailItem(vehicle_number,alert_datetime,ignition_type,location,category_id);

        this.alertDetailItem.add(temp);
        // Notifies on each call, so adding n records one by one triggers n redraw requests.
        notifyDataSetChanged();
    }

    /**
     * Empties the list and redraws, after which getCount returns zero and no rows are shown.
     */
    public void clear(){
        this.alertDetailItem.clear();
        notifyDataSetChanged();
    }


    /**
     * Caches the five child views of one inflated row so binding a reused row needs no view
     * lookups.
     */
    static class ViewHolder {
        ImageView img;
        TextView tv_VehicleNo;
        TextView tv_AlertDateTime;
        TextView tv_AlertType;
        TextView tv_Location;
    }
}
