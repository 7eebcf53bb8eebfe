/*
 * Backs a filterable list of vehicle rows, each showing the vehicle number, location and receive
 * time, a vehicle icon chosen by type and status, and a strip of port icons. getView decides which
 * port icons appear: it uses the port settings read from the "vts.db" database when that file
 * exists, and a fixed set of four otherwise. Filtering runs over tempArrList and swaps the
 * matching rows into arrayList. It also stores the lower-cased query in searchingText, which
 * getView later uses to paint the first match in red bold. addData must run before filtering,
 * because the filter reads tempArrList as its source.
 */
package com.taltator.ancistech.vts.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.database.MyDatabase;
import com.taltator.ancistech.vts.models.DashboardDetailItem;
import com.taltator.ancistech.vts.models.PortSettingModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class DashboardDetailAdapter extends BaseAdapter implements Filterable {
    /**
     * Port settings reloaded from the database on every getView call; their order fixes the
     * left-to-right order of the port icons.
     */
    ArrayList<PortSettingModel> arrayListPort;
    File database;
    MyDatabase db;
    /**
     * Lower-cased query written by MyFilter.performFiltering and read by getView; it starts empty
     * so rows can be bound before any search.
     */
    String searchingText = "";
    /**
     * Scratch match bounds reused by getView for both the vehicle number and the location, so they
     * only hold the most recent match.
     */
    int startPos, endPos;
    Context context;
    /**
     * Holder of the row currently being bound, shared across calls; highlightVehicleNo and
     * highlightLocation write into it, so they only make sense while getView is binding a row.
     */
    ViewHolder holder;
    /**
     * arrayList is what the list shows and is replaced by filter results; tempArrList is the
     * unfiltered source that each filter pass searches.
     */
    ArrayList<DashboardDetailItem> arrayList, tempArrList;
    String driver_no;
    private Spannable spanText;
    private MyFilter myFilter;
    private String portName;
    private Boolean portValue = false;

    /**
     * One LayoutParams instance shared by every port icon of every row, giving each icon a 3-pixel
     * margin on all sides inside the strip.
     */
    private final LinearLayout.LayoutParams lp;

    public DashboardDetailAdapter(Context context) {
        this.context = context;
        arrayList = new ArrayList<DashboardDetailItem>();
        tempArrList = new ArrayList<DashboardDetailItem>();
        lp = new LinearLayout.LayoutParams(
                // width, height
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(3, 3, 3, 3);
    }

    @Override
    public int getCount() {
        // Counts the filtered rows, not the full source, so the list shrinks as the search
        // narrows.
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in the current filtered list, so the same vehicle gets a different id
        // once a filter changes the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row inflates the layout and creates the six port ImageViews in code. They are
        // stored in the holder via setTag, so a recycled row reuses the same icon views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lay_vehicle_detail, parent, false);
            holder = new ViewHolder();
            holder.linearLayout = (LinearLayout) convertView.findViewById(R.id.linearPort);
            holder.imgVehicle = (ImageView) convertView.findViewById(R.id.imgVehicle);
            holder.txtV_No = (TextView) convertView.findViewById(R.id.txtV_No);
            holder.txtLocation = (TextView) convertView.findViewById(R.id.txtLocation);
            holder.tvDateTime = (TextView) convertView.findViewById(R.id.tvDateTime);
            holder.imgAC = new ImageView(context);
            holder.imgGPS = new ImageView(context);
            holder.imgIGN = new ImageView(context);
            holder.imgPWR = new ImageView(context);
            holder.imgFUEL = new ImageView(context);
            holder.imgDOOR = new ImageView(context);
            holder.imgAC.setLayoutParams(lp);
            holder.imgGPS.setLayoutParams(lp);
            holder.imgIGN.setLayoutParams(lp);
            holder.imgPWR.setLayoutParams(lp);
            holder.imgFUEL.setLayoutParams(lp);
            holder.imgDOOR.setLayoutParams(lp);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Show only the ports selected in the settings database; fall back to the default set otherwise
        database = context.getDatabasePath("vts.db");
        if (database.exists()) {
            db = new MyDatabase(context);
            arrayListPort = db.getPortInformation();
            // The recycled strip still holds the icons from the previous bind, and addView on a
            // view that already has a parent throws, so the strip is emptied first.
            holder.linearLayout.removeAllViews();

            // Each setting whose name matches one of the six known ports and whose select flag is
            // true adds that port's icon. Names that match none of them are skipped.
            for (int i = 0; i < arrayListPort.size(); i++) {
                portName = arrayListPort.get(i).getPortName();
                portValue = arrayListPort.get(i).getIsSelect();
                if (portName.equals("ACPORT") && portValue == true) {
                    holder.linearLayout.addView(holder.imgAC);
                }
                if (portName.equals("IGNITIONPORT") && portValue == true) {
                    holder.linearLayout.addView(holder.imgIGN);
                }
                if (portName.equals("GPSPORT") && portValue == true) {
                    holder.linearLayout.addView(holder.imgGPS);
                }
                if (portName.equals("POWERPORT") && portValue == true) {
                    holder.linearLayout.addView(holder.imgPWR);
                }
                if (portName.equals("FUELPORT") && portValue == true) {
                    holder.linearLayout.addView(holder.imgFUEL);
                }
                if (portName.equals("DOORPORT") && portValue == true) {
                    holder.linearLayout.addView(holder.imgDOOR);
                }
            }
        } else {
            // Without a settings database only AC, GPS, power and ignition are shown, in that
            // order; the fuel and door icons are never attached here.
            holder.linearLayout.removeAllViews();
            holder.linearLayout.addView(holder.imgAC);
            holder.linearLayout.addView(holder.imgGPS);
            holder.linearLayout.addView(holder.imgPWR);
            holder.linearLayout.addView(holder.imgIGN);

        }

        try {
            // Text is set plainly first because the highlight steps below copy it into a Spannable
            // and then replace it with the styled copy.
            holder.txtV_No.setText(arrayList.get(position).getVehicle_number());
            holder.txtLocation.setText(arrayList.get(position).getLocation());
            holder.tvDateTime.setText(arrayList.get(position).getDataReceiveTime());
            driver_no = arrayList.get(position).getDriver_no() + "";

            // Lower-cased with the default locale, the same way searchingText is, so the indexes
            // found here line up with the displayed text in the usual case. For example, "MH12AB"
            // searched with "12" becomes "mh12ab", giving startPos 2 and endPos 4, so "12" is
            // painted.
            String vTemp = arrayList.get(position).getVehicle_number().toLowerCase(Locale.getDefault());
            String lTemp = arrayList.get(position).getLocation().toLowerCase(Locale.getDefault());

            // With an empty query contains is true and indexOf returns 0, so startPos and endPos
            // are both 0 and the zero-length spans change nothing visible.
            if (vTemp.contains(searchingText)) {
                startPos = vTemp.indexOf(searchingText);
                endPos = startPos + searchingText.length();

                // Only the first occurrence is highlighted, since indexOf finds a single match.
                spanText = Spannable.Factory.getInstance().newSpannable(holder.txtV_No.getText());
                highlightVehicleNo(spanText, startPos, endPos);
            }

            if (lTemp.contains(searchingText)) {
                startPos = lTemp.indexOf(searchingText);
                endPos = startPos + searchingText.length();


                spanText = Spannable.Factory.getInstance().newSpannable(holder.txtLocation.getText());
                highlightLocation(spanText, startPos, endPos);
            }
        } catch (Exception e) {
            // Any exception while binding the text is printed and swallowed, so the port and
            // vehicle icons below are still set for the row.
            e.printStackTrace();
        }


        // Each port value maps "0" to gray, "On" to green and "Off" to red. Any other value leaves
        // the ImageView as it was, so a recycled row keeps the drawable it showed last.
        switch (arrayList.get(position).getAcPort()) {
            case "0":
                holder.imgAC.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_ac_gray));
                break;
            case "On":
                holder.imgAC.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_ac_green));
                break;
            case "Off":
                holder.imgAC.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_ac_red));
                break;
            default:
                break;
        }

        switch (arrayList.get(position).getIgnPort()) {
            case "0":
                holder.imgIGN.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_ing_gray));
                break;
            case "On":
                holder.imgIGN.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_ing_green));
                break;
            case "Off":
                holder.imgIGN.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_ing_red));
                break;
            default:
                break;
        }
        switch (arrayList.get(position).getPwrPort()) {
            case "0":
                holder.imgPWR.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_pwr_gray));
                break;
            case "On":
                holder.imgPWR.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_pwr_green));
                break;
            case "Off":
                holder.imgPWR.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_pwr_red));
                break;
            default:
                break;
        }
        switch (arrayList.get(position).getGpsPort()) {
            case "0":
                holder.imgGPS.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_gps_gray));
                break;
            case "On":
                holder.imgGPS.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_gps_green));
                break;
            case "Off":
                holder.imgGPS.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_gps_red));
                break;
            default:
                break;
        }
        switch (arrayList.get(position).getDoorPort()) {
            case "0":
                holder.imgDOOR.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_door_gray));
                break;
            case "On":
                holder.imgDOOR.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_door_green));
                break;
            case "Off":
                holder.imgDOOR.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_door_red));
                break;
            default:
                break;
        }
        switch (arrayList.get(position).getFuelPort()) {
            case "0":
                holder.imgFUEL.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_fuel_gray));
                break;
            case "On":
                holder.imgFUEL.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_fuel_green));
                break;
            case "Off":
                holder.imgFUEL.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.dd_fuel_red));
                break;
            default:
                break;
        }
        // Five known vehicle types have their own icon sets, and any other type falls back to the
        // car icons. Within each type, RUNNING, STOP, IDLE, INACTIVE and NODATA pick the icon; any
        // other status leaves the previous image in place.
        switch (arrayList.get(position).getVehicle_type()) {
            case "Bike":
                if (arrayList.get(position).getVehicle_status().equals("RUNNING"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bike_running));
                else if (arrayList.get(position).getVehicle_status().equals("STOP"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bike_stop));
                else if (arrayList.get(position).getVehicle_status().equals("IDLE"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bike_idle));
                else if (arrayList.get(position).getVehicle_status().equals("INACTIVE"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bike_inactive));
                else if (arrayList.get(position).getVehicle_status().equals("NODATA"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bike_nodata));
                break;
            case "Bus":
                if (arrayList.get(position).getVehicle_status().equals("RUNNING"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bus_running));
                else if (arrayList.get(position).getVehicle_status().equals("STOP"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bus_stop));
                else if (arrayList.get(position).getVehicle_status().equals("IDLE"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bus_idle));
                else if (arrayList.get(position).getVehicle_status().equals("INACTIVE"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bus_inactive));
                else if (arrayList.get(position).getVehicle_status().equals("NODATA"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.bus_nodata));
                break;
            case "Car":
                if (arrayList.get(position).getVehicle_status().equals("RUNNING"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_running));
                else if (arrayList.get(position).getVehicle_status().equals("STOP"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_stop));
                else if (arrayList.get(position).getVehicle_status().equals("IDLE"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_idle));
                else if (arrayList.get(position).getVehicle_status().equals("INACTIVE"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_inactive));
                else if (arrayList.get(position).getVehicle_status().equals("NODATA"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_nodata));
                break;
            case "SailingShip":
                if (arrayList.get(position).getVehicle_status().equals("RUNNING"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.sailing_ship_running));
                else if (arrayList.get(position).getVehicle_status().equals("STOP"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.sailing_ship_stop));
                else if (arrayList.get(position).getVehicle_status().equals("IDLE"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.sailing_ship_idle));
                else if (arrayList.get(position).getVehicle_status().equals("INACTIVE"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.sailing_ship_inactive));
                else if (arrayList.get(position).getVehicle_status().equals("NODATA"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.sailing_ship_nodata));
                break;
            case "Truck":
                if (arrayList.get(position).getVehicle_status().equals("RUNNING"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.truck_running));
                else if (arrayList.get(position).getVehicle_status().equals("STOP"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.truck_stop));
                else if (arrayList.get(position).getVehicle_status().equals("IDLE"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.truck_idle));
                else if (arrayList.get(position).getVehicle_status().equals("INACTIVE"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.truck_inactive));
                else if (arrayList.get(position).getVehicle_status().equals("NODATA"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.truck_nodata));
                break;
            default:
                if (arrayList.get(position).getVehicle_status().equals("RUNNING"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_running));
                else if (arrayList.get(position).getVehicle_status().equals("STOP"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_stop));
                else if (arrayList.get(position).getVehicle_status().equals("IDLE"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_idle));
                else if (arrayList.get(position).getVehicle_status().equals("INACTIVE"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_inactive));
                else if (arrayList.get(position).getVehicle_status().equals("NODATA"))
                    holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.car_nodata));
                break;
        }

        // The same view is returned whether it was newly inflated or recycled; the holder tag lets
        // the next bind find its children without lookups.
        return convertView;
    }

    /**
     * Empties the list objects themselves rather than replacing them. After addData both fields
     * refer to the caller's list, so that list is emptied too.
     */
    public void clear() {
        arrayList.clear();
        tempArrList.clear();
        notifyDataSetChanged();
    }

    /**
     * Paints the range from startPos up to but not including endPos red and bold. The bounds must
     * lie inside the text of spanText, or setSpan throws.
     */
    public void highlightLocation(Spannable spanText, int startPos, int endPos) {

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The two flags differ only for text later inserted at the span's start. The text is not
        // edited after this, so both spans cover the same characters.
        spanText.setSpan(boldSpan, startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // SPANNABLE buffer type keeps the spans on the displayed text.
        holder.txtLocation.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same styling as highlightLocation, written into the vehicle-number view of the row being
     * bound.
     */
    public void highlightVehicleNo(Spannable spanText, int startPos, int endPos) {

        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(boldSpan, startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.txtV_No.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    @Override
    public Filter getFilter() {
        // Created lazily once and reused, so every search goes through the same filter instance.
        if (myFilter == null)
            myFilter = new MyFilter();
        return myFilter;
    }

    /**
     * Both fields are set to the same list, so the unfiltered source and the displayed rows start
     * out identical until a filter result replaces arrayList.
     */
    public void addData(ArrayList<DashboardDetailItem> arrSearch) {
        arrayList = arrSearch;
        tempArrList = arrSearch;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's child views. The port icons are created in code rather than found in the
     * layout, and are attached to linearLayout on each bind.
     */
    private static class ViewHolder {
        ImageView imgVehicle, imgAC, imgPWR, imgGPS, imgIGN, imgFUEL, imgDOOR;
        LinearLayout linearLayout;
        TextView txtV_No, txtLocation, tvDateTime;

    }

    /**
     * Android's Filter calls performFiltering on a worker thread and publishResults on the UI
     * thread, which is why the list swap happens only in publishResults.
     */
    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-cased to match the lower-cased texts searched in getView
            searchingText = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults filteredResults = new FilterResults();
            // A non-empty query keeps each row whose vehicle number or location contains it,
            // case-insensitively. For example, "pun" keeps a row located in "Pune" even if its
            // number does not match.
            if (constraint.length() > 0) {
                // The no-argument toLowerCase also uses the default locale, so this matches the
                // searchingText conversion above.
                constraint = constraint.toString().toLowerCase();
                int iSize = tempArrList.size();
                ArrayList<DashboardDetailItem> al = new ArrayList<>();

                for (int i = 0; i < iSize; i++) {
                    if (tempArrList.get(i).getVehicle_number().toLowerCase().contains(constraint) || tempArrList.get(i).getLocation().toLowerCase().contains(constraint)) {
                        al.add(tempArrList.get(i));
                    }
                }
                filteredResults.count = al.size();
                filteredResults.values = al;
            } else {
                // An empty query restores the whole unfiltered source, which also clears the
                // search.
                filteredResults.count = tempArrList.size();
                filteredResults.values = tempArrList;
            }
            return filteredResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // The cast relies on performFiltering always storing an ArrayList of items in values.
            arrayList = (ArrayList<DashboardDetailItem>) filterResults.values;
            notifyDataSetChanged();
        }
    }

}
