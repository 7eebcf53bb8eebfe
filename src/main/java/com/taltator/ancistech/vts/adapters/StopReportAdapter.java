/*
 * Shows one summary row per vehicle from a stop report and supports a live search. filter narrows
 * the displayed list by vehicle number or company name, and getView highlights the matched
 * substring in red bold in both fields. The displayed list and a full copy taken at construction
 * are kept side by side, and filter always rebuilds the displayed list from the copy. getView
 * stores the bound row's ViewHolder in a shared field that highlightVehicleNo and
 * highlightCompanyName then write to, so those two methods act only on the row currently being
 * bound. Each row's icon is chosen from the item's vehicle type.
 */
package com.taltator.ancistech.vts.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.models.StopReportItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class StopReportAdapter extends BaseAdapter {

    /**
     * Rows currently displayed. The constructor replaces this initial empty list with the caller's
     * list object, so filter and clear change the caller's list as well.
     */
    ArrayList<StopReportItem> arrayList = new ArrayList<>();
    /**
     * Full set of rows, copied at construction. filter reads from it, and only clear empties it.
     */
    ArrayList<StopReportItem> tempArrList;
    private Spannable spanText;
    /**
     * Lower-cased current search text, where empty means no filter. getView highlights where this
     * text occurs.
     */
    String searchingText = "";
    private int startPos, endPos;
    /**
     * Holder of the row most recently bound by getView. It is shared with the highlight methods
     * instead of being passed to them.
     */
    private ViewHolder holder;
    Context context;

    public StopReportAdapter(Context context, ArrayList<StopReportItem> arr) {
        this.context = context;
        this.arrayList = arr;

        tempArrList = new ArrayList<>();
        this.tempArrList.addAll(arr);

    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.lay_stopreport, parent, false);
            holder = new ViewHolder();
            holder.tv_company = (TextView) convertView.findViewById(R.id.tv_company);
            holder.tv_vehicle = (TextView) convertView.findViewById(R.id.tv_vehicle);
            holder.tv_distanceValue = (TextView) convertView.findViewById(R.id.tv_distanceValue);
            holder.tv_runningValue = (TextView) convertView.findViewById(R.id.tv_runningValue);
            holder.tv_idleValue = (TextView) convertView.findViewById(R.id.tv_idleValue);
            holder.tv_stopValue = (TextView) convertView.findViewById(R.id.tv_stopValue);
            holder.tv_inactiveValue = (TextView) convertView.findViewById(R.id.tv_inactiveValue);
            holder.tv_avgValue = (TextView) convertView.findViewById(R.id.tv_avgValue);
            holder.tv_maxValue = (TextView) convertView.findViewById(R.id.tv_maxValue);
            holder.tv_alertValue = (TextView) convertView.findViewById(R.id.tv_alertValue);
            holder.tv_totalstopvalue = (TextView) convertView.findViewById(R.id.tv_total_stop);
            holder.imgVehicle = (ImageView) convertView.findViewById(R.id.imgVehicle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Plain text is set first on every bind, so a recycled row loses any highlight from its
        // previous item, and the spans below are built on this fresh text.
        holder.tv_company.setText(arrayList.get(position).getCompany());
        holder.tv_vehicle.setText(arrayList.get(position).getVehicle());
        holder.tv_distanceValue.setText(arrayList.get(position).getDistance());
        holder.tv_runningValue.setText(arrayList.get(position).getRunning());
        holder.tv_idleValue.setText(arrayList.get(position).getIdle());
        holder.tv_stopValue.setText(arrayList.get(position).getStop());
        holder.tv_inactiveValue.setText(arrayList.get(position).getINACTIVETIME());
        holder.tv_avgValue.setText(arrayList.get(position).getAvg());
        holder.tv_maxValue.setText(arrayList.get(position).getMax());
        holder.tv_alertValue.setText(arrayList.get(position).getAlerts());
        holder.tv_totalstopvalue.setText(arrayList.get(position).getTotalstop());

        // Matching runs on lower-cased copies while the spans go onto the original text, which
        // relies on the positions lining up. Searching "ab" in vehicle "XAB12" finds index 1, so
        // startPos 1 and endPos 3 mark "AB" in the displayed text.
        String vTemp = (arrayList.get(position).getVehicle()).toLowerCase(Locale.getDefault());
        String cTemp = (arrayList.get(position).getCompany()).toLowerCase(Locale.getDefault());

        try {
            // With an empty search text, contains returns true and both positions are 0.
            if (vTemp.contains(searchingText)) {
                startPos = vTemp.indexOf(searchingText);
                endPos = startPos + searchingText.length();

                // The spannable copy is taken from the TextView filled just above, and
                // highlightVehicleNo sets it back onto that same view.
                spanText = Spannable.Factory.getInstance().newSpannable(holder.tv_vehicle.getText());

                highlightVehicleNo(spanText, startPos, endPos);
            }

            if (cTemp.contains(searchingText)) {
                startPos = cTemp.indexOf(searchingText);
                endPos = startPos + searchingText.length();

                spanText = Spannable.Factory.getInstance().newSpannable(holder.tv_company.getText());

                highlightCompanyName(spanText, startPos, endPos);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Picks the icon by vehicle type; any type not listed shows the car icon.
        switch (arrayList.get(position).getVehicle_type()) {
            case "Bike":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bike_stop));
                break;
            case "Car":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_stop));
                break;
            case "Truck":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.truck_stop));
                break;
            case "Bus":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bus_stop));
                break;
            case "SailingShip":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.sailing_ship_stop));
                break;
            default:
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_stop));
                break;
        }
        return convertView;
    }

    /**
     * Empties both the displayed list and the full list, so a later filter call has nothing to
     * restore.
     */
    public void clear() {
        arrayList.clear();
        tempArrList.clear();
        notifyDataSetChanged();
    }

    /**
     * Filtering starts from the full list every time, so narrowing and then widening the search
     * works. A row whose vehicle and company both match is added once, from the vehicle loop.
     */
    public void filter(String string) {
        // stored lower-cased so highlighting matches the lower-cased vehicle and company text
        searchingText = string.toLowerCase(Locale.getDefault());
        String charText = string.toLowerCase(Locale.getDefault());
        arrayList.clear();
        // An empty search restores every row from the full copy, in its original order.
        if (charText.length() == 0) {
            arrayList.addAll(tempArrList);
        } else {
            // Vehicle matches come first, then company-only matches, each group in the order of
            // the full list. For "ab" with rows (vehicle "MH02", company "Abco") and (vehicle
            // "KA01AB", company "Metro"), the result is KA01AB first, then MH02.
            for (StopReportItem DI : tempArrList) {
                if (DI.getVehicle().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayList.add(DI);
                }
            }
            for (StopReportItem DI : tempArrList) {
                if (DI.getCompany().toLowerCase(Locale.getDefault()).contains(charText) && !arrayList.contains(DI)) {
                    arrayList.add(DI);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Colours the characters from sp up to but not including ep red and makes them bold, then puts
     * the spannable on the vehicle TextView of the row being bound. getView calls it only after
     * the shared holder field points at that row.
     */
    public void highlightVehicleNo(Spannable span, final int sp, final int ep) {
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

        span.setSpan(new ForegroundColorSpan(Color.RED), sp, ep, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(boldSpan, sp, ep, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        holder.tv_vehicle.setText(span, TextView.BufferType.SPANNABLE);
    }

    /**
     * Applies the same styling as highlightVehicleNo to the company TextView of the row held in
     * the shared holder field.
     */
    public void highlightCompanyName(Spannable span, final int sp, final int ep) {
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);

        span.setSpan(new ForegroundColorSpan(Color.RED), sp, ep, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(boldSpan, sp, ep, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        holder.tv_company.setText(span, TextView.BufferType.SPANNABLE);
    }

    /**
     * Child views of one inflated lay_stopreport row, kept in the row's tag so recycled rows skip
     * the lookups.
     */
    static class ViewHolder {
        TextView tv_company;
        TextView tv_vehicle;
        TextView tv_distanceValue;
        TextView tv_runningValue;
        TextView tv_idleValue;
        TextView tv_stopValue;
        TextView tv_inactiveValue;
        TextView tv_avgValue;
        TextView tv_maxValue;
        TextView tv_alertValue;
        TextView tv_totalstopvalue;

        ImageView imgVehicle;
    }
}
