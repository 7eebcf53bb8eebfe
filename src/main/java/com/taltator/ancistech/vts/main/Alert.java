/*
 * Loads a list of alerts from the server and shows them in a ListView through AlertDetailAdapter.
 * onCreate picks the request: alerts for one vehicle when a "vehicle_id" extra is present,
 * otherwise dashboard alerts for the logged-in user id. GetAlertdataTask sends the request off the
 * main thread, and its onPostExecute parses a JSON array and appends each row to the adapter. The
 * toolbar menu offers up-navigation and a link to the Notification screen.
 */
package com.taltator.ancistech.vts.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.adapters.AlertDetailAdapter;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.notification.Notification;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alert extends AppCompatActivity {

    private SocketConnection connection;
    /**
     * User id from SessionHelper, used only for the dashboard request when no vehicle id is given.
     */
    private String spUserID;
    private ListView lvAlert;
    private ProgressBar pb_alert;
    /**
     * These five fields hold the values of the row being parsed; after the loop they keep the
     * values of the last row.
     */
    private String VehicleNo;
    private String AlertDateTime;
    private String IgnitionType;
    private String Location;
    private String Category_id;
    private AlertDetailAdapter adAlert;

    public Alert() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_alert);
        SessionHelper helper = new SessionHelper(Alert.this);
        spUserID = helper.getUerID();


        connection = new SocketConnection();
        lvAlert = (ListView) findViewById(R.id.lvAlert);
        adAlert = new AlertDetailAdapter(Alert.this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        pb_alert = (ProgressBar) findViewById(R.id.pb_alert);
        if (pb_alert != null) {
            pb_alert.setVisibility(View.VISIBLE);
        }
        // Without network no task runs, and the progress bar made visible above stays shown behind
        // the internet dialog.
        if (InternetCheck.isNetworkAvailable(Alert.this)) {
            String vehicle_id = getIntent().getStringExtra("vehicle_id");
            // For vehicle 42 the request is "Alert|42|"; for user 7 without that extra it is
            // "AlertDashboard|7|".
            if (vehicle_id != null) {
                new GetAlertdataTask().execute("Alert|" + vehicle_id + "|");
            } else {
                new GetAlertdataTask().execute("AlertDashboard|" + spUserID + "|");
            }
        } else
            InternetCheck.openInternetDialog(Alert.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled cases still fall through to the superclass call, and its return value is
        // what the menu system receives.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.action_notification: {
                Intent notification = new Intent(this, Notification.class);
                startActivity(notification);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public class GetAlertdataTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            Log.d("Token", "" + params[0]);
            return connection.EstablishConnection(Alert.this.getApplicationContext(), params[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_alert.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // On a null result the progress bar stays visible and the list stays empty.
            if (result != null) {
                try {
                    pb_alert.setVisibility(View.INVISIBLE);
                    JSONArray array = new JSONArray(result);

                    // Each array element must carry VEHICLENO, ALERTDATE, ALERT, LOCATION and
                    // CATEGORY. A missing key throws and stops the loop, keeping the rows already
                    // added.
                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.getJSONObject(i);
                        VehicleNo = object.getString("VEHICLENO");
                        AlertDateTime = object.getString("ALERTDATE");
                        IgnitionType = object.getString("ALERT");
                        Location = object.getString("LOCATION");
                        Category_id = object.getString("CATEGORY");

                        // The adapter is attached inside the loop, so an empty array leaves the
                        // list with no adapter at all.
                        lvAlert.setAdapter(adAlert);
                        adAlert.addData(VehicleNo, AlertDateTime, IgnitionType, Location, Category_id);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
