/*
 * Shows the vehicles for one dashboard status as a searchable list and opens live tracking for a
 * tapped vehicle. The status comes from the fragment arguments, with "TOTAL" used when there are
 * none, and it picks the socket request made by the inner task. That task runs the request off the
 * main thread, turns the returned JSON array into list items and hands them to the adapter. Typing
 * in the search box filters the adapter and rewrites the empty-view message, and the refresh menu
 * item clears everything before fetching again.
 */
package com.taltator.ancistech.vts.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.adapters.DashboardDetailAdapter;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.main.MainActivity;
import com.taltator.ancistech.vts.models.DashboardDetailItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardDetail extends Fragment implements TextWatcher, AdapterView.OnItemClickListener {

    private static final String TAG_LIVE_TRACKING = "LiveTracking";

    /**
     * Scratch fields that hold one JSON row at a time while the task builds items; each loop pass
     * overwrites them.
     */
    private String VEHICLE_NUMBER, VEHICLESTATUS, LOCATIONVEHICLE, VEHICLETYPE;
    private String DRIVER_NO, ddLat, ddLon, IMEINO, IGN, AC, DOORPORT, FUELPORT, PWR;
    private String TANKPORT, TEMPRATUREPORT, GPS, DATA_RECEIVED_TIME;

    private String userid;
    private EditText edSearch;
    private ProgressBar pbDD;
    private TextView txtNoDataAvalable;

    private String vehicleStatus;
    /**
     * Reset to "Off" for every row that lacks the key, so one row's value never carries into the
     * next.
     */
    private String IMMOBILIZE = "Off", SECURITY = "Off";
    /**
     * Nothing in this class reassigns these, so every item is built with "FALSE" for both flags.
     */
    private String isSECURITY = "FALSE", isIMMOBILIZE = "FALSE";

    private DashboardDetailAdapter detaiAdapter;
    private ArrayList<DashboardDetailItem> detailItemArrayList;
    private SessionHelper helper;
    private SocketConnection connection;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dashboard_detail, container, false);

        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.Status);
            }
        }

        helper = new SessionHelper(getActivity());

        // List setup, the options menu and the first fetch all happen only when the network is up;
        // offline, the view gets just its title.
        if (InternetCheck.isNetworkAvailable(getActivity())) {
            connection = new SocketConnection();

            setHasOptionsMenu(true);

            userid = helper.getUerID();
            edSearch = (EditText) rootView.findViewById(R.id.edSearch);
            pbDD = (ProgressBar) rootView.findViewById(R.id.pbDD);
            detailItemArrayList = new ArrayList<>();

            edSearch.addTextChangedListener(this);
            txtNoDataAvalable = (TextView) rootView.findViewById(R.id.txtNoDataAvalable);
            detaiAdapter = new DashboardDetailAdapter(getActivity());

            ListView lvDD = (ListView) rootView.findViewById(R.id.lvDashboardDetail);
            lvDD.setOnItemClickListener(this);
            // The no-data text is the list's empty view, so the messages written to it later show
            // only while the adapter has no rows.
            lvDD.setEmptyView(txtNoDataAvalable);
            lvDD.setAdapter(detaiAdapter);

            try {

                // With no arguments the screen treats the request as "TOTAL", which makes the task
                // send the short token without a status part.
                vehicleStatus = getArguments() != null ? getArguments().getString("status") : "TOTAL";

                Log.d("Status", vehicleStatus);
                new GetDashboardDetailTask().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {

        // Filtering runs through the adapter's Filter, and the listener fires once the new results
        // are published. The message is rewritten on every keystroke, but it shows only when
        // nothing matched. For example, typing "MH12" gives "No match found for MH12", with
        // characters 19 to 23 highlighted.
        detaiAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {

                String textMessage = "No match found for ";
                highlightLocation(textMessage + s.toString(), textMessage.length(), textMessage.length() + s.length());
            }
        });
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (InternetCheck.isNetworkAvailable(getActivity())) {
            // Rows loaded for a "NODATA" status don't open tracking, and the tap is ignored.
            if (!vehicleStatus.contains("NODATA")) {

                // The old tracking token is dropped and the tapped vehicle id is stored with the
                // single-vehicle flag before the tracking screen opens, which is why these calls
                // come before the transaction.
                helper.removeTrackingToken();

                // The item is taken from the adapter, not from detailItemArrayList, so the
                // position matches the filtered rows on screen.
                DashboardDetailItem model = (DashboardDetailItem) detaiAdapter.getItem(position);

                Log.i("lat", model.getLat());

                LiveTracking liveTrack = new LiveTracking();
                Bundle b = new Bundle();
                b.putString("Lat", model.getLat());
                b.putString("Lon", model.getLon());
                b.putInt("id", model.getVehicleId());

                helper.addVehicleID(model.getVehicleId() + "");
                helper.addSingleVehicle(true);

                MainActivity.getInstance().changeLastPosition();

                liveTrack.setArguments(b);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // The LiveTracking tag lets it be found later through the fragment manager, and
                // the back stack entry returns the user to this list.
                fragmentManager.beginTransaction().replace(R.id.frame_container, liveTrack, TAG_LIVE_TRACKING).addToBackStack(null).commit();
                txtNoDataAvalable.setText(null);
                edSearch.setText(null);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_dd, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case R.id.optionRefresh:
                // Refresh empties both the backing list and the adapter first, so the new fetch
                // never mixes with old rows. The "No Data" text shows while the list is empty.
                detailItemArrayList.clear();
                if (detaiAdapter != null) {
                    detaiAdapter.clear();
                    edSearch.setText(null);
                    txtNoDataAvalable.setText("No Data");
                }

                if (InternetCheck.isNetworkAvailable(getActivity())) {
                    new GetDashboardDetailTask().execute();
                }
                break;
        }

        // Falls through to the superclass for every item, so the refresh case still returns the
        // default result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows msg in the empty view with the characters from startPos to endPos in bold red;
     * startPos is inclusive and endPos exclusive.
     */
    public void highlightLocation(String msg, int startPos, int endPos) {
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(msg);

        StyleSpan bold = new StyleSpan(android.graphics.Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(android.graphics.Color.RED), startPos, endPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        txtNoDataAvalable.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    public class GetDashboardDetailTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... params) {

            String token;

            // With userid "42", "TOTAL" sends "DashboardDetail|42|", and "RUNNING" sends
            // "DashboardDetail|42|RUNNING|".
            if (vehicleStatus.equals("TOTAL")) {
                token = "DashboardDetail|" + userid + "|";
            } else {
                token = "DashboardDetail|" + userid + "|" + vehicleStatus + "|";
            }

            return connection.EstablishConnection(getActivity(), token);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.e("JSON_dashboardetail", result + "");

            try {

                if (detaiAdapter != null) {
                    // The list is cleared before parsing, so a refetch replaces earlier rows
                    // instead of adding to them.
                    detailItemArrayList.clear();
                }

                pbDD.setVisibility(View.INVISIBLE);
                // A null reply only hides the progress bar, and the adapter keeps whatever it
                // already had.
                if (result != null) {

                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.getJSONObject(i);

                        // Each getInt or getString below throws JSONException when its key is
                        // missing. The outer catch then skips the remaining rows and the addData
                        // call.
                        int VEHICLEID = object.getInt("VEHICLE_ID");
                        VEHICLE_NUMBER = object.getString("VEHICLE_NUMBER");
                        VEHICLESTATUS = object.getString("VEHICLESTATUS");
                        LOCATIONVEHICLE = object.getString("LOCATION");
                        VEHICLETYPE = object.getString("VEHICLETYPE");
                        DRIVER_NO = object.getString("DRIVER_NO");
                        ddLat = object.getString("LAT");
                        ddLon = object.getString("LON");
                        IGN = object.getString("IGNITIONPORT");
                        AC = object.getString("ACPORT");
                        PWR = object.getString("POWERPORT");
                        GPS = object.getString("GPSPORT");
                        IMEINO = object.getString("IMEINO");
                        FUELPORT = object.getString("FUELPORT");
                        TANKPORT = object.getString("TANKPORT");
                        DOORPORT = object.getString("DOORPORT");
                        TEMPRATUREPORT = object.getString("TEMPRATUREPORT");
                        DATA_RECEIVED_TIME = object.getString("DATA_RECEIVED_TIME");

                        if (object.has("IMMOBILIZE")) {
                            IMMOBILIZE = object.getString("IMMOBILIZE");
                        } else {
                            IMMOBILIZE = "Off";
                        }

                        if (object.has("SECURITY")) {

                            SECURITY = object.getString("SECURITY");
                        } else {
                            SECURITY = "Off";
                        }

                        try {

                            DashboardDetailItem tp = new DashboardDetailItem(VEHICLEID, VEHICLE_NUMBER, VEHICLESTATUS, LOCATIONVEHICLE, VEHICLETYPE, DRIVER_NO, ddLat, ddLon, IMEINO, IGN, AC, FUELPORT, PWR, TANKPORT, DOORPORT, TEMPRATUREPORT, GPS, IMMOBILIZE, SECURITY, isIMMOBILIZE, isSECURITY, DATA_RECEIVED_TIME);
                            detailItemArrayList.add(tp);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The refresh interval stored in the session is derived from the number of
                    // vehicles returned.
                    helper.setRefreshInterval(array.length());
                    detaiAdapter.addData(detailItemArrayList);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The spinner shows before the request starts and is hidden at the top of onPostExecute,
         * whatever the result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbDD.setVisibility(View.VISIBLE);
        }
    }
}
