/*
 * Backs a list of stop-detail rows. Callers append rows one at a time through addData, which wraps
 * the values in a StopReportDetailItem and refreshes the list. getView binds each item's arrival,
 * departure, parking, duration, distance, speed, alert and location text, plus an icon drawable,
 * into a row inflated from lay_stopdetail. Rows are recycled through a ViewHolder kept in the
 * view's tag, so the child views are looked up once per inflated row.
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
import com.taltator.ancistech.vts.models.StopReportDetailItem;

import java.util.ArrayList;

public class StopDetailAdapter extends BaseAdapter {

    /**
     * Rows in display order. The adapter creates and owns this list, and getCount and getItem read
     * it directly.
     */
    ArrayList<StopReportDetailItem> arrStopItem;
    Context context;

    public StopDetailAdapter(Context context) {
        this.context = context;
        arrStopItem = new ArrayList<StopReportDetailItem>();
    }

    @Override
    public int getCount() {
        return arrStopItem.size();
    }

    @Override
    public Object getItem(int position) {
        return arrStopItem.get(position);
    }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means no row is offered for reuse, so one is inflated and its child
        // views are cached in a ViewHolder stored as the tag. A recycled row reads that tag back,
        // which works because every row this adapter inflates gets one.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.lay_stopdetail, parent, false);
            holder = new ViewHolder();

            holder.tv_ArrTimeValue = (TextView) convertView.findViewById(R.id.tv_ArrTimeValue);
            holder.tv_DepTimeValue = (TextView) convertView.findViewById(R.id.tv_DepTimeValue);
            holder.tv_ParkingValue = (TextView) convertView.findViewById(R.id.tv_ParkingValue);
            holder.tv_DurationValue = (TextView) convertView.findViewById(R.id.tv_DurationValue);
            holder.tv_DistanceValue = (TextView) convertView.findViewById(R.id.tv_DistanceValue);
            holder.tv_SpeedValue = (TextView) convertView.findViewById(R.id.tv_SpeedValue);
            holder.tv_AlertValue = (TextView) convertView.findViewById(R.id.tv_AlertValue);
            holder.tv_LocationValue = (TextView) convertView.findViewById(R.id.tv_LocationValue);
            holder.imgStop = (ImageView) convertView.findViewById(R.id.imgStop);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every bound field is rewritten on each call, so a recycled row shows nothing from its
        // previous position. Any exception here is only logged, and the fields after the failing
        // step keep what the recycled row held.
        try {

            holder.tv_ArrTimeValue.setText(arrStopItem.get(position).getArrival());
            holder.tv_DepTimeValue.setText(arrStopItem.get(position).getDeparture());
            holder.tv_ParkingValue.setText(arrStopItem.get(position).getParkingtime());
            holder.tv_DurationValue.setText(arrStopItem.get(position).getDuration());
            holder.tv_DistanceValue.setText(arrStopItem.get(position).getDistance());
            holder.tv_SpeedValue.setText(arrStopItem.get(position).getSpeed());
            holder.tv_AlertValue.setText(arrStopItem.get(position).getAlert());
            holder.tv_LocationValue.setText(arrStopItem.get(position).getLocation());
            // getImg supplies a drawable resource id, which is resolved against the application
            // context.
            holder.imgStop.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), arrStopItem.get(position).getImg()));

        } catch (Exception e) {
            Log.e("error","StoDetailError");
        }

        return convertView;
    }

    /**
     * Appends one row and notifies the list at once, so adding N rows triggers N refreshes. Lat
     * and Lon are stored in the item, but getView does not show them.
     */
    public void addData(String vehicleno, String alert, String arrival, String departure, String parkingtime, String distance, String duration, String speed, String location, Integer imgStop, Double Lat, Double Lon) {
        StopReportDetailItem temp = new StopReportDetailItem(vehicleno, alert, arrival, departure, parkingtime, duration, distance, speed, location, imgStop, Lat, Lon);
        arrStopItem.add(temp);
        notifyDataSetChanged();
    }

    public void clear() {
        arrStopItem.clear();
    }

    /**
     * Caches the child views of one inflated row; getView stores it as the row's tag.
     */
    static class ViewHolder {

        TextView tv_ArrTimeValue;
        TextView tv_DepTimeValue;
        TextView tv_ParkingValue;
        TextView tv_DurationValue;
        TextView tv_DistanceValue;
        TextView tv_SpeedValue;
        TextView tv_AlertValue;
        TextView tv_LocationValue;
        ImageView imgStop;

    }
}
