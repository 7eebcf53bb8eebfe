/*
 * Lists the stops one vehicle made between two dates, and opens a map for a tapped stop. The
 * vehicle id, both dates and the title come from the launching intent. GetStopDetailTask sends
 * these as a StoppageDetail request and turns the reply into one adapter row per stop. In the
 * reply, LATLON and LOCATION separate stops with '>' and points within a stop with '@', while the
 * time, distance and speed fields separate stops with '@'. Tapping a row passes that row's
 * coordinates and vehicle number to StoppageMap.
 */
package com.taltator.ancistech.vts.reports;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.adapters.StopDetailAdapter;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.main.StoppageMap;
import com.taltator.ancistech.vts.models.StopReportDetailItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopDetail extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ListView lv_StopDetailList;
    private StopDetailAdapter adapter;
    private ProgressBar pb_stopDetail;
    private SocketConnection connection;
    private String fromDate = "", toDate = "";
    private int vehicleId;
    private TextView txtNoDataAvalable;

    //Stop detail variable
    private String Location = null, Parkingtime = null, Arrival = null, Departure = null, Vehicleno = null, Duration = null, Distance = null, Speed = null, Alert = null, TotalStop = null;
    /**
     * Coordinates for the row being built, taken from the last point of the current stop.
     */
    private double Lat, Lon;
    /**
     * Drawable for the row being built: the start flag, the end flag or a numbered red marker.
     */
    private int iStopImageId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stop_detail_fragment);

        connection = new SocketConnection();
        initializeVariable();
    }

    private void initializeVariable() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The up arrow enabled here leads to onOptionsItemSelected, which closes the screen.
        ab.setDisplayHomeAsUpEnabled(true);

        lv_StopDetailList = (ListView) findViewById(R.id.lv_StopDetailList);

        adapter = new StopDetailAdapter(this);

        pb_stopDetail = (ProgressBar) findViewById(R.id.pb_stopDetail);
        pb_stopDetail.setVisibility(View.VISIBLE);

        txtNoDataAvalable = (TextView)findViewById(R.id.txtNoDataAvalable);


        fromDate = getIntent().getStringExtra("fromdate");
        toDate = getIntent().getStringExtra("todate");
        // Falls back to vehicle id 1 when the intent has no vehicle_id.
        vehicleId = getIntent().getIntExtra("vehicle_id", 1);
        String vehicleName = getIntent().getStringExtra("vehicle");

        getSupportActionBar().setTitle(vehicleName);

        lv_StopDetailList.setOnItemClickListener(this);

        if(InternetCheck.isNetworkAvailable(this)){
            new GetStopDetailTask().execute();
        } else {
            InternetCheck.openInternetDialog(StopDetail.this);
        }


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row item comes from the adapter, so its coordinates are those of the last point of
        // that stop.
        StopReportDetailItem item = (StopReportDetailItem) adapter.getItem(position);
        Intent intent = new Intent(StopDetail.this, StoppageMap.class);
        intent.putExtra("Lat", item.getLat());
        intent.putExtra("Lon", item.getLon());
        intent.putExtra("VehicleNo", item.getVehicleno());
        startActivity(intent);
    }

    /**
     * Ignores its execute arguments and reads the activity's fields instead.
     */
    public class GetStopDetailTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The token is StoppageDetail|<vehicle id>|<from>|<to>|, built from the intent values.
            String token = "StoppageDetail|" + vehicleId + "|" + fromDate + "|" + toDate + "|";
            return connection.EstablishConnection(getApplicationContext(), token);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_stopDetail.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pb_stopDetail.setVisibility(View.INVISIBLE);

            // Logs the raw reply, including a null one; a null reply only hides the progress bar.
            Log.e("JSON_STOP_DETAIL",""+result);

            if (result != null) {
                try {

                    String LatLon="0";
                    JSONArray array = new JSONArray(result);
                    // Only the last object's values survive this loop, because each pass
                    // overwrites the same fields.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        LatLon = object.getString("LATLON");
                        Vehicleno = object.getString("VEHICLENO");
                        Alert = object.getString("NOOFALERT");
                        Arrival = object.getString("ARRIVAL");
                        Departure = object.getString("DEPARTURE");
                        Parkingtime = object.getString("PARKINGTIME");
                        Duration = object.getString("DURATION");
                        Distance = object.getString("DISTANCE");
                        Speed = object.getString("SPEED");
                        Location = object.getString("LOCATION");

                    }

                    // A latitude of 0 in the first coordinate is treated as no data, and so is an
                    // empty array, which leaves LatLon at "0".
                    double lat=Double.parseDouble(LatLon.split(",")[0]);

                    if (lat != 0) {

                        if (txtNoDataAvalable.getVisibility() == View.VISIBLE) {
                            txtNoDataAvalable.setVisibility(View.INVISIBLE);
                        }

                        // Stops are split on '>' in both LATLON and LOCATION and matched by index
                        // i; for example, "a,b>c,d>e,f" gives three stops.
                        String[] sAllLatLonArr = LatLon.split(">");
                        String[] sAllLocation=Location.split(">");

                        for (int i = 0; i<sAllLatLonArr.length; i++)
                        {
                            String[] sTempLatLon=sAllLatLonArr[i].split("@");
                            String[] sTempLocation=sAllLocation[i].split("@");
                            // These fields separate stops with '@', so index i picks this stop's
                            // value; they are split again on every pass.
                            String[] sTempParking=Parkingtime.split("@");
                            String[] sTempArrival=Arrival.split("@");
                            String[] sTempDeparture=Departure.split("@");
                            String[] sTempDuration=Duration.split("@");
                            String[] sTempDistance=Distance.split("@");
                            String[] sTempSpeed=Speed.split("@");
                            String sLocation=null;
                            // Walks the '@'-separated points of this stop; after the loop,
                            // sLocation, Lat and Lon hold the last point's values.
                            for (int j=0;j<sTempLocation.length;j++)
                            {

                                // The image depends only on the stop index. The first stop gets
                                // start_flag, the last gets end_flag, and stop i in between gets
                                // the drawable named red plus i, such as red1 when there are three
                                // stops. getIdentifier returns 0 if no such drawable exists. A
                                // single stop counts as first and gets start_flag.
                                if(i == 0){
                                    iStopImageId = getResources().getIdentifier("start_flag", "drawable", getPackageName());
                                }
                                else if (i==(sAllLatLonArr.length-1)) {
                                    iStopImageId = getResources().getIdentifier("end_flag", "drawable", getPackageName());
                                }
                                else {
                                    iStopImageId = getResources().getIdentifier("red" + i, "drawable", getPackageName());
                                }

                                sLocation=sTempLocation[j];
                                Lat=Double.parseDouble(sTempLatLon[j].split(",")[0]);
                                Lon=Double.parseDouble(sTempLatLon[j].split(",")[1]);


                                // The last stop's departure is shown as "-", and this also applies
                                // when there is only one stop.
                                if(i==sAllLatLonArr.length-1)
                                {
                                    sTempDeparture[i]="-";
                                }


                            }
                            // One row per stop, added in reply order.
                            adapter.addData(Vehicleno,Alert,sTempArrival[i],sTempDeparture[i],sTempParking[i],sTempDistance[i],sTempDuration[i],sTempSpeed[i],sLocation,iStopImageId,Lat,Lon);
                        }

                        // The adapter is attached only after all rows are added.
                        lv_StopDetailList.setAdapter(adapter);


                    } else {
                        // A zero first latitude shows the no-data text and leaves the list without
                        // an adapter.
                        if (txtNoDataAvalable.getVisibility() == View.INVISIBLE) {
                            txtNoDataAvalable.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (JSONException | NumberFormatException e) {
                    // An unreadable reply or coordinate shows the no-data message.
                    e.printStackTrace();
                    txtNoDataAvalable.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item, including the up arrow, finishes this activity.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
