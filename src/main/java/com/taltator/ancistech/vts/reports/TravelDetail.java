/*
 * Lists per-day travel totals for one vehicle over a date range. The vehicle id, the dates and the
 * vehicle number arrive as intent extras. onCreate sets up the toolbar, and initializeVariable
 * reads the extras, binds an empty TravelDetailAdapter to the list and, when online, starts
 * GetTravelDetailTask. The task sends a pipe-separated request over a SocketConnection, then
 * appends each object of the JSON reply to the adapter on the main thread.
 */
package com.taltator.ancistech.vts.reports;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.adapters.TravelDetailAdapter;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.notification.Notification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelDetail extends AppCompatActivity {

    /**
     * Read from the intent in initializeVariable and used by the background task to build the
     * request.
     */
    private int VehId;
    private String fromDate = "", toDate = "";

    private TravelDetailAdapter adapter;
    private SocketConnection connection;

    private ProgressBar pb_travelDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_detail);
        // Must exist before initializeVariable runs, because the task it starts uses this
        // connection.
        connection = new SocketConnection();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initializeVariable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Any other item, including the up arrow enabled in onCreate, closes this screen.
        if (id == R.id.action_notification) {
            Intent intent = new Intent(this, Notification.class);
            startActivity(intent);
        } else {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    private void initializeVariable() {
        ListView lv_TravelDetailList = (ListView) findViewById(R.id.lv_TravelDetailList);
        pb_travelDetail = (ProgressBar) findViewById(R.id.pb_travelDetail);
        assert pb_travelDetail != null;
        pb_travelDetail.setVisibility(View.VISIBLE);
        adapter = new TravelDetailAdapter(this);
        lv_TravelDetailList.setAdapter(adapter);

        // Falls back to vehicle id 1 when the extra is missing. The string extras have no fallback
        // and are null if absent.
        VehId = getIntent().getIntExtra("vehicle_id", 1);
        fromDate = getIntent().getStringExtra("fromdate");
        toDate = getIntent().getStringExtra("todate");
        String vehicleNo = getIntent().getStringExtra("vehicleNo");

        getSupportActionBar().setTitle(vehicleNo);

        // Offline, no request starts, so the progress bar stays visible and the list stays empty.
        if(InternetCheck.isNetworkAvailable(this))
            new GetTravelDetailTask().execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class GetTravelDetailTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Fields are joined with "|" and the request ends with a trailing one; for example,
            // vehicle 7 from a to b gives "TravelDetail|7|a|b|".
            String token = "TravelDetail|" + VehId + "|" + fromDate + "|" + toDate + "|";
            return connection.EstablishConnection(getApplicationContext(), token);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_travelDetail.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("JSON Result", result + "");
            pb_travelDetail.setVisibility(View.INVISIBLE);
            JSONArray array;
            // A null reply only hides the progress bar and leaves the list empty.
            if(result != null) {
                try {
                    array = new JSONArray(result);
                    // Rows are appended in the reply's order. If an object lacks a key, the
                    // exception ends the loop and the rows added so far remain.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        String DATE = object.getString("DATE");
                        String DISTANCE = object.getString("RUNNINGDISTANCE");
                        String RUNNING = object.getString("RUNNINGTIME");
                        String IDLE = object.getString("IDLETIME");
                        String STOP = object.getString("STOPTIME");
                        String INACTIVE = object.getString("INACTIVETIME");
                        String AVRAGE = object.getString("AVGSPEED");
                        String MAXSPEED = object.getString("MAXSPEED");
                        String ALERT = object.getString("ALERT");
                        String VEHICLE_NUMBER = object.getString("VEHICLE_NUMBER");
                        String COMPANY = object.getString("COMPANY");
                        String vehicle_type = object.getString("VEHICLETYPE");
                        // addData takes the twelve values by position, so this argument order must
                        // match its parameters.
                        adapter.addData(DATE, DISTANCE, RUNNING, IDLE, STOP, INACTIVE, AVRAGE, MAXSPEED, ALERT, VEHICLE_NUMBER, COMPANY, vehicle_type);
                    }
                } catch (JSONException e) {
                    Log.e("Errore TravelDetail--" + e, "");
                    e.printStackTrace();
                }
            }
        }
    }
}
