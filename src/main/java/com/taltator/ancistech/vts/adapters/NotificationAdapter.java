/*
 * Shows a growing list of notification messages, each with an icon chosen from keywords in its
 * text. Messages are appended one at a time through addData, which wraps the text in a
 * NotificationItem and refreshes the list; clear empties it. getView reuses row views through a
 * tagged holder. For each row it sets the message text and then walks an ordered chain of
 * substring tests to pick the icon.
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
import com.taltator.ancistech.vts.models.NotificationItem;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
    Context context;
    /**
     * Starts empty and belongs to the adapter; items stay in the order they were added.
     */
    ArrayList<NotificationItem> notificationItem;

    public NotificationAdapter(Context context) {
        this.context = context;
        this.notificationItem = new ArrayList<>();
    }


    @Override
    public int getCount() {
        return notificationItem.size();
    }

    @Override
    public Object getItem(int i) {
        return notificationItem.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A local holder rather than a shared field, so each call only touches the row it is
        // binding.
        ViewHolder holder;

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.lay_notification, viewGroup, false);
            holder = new ViewHolder();
            holder.img = view.findViewById(R.id.notification_image);
            holder.tv_notification = view.findViewById(R.id.tv_notification);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.tv_notification.setText(notificationItem.get(i).getMsg());

        // Matching is case-sensitive and the first test that succeeds wins. When a message
        // contains more than one keyword, the order of the chain below decides its icon.
        String msg = notificationItem.get(i).getMsg().trim();
        if (msg.contains("Speeding") || msg.contains("01-Speeding")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.speed_noti));
        } else if (msg.contains("Passed Address") || msg.contains("02-Passed Address")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.passed_address));
        } else if (msg.contains("Fuel Sensor") || msg.contains("03-Fuel Level")) {
            // Checked before the plain Fuel test further down; that broader test would otherwise
            // claim these messages.
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.fuel_level));
        } else if (msg.contains("Fuel Tank Lid") || msg.contains("11-Tank")) {
            // Tank lid messages share the door icon with the four door cases below.
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.door));
        } else if (msg.contains("Fuel") || msg.contains("04-Fuel")) {
            // Reached only by messages containing Fuel that matched neither Fuel Sensor nor Fuel
            // Tank Lid above. For example, Fuel Tank Lid Open passes the lid test first and gets
            // the door icon, not this one.
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.fuel_noti));
        } else if (msg.contains("Temperature Sensor") || msg.contains("05-Temperature")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.temperature));
        } else if (msg.contains("Travel Duration") || msg.contains("06-Travel Duration")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.travel_duration));
        } else if (msg.contains("Travel Time") || msg.contains("07-Travel Time")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.travel_time));
        } else if (msg.contains("No GPS Signal") || msg.contains("08-No GPS Signal")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.no_gps_signal));
        } else if (msg.contains("Door1") || msg.contains("09-Door1")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.door));
        } else if (msg.contains("Ignition") || msg.contains("10-Ignition")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ignition));
        } else if (msg.contains("Over Stay") || msg.contains("16-Over Stay")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.over_stay));
        } else if (msg.contains("Toll Tax Station") || msg.contains("19-Toll Tax Station")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.toll_tax_station));
        } else if (msg.contains("Idling") || msg.contains("22-Idling")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ideling));
        } else if (msg.contains("Tour Start") || msg.contains("23-Tour Start")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.tour_start));
        } else if (msg.contains("Tour End") || msg.contains("24-Tour End")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.tour_end));
        } else if (msg.contains("Power") || msg.contains("26-Power Disconnect")) {
            // Any message containing Power lands here unless an earlier keyword matched it first.
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.power_disconnect));
        } else if (msg.contains("School") || msg.contains("28-School")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.school));
        } else if (msg.contains("Ship Engine 1") || msg.contains("29-Ship Engine 1")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ship_engine_1));
        } else if (msg.contains("Ship Engine 2") || msg.contains("30-Ship Engine 2")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ship_engine_2));
        } else if (msg.contains("Ship Engine 3") || msg.contains("31-Ship Engine 3")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.ship_engine_3));
        } else if (msg.contains("SOS") || msg.contains("32-SOS")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.sos));
        } else if (msg.contains("Door2") || msg.contains("39-Door2")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.door));
        } else if (msg.contains("Door3") || msg.contains("40-Door3")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.door));
        } else if (msg.contains("Door4") || msg.contains("41-Door4")) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.door));
        } else {
            // Fallback for any message with none of the keywords, including lowercase spellings of
            // them. Because every branch sets an image, a recycled row never keeps another
            // message's icon.
            holder.img.setImageDrawable(ContextCompat.getDrawable(context.getApplicationContext(), R.drawable.alert_notify));
        }

        return view;
    }

    /**
     * Appends at the end and redraws, so the newest message appears as the last row.
     */
    public void addData(String msg) {
        NotificationItem temp = new NotificationItem(msg);
        notificationItem.add(temp);
        notifyDataSetChanged();
    }

    /**
     * Removes every message; the next addData starts a fresh list.
     */
    public void clear() {
        notificationItem.clear();
        notifyDataSetChanged();
    }

    static class ViewHolder {
        ImageView img;
        TextView tv_notification;
    }
}
