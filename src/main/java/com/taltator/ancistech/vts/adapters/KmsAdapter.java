/*
 * Backs a list of per-vehicle distance rows (today, yesterday, month) with a vehicle icon, and
 * narrows it by a case-insensitive search on the vehicle number. The constructor keeps a snapshot
 * of the full list. filter rebuilds the displayed list from that snapshot and records the search
 * text, which getView uses to colour and embolden the matching part of each vehicle number. The
 * holder field is shared between getView and highlightVehicleNo, so highlighting applies to
 * whichever row getView is binding at that moment.
 */
package com.taltator.ancistech.vts.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.models.KmsReportItem;

import java.util.ArrayList;
import java.util.Locale;

public class KmsAdapter extends BaseAdapter {


    /**
     * Displayed rows. This is the caller's own list, not a copy, so filter and clear empty and
     * refill the list the caller passed in.
     */
    ArrayList<KmsReportItem> arrayList;
    Context mContext;
    /**
     * Full snapshot taken at construction. filter always searches this, never the displayed list,
     * so narrowing and then widening the search brings rows back.
     */
    ArrayList<KmsReportItem> tempArrayList;
    /**
     * Set on every getView call and read by highlightVehicleNo, so it refers to the row currently
     * being bound.
     */
    private ViewHolder holder;

    String searchingText = "";
    int startPos, endPos;
    Spannable spannText;

    public KmsAdapter(Context context, ArrayList<KmsReportItem> arrayList) {
        this.arrayList = arrayList;
        tempArrayList = new ArrayList<>();
        tempArrayList.addAll(arrayList);
        this.mContext = context;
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
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.lay_kms, viewGroup, false);
            holder.imgVehicle = view.findViewById(R.id.imgVehicle);
            holder.txtV_No = view.findViewById(R.id.txtV_No);
            holder.tvToday = view.findViewById(R.id.tvToday);
            holder.tvYesterday = view.findViewById(R.id.tvYesterday);
            holder.tvMonth = view.findViewById(R.id.tvMonth);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.txtV_No.setText(arrayList.get(i).getVehicleNo());
        holder.tvToday.setText(arrayList.get(i).getTodayTravelDistance());
        holder.tvYesterday.setText(arrayList.get(i).getYesterdayTravelDistance());
        holder.tvMonth.setText(arrayList.get(i).getMonthTravelDistance());


        // Matching is done on the lowercased number, but the positions found here are applied to
        // the text already set on txtV_No. Example: number MH12AB and search 12 give mh12ab,
        // startPos 2 and endPos 4, so the characters 12 turn red and bold.
        String vTemp = arrayList.get(i).getVehicleNo().toLowerCase(Locale.getDefault());

        // Before any filter call, or after filtering with empty text, searchingText is empty.
        // Every string contains it, so startPos and endPos are both 0 and the spans cover no
        // characters.
        if (vTemp.contains(searchingText)) {
            startPos = vTemp.indexOf(searchingText);
            endPos = startPos + searchingText.length();
            spannText = Spannable.Factory.getInstance().newSpannable(holder.txtV_No.getText());
            highlightVehicleNo(spannText, startPos, endPos);
        }


        // Any type not listed, including a different letter case, falls back to the car icon.
        // Every path sets an image, so a recycled row never keeps the previous row's icon.
        switch (arrayList.get(i).getVehicleType()) {
            case "Bike":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.bike_running));
                break;
            case "Bus":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.bus_running));
                break;
            case "Car":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.car_running));
                break;
            case "SailingShip":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.sailing_ship_running));
                break;
            case "Truck":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.truck_running));
                break;
            default:
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(mContext.getApplicationContext(), R.drawable.car_running));
                break;
        }
        return view;
    }

    /**
     * Empty text restores the full snapshot. Otherwise it keeps, in snapshot order, each item
     * whose lowercased vehicle number contains the lowercased text. Both branches notify the list
     * so it redraws.
     */
    public void filter(String charText) {
        searchingText = charText.toLowerCase(Locale.getDefault());
        charText = charText.toLowerCase(Locale.getDefault());
        arrayList.clear();
        if (charText.length() == 0) {
            arrayList.addAll(tempArrayList);
            this.notifyDataSetChanged();
        } else {
            for (KmsReportItem item : tempArrayList) {
                if (item.getVehicleNo().toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayList.add(item);
                }
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Writes both spans into the given Spannable and sets it on the shared holder's number field,
     * so it must be called from getView after the holder is set for that row.
     */
    public void highlightVehicleNo(Spannable spanText, int startPos, int endPos) {
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos, endPos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.txtV_No.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Empties both the displayed list and the snapshot, so a later filter, even with empty text,
     * shows no rows.
     */
    public void clear() {
        arrayList.clear();
        tempArrayList.clear();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView txtV_No, tvToday, tvYesterday, tvMonth;
        ImageView imgVehicle;
    }
}
