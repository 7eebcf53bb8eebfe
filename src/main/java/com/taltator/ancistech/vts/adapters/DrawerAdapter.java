/*
 * Supplies the navigation drawer entries, pairing one title with one icon per row. The constructor
 * chooses both arrays by the running app's package name. The retail build gets two hard-coded
 * entries, and every other build gets titles from a string-array resource paired with a fixed icon
 * list.
 */
package com.taltator.ancistech.vts.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.ContextURL;

public class DrawerAdapter extends BaseAdapter {
    Context context;
    LayoutInflater _Inflater;
    int[] imageID;
    String[] title;

    public DrawerAdapter(Context context) {
        this.context = context;
        _Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        String packageName = context.getPackageName();
        // Titles and icons are indexed by the same position in getView, so each icon array must
        // have at least as many entries as its title array.
        if (packageName.equals(ContextURL.RETAIL)) {

            imageID = new int[]{R.drawable.live_tracking, R.drawable.drawer_alert};
            title = new String[]{"Live Tracking", "Alerts"};
        }  else if (packageName.equals("com.taltator.pacetrak.vts")) {
            title = context.getResources().getStringArray(R.array.drawer_pacetrak);

            // This icon list has nine entries and, unlike the default branch, no system log icon.
            imageID = new int[]{R.drawable.dashboard, R.drawable.live_tracking, R.drawable.status, R.drawable.travel_summary
                    , R.drawable.stopage_summary, R.drawable.drawer_alert, R.drawable.km_summary, R.drawable.support
                    , R.drawable.setting_drawer};
        }
        else {
            title = context.getResources().getStringArray(R.array.drawer);

            imageID = new int[]{R.drawable.dashboard, R.drawable.live_tracking, R.drawable.status, R.drawable.travel_summary
                    , R.drawable.stopage_summary, R.drawable.drawer_alert, R.drawable.km_summary, R.drawable.support,
                    R.drawable.system_log,R.drawable.setting_drawer};
        }

    }

    @Override
    public int getCount() {
        // Row count comes from the titles, so a longer icon array simply leaves its extra icons
        // unused.
        return title.length;
    }

    @Override
    public Object getItem(int position) {
        // No data object or id is exposed, so click handling has to work from the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused; the list is short, so
        // this costs little.
        View view = _Inflater.inflate(R.layout.lay_drawer_item, parent, false);
        TextView tv = (TextView) view.findViewById(R.id.txtDrawer);
        ImageView iv = (ImageView) view.findViewById(R.id.imgDrawer);
        tv.setText(title[position]);
        iv.setImageResource(imageID[position]);
        return view;
    }
}
