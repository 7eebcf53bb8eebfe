/*
 * Backs a list of travel summary rows. getView fills one recycled row layout per
 * TravelSummaryItem, marks the current search term in red bold inside the vehicle and company
 * text, and picks a running icon by vehicle type. filter rebuilds the shown list from a full copy
 * taken at construction, so arrayList holds what is visible and tempArrList holds everything.
 * searchString, set by filter, is read by every later getView call. The holder field is shared
 * with the two highlight methods, which write into whichever row getView bound last.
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
import com.taltator.ancistech.vts.models.TravelSummaryItem;

import java.util.ArrayList;
import java.util.Locale;

public class TravelSummaryAdapter extends BaseAdapter {
    Context context;
    /**
     * Rows currently shown. The constructor replaces this with the caller's own list, so filter
     * and clear change that list in place.
     */
    ArrayList<TravelSummaryItem> arrayList = new ArrayList<>();
    /**
     * Full unfiltered copy that filter draws from. It is only emptied by clear.
     */
    ArrayList<TravelSummaryItem> tempArrList;
    /**
     * Lower-cased term set by filter. It starts empty, so matching runs on every row until filter
     * is called.
     */
    String searchString = "";
    /**
     * Holder of the row getView is binding now. The highlight methods read it, so they only act on
     * the right row when called from inside getView.
     */
    private ViewHolder holder;
    private Spannable spanText;
    private int startPos, endPos;

    public TravelSummaryAdapter(Context context, ArrayList<TravelSummaryItem> arrayList) {
        this.context = context;
        // The list is kept by reference, not copied, while tempArrList below gets its own copy of
        // the items.
        this.arrayList = arrayList;
        tempArrList = new ArrayList<>();
        tempArrList.addAll(arrayList);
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
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever filter reorders or drops rows.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A null view means no row can be reused. The new row's views are looked up once and kept
        // in its tag so recycled rows skip findViewById.
        if (view == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view = layoutInflater.inflate(R.layout.lay_travelsummary, viewGroup, false);
            holder = new ViewHolder();

            holder.tv_company = view.findViewById(R.id.tv_company);
            holder.tv_vehicle = view.findViewById(R.id.tv_vehicle);
            holder.tv_distanceValue = view.findViewById(R.id.tv_distanceValue);
            holder.tv_runningValue = view.findViewById(R.id.tv_runningValue);
            holder.tv_idleValue = view.findViewById(R.id.tv_idleValue);
            holder.tv_stopValue = view.findViewById(R.id.tv_stopValue);
            holder.tv_avgValue = view.findViewById(R.id.tv_avgValue);
            holder.tv_maxValue = view.findViewById(R.id.tv_maxValue);
            holder.tv_alertValue = view.findViewById(R.id.tv_alertValue);
            holder.tv_inactiveValue = view.findViewById(R.id.tv_inactiveValue);
            holder.imgVehicle = view.findViewById(R.id.imgVehicle);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every field is set again on each call, because a recycled row still shows the previous
        // item's text.
        holder.tv_vehicle.setText(arrayList.get(position).getVehicle());
        holder.tv_company.setText(arrayList.get(position).getCompany());
        holder.tv_distanceValue.setText(arrayList.get(position).getDistance());
        holder.tv_runningValue.setText(arrayList.get(position).getRunning());
        holder.tv_idleValue.setText(arrayList.get(position).getIdle());
        holder.tv_stopValue.setText(arrayList.get(position).getStop());
        holder.tv_avgValue.setText(arrayList.get(position).getAvg());
        holder.tv_maxValue.setText(arrayList.get(position).getMax());
        holder.tv_alertValue.setText(arrayList.get(position).getAlert());
        holder.tv_inactiveValue.setText(arrayList.get(position).getInactive());

        // Both sides are lower-cased, so "ab" matches inside "AB12" starting at 0, giving the span
        // 0..2.
        String vTemp = arrayList.get(position).getVehicle().toLowerCase(Locale.getDefault());
        String cTemp = arrayList.get(position).getCompany().toLowerCase(Locale.getDefault());
        if (vTemp.contains(searchString)) {
            startPos = vTemp.indexOf(searchString);
            endPos = startPos + searchString.length();
            // The span is built over the text just set, and the highlight method then puts it back
            // on the same TextView.
            spanText = Spannable.Factory.getInstance().newSpannable(holder.tv_vehicle.getText());
            highlightVehicleNo(spanText, startPos, endPos);
        }

        if (cTemp.contains(searchString)) {
            startPos = cTemp.indexOf(searchString);
            endPos = startPos + searchString.length();
            spanText = Spannable.Factory.getInstance().newSpannable(holder.tv_company.getText());
            highlightCompanyName(spanText, startPos, endPos);
        }

        // Unknown type strings fall to the default branch and show the car icon.
        switch (arrayList.get(position).getVehicle_type()) {
            case "Bike":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bike_running));
                break;
            case "Bus":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bus_running));
                break;
            case "Car":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_running));
                break;
            case "SailingShip":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.sailing_ship_running));
                break;
            case "Truck":
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.truck_running));
                break;
            default:
                //set default as Car
                holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_running));
                break;
        }


        return view;
    }

    /**
     * Empties both the shown list and the full copy, so a later filter has nothing left to
     * restore.
     */
    public void clear() {
        arrayList.clear();
        tempArrList.clear();
        notifyDataSetChanged();
    }


    static class ViewHolder {
        TextView tv_vehicle, tv_company, tv_distanceValue, tv_runningValue, tv_idleValue, tv_stopValue, tv_avgValue, tv_maxValue, tv_alertValue, tv_inactiveValue;
        ImageView imgVehicle;
    }

    public void filter(String charText)
    {
        // highlighting compares against lower-cased text, so keep the search term lower-cased too
        searchString=charText.toLowerCase(Locale.getDefault());
        charText = charText.toLowerCase(Locale.getDefault());
        // The shown list is rebuilt from tempArrList on every call, so a narrower search never
        // depends on the previous result.
        arrayList.clear();
        // An empty term restores all rows in their original order.
        if (charText.length() == 0) {
            arrayList.addAll(tempArrList);
        } else
        {
            // Rows matching on vehicle come first, in tempArrList order.
            for (TravelSummaryItem items : tempArrList)
            {
                if (items.getVehicle().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    arrayList.add(items);
                }
            }
            for (TravelSummaryItem items : tempArrList)
            {
                // Company matches are appended after them. The contains check keeps a row that
                // matched on both from being added twice.
                if (items.getCompany().toLowerCase(Locale.getDefault()).contains(charText) && !arrayList.contains(items))
                {
                    arrayList.add(items);
                }
            }
        }
        // Without this the list view keeps drawing the old rows and counts.
        notifyDataSetChanged();
    }

    /**
     * Colors the range red and makes it bold, then sets the text as SPANNABLE on the vehicle view
     * of the current holder. The color span is exclusive at both ends and the bold span inclusive.
     */
    public void highlightVehicleNo(Spannable spanText, int startPosition, int endPosition) {
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bss, startPosition, endPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.tv_vehicle.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same as highlightVehicleNo, but it writes to the company view of the current holder.
     */
    public void highlightCompanyName(Spannable spanText, int startPosition, int endPosition) {
        StyleSpan bss = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPosition, endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bss, startPosition, endPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        holder.tv_company.setText(spanText, TextView.BufferType.SPANNABLE);
    }
}
