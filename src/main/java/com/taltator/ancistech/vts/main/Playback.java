/*
 * Replays one vehicle's recorded route over a chosen date range on a Google map. Tapping the route
 * icon, tapping play or resuming the activity validates the dates and starts getPlaybackTask. That
 * task sends a pipe-joined request through SocketConnection and hands the JSON reply to
 * setPlaybackData, which fills the shared latlng, latlngStop and arrAngle lists, draws the route
 * line, flag and stop markers and, if enabled, geofence circles. Playback then runs a Timer whose
 * task posts to the main thread to step one vehicle marker along latlng at a rate set by the seek
 * bar. The "play"/"pause" tag on imgPlay is the state that every pause path checks before it
 * cancels that timer.
 */
package com.taltator.ancistech.vts.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.notification.Notification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MarkerOptions;
import pl.mg6.android.maps.extensions.PolylineOptions;
import pl.mg6.android.maps.extensions.SupportMapFragment;

/**
 * The activity is its own listener for button clicks, map and marker taps, the speed seek bar,
 * touches on the play button and the geofence checkbox, so all callbacks run on the main thread
 * and share the fields below.
 */
public class Playback extends AppCompatActivity implements View.OnClickListener, GoogleMap.OnMapClickListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, GoogleMap.OnMarkerClickListener {

    ImageView imgRoute, imgPlay, imgParking, imgFromdate, imgTodate;
    TextView txtFromdate, txtTodate, txtSpeedX;
    SeekBar seekBar;

    String vehicle_id, UserID;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    Calendar newCalendar;

    GoogleMap googleMap;
    MarkerOptions marker = null;
    Animation animOpenTolltip = null, animCloseTooltip = null;
    Marker markerVehicle;
    Timer timerAddMarker = null;
    TimerTask doAsynchronousTask = null;
    /**
     * latlng holds every route point in replay order. latlngStop holds the points drawn as stops,
     * and the replay checks membership in it to choose the stopped or running icon.
     * setPlaybackData clears both before it refills them.
     */
    List<LatLng> latlng = null, latlngStop = null;
    /**
     * Index into latlng of the next point the replay marker moves to. It survives a pause, so play
     * resumes where it stopped, and it is reset to 0 when bPlayAgain was set by reaching the last
     * point and when a fetched route arrives.
     */
    int iTemp = 0;
    /**
     * Each of these holds one field of the last JSON object that setPlaybackData read. They are
     * '>'- and '@'-separated strings that are split later.
     */
    String LatLon = null, Location = null, Parkingtime = null, Arrival = null, Departure = null, Duration = null;
    String Distance = null, Speed = null, Vehicleno = null, Alert = null,GEOFENCE = null,AllSPEED=null;
    ArrayList<String> alDateTime = null, alSpeed = null;
    RelativeLayout rLoyoutTolltip;
    /**
     * bPlayAgain is set when a replay reaches its last point, so the next play restarts from the
     * first point. Every manual pause clears it.
     */
    Boolean bTooltipData = true, bTodayDateFlag = false, bPlayAgain = false;
    int progress = 1;
    /**
     * True while the dates on screen have not been fetched yet. onResume and onTouch fetch only
     * when it is true and then clear it, and opening either date picker sets it again.
     */
    Boolean isNew = true;
    /**
     * Centre of the geofence circle being drawn: the last point read from that geofence's GEOPOINT
     * list.
     */
    private LatLng latLngPointsGeo;

    TextView ttVehcleNO, ttParking, ttAvgSpeed, ttArrTime, ttDepTime,
            ttDistance, ttDuration, ttLocation, ttAlert;

    Animation anim = null;

    Spinner spinnerMap = null;

    /**
     * Raw JSON reply from the last fetch. Apply in the settings dialog redraws from it with the
     * new stoppage threshold, without sending a new request.
     */
    private String playBackData = "";

    Toolbar toolbar;

    SessionHelper helper;

    Dialog dSetting;
    Button btnApply, btnCancel;
    EditText edStoppage, edOverSpeed;
    AppCompatCheckBox chkGeofance;
    ProgressBar pb_playback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.playback);

        helper = new SessionHelper(this);
        // The map is looked up before the listener registration at the end of onCreate. If the
        // fragment lookup fails, googleMap stays null and the try block around that registration
        // absorbs the exception.
        initalizemap();
        UserID = helper.getUerID();

        // The settings dialog is built once here and reused. Its Apply and Cancel buttons and its
        // checkbox report back to this activity's onClick and onCheckedChanged.
        dSetting = new Dialog(this);
        dSetting.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dSetting.setContentView(R.layout.dialog_playback_setting);

        chkGeofance = (AppCompatCheckBox) dSetting.findViewById(R.id.chkGeofance);
        btnApply = (Button) dSetting.findViewById(R.id.btnSettingApply);
        btnCancel = (Button) dSetting.findViewById(R.id.btnSettingCancel);
        edStoppage = (EditText) dSetting.findViewById(R.id.edStoppage);
        edOverSpeed = (EditText) dSetting.findViewById(R.id.edOverSpeed);

        btnApply.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        chkGeofance.setOnCheckedChangeListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.Playback);

        // Map type selector at the top
        spinnerMap = (Spinner) findViewById(R.id.spinnerMapType);

        // The order of this list must match the position checks in onItemSelected: 0 normal, 1
        // satellite, 2 hybrid, 3 terrain.
        List<String> listMapType = new ArrayList<String>();

        listMapType.add("Map");
        listMapType.add("Satellite");
        listMapType.add("Hybrid");
        listMapType.add("Terrain");

        pb_playback = (ProgressBar) findViewById(R.id.pb_playback);
        // The spinner stays visible until setPlaybackData hides it when a non-null reply arrives.
        pb_playback.setVisibility(View.VISIBLE);

        // Creating adapter for spinner
        ArrayAdapter<String> adapterMaptype = new ArrayAdapter<String>(this, R.layout.spinner_view, listMapType);

        // Drop down layout style - list view with radio button
        adapterMaptype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinnerMap.setAdapter(adapterMaptype);

        spinnerMap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                if (position == 0) {
                    if (googleMap != null) googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                } else if (position == 1) {
                    if (googleMap != null) googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                } else if (position == 2) {

                    if (googleMap != null) googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                } else if (position == 3) {

                    if (googleMap != null) googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rLoyoutTolltip = (RelativeLayout) findViewById(R.id.rLoyoutTolltip);

        imgRoute = (ImageView) findViewById(R.id.imgRoute);
        imgPlay = (ImageView) findViewById(R.id.imgPlay);

        txtFromdate = (TextView) findViewById(R.id.txtFromdate);
        txtTodate = (TextView) findViewById(R.id.txtTodate);

        imgParking = (ImageView) findViewById(R.id.imgParking);

        ttVehcleNO = (TextView) findViewById(R.id.ttVehcleNO);
        ttParking = (TextView) findViewById(R.id.ttParking);
        ttAvgSpeed = (TextView) findViewById(R.id.ttSpeed);
        ttArrTime = (TextView) findViewById(R.id.ttArrTime);
        ttDepTime = (TextView) findViewById(R.id.ttDepTime);
        ttAlert = (TextView) findViewById(R.id.ttAlert);

        ttDistance = (TextView) findViewById(R.id.ttDistance);
        ttDuration = (TextView) findViewById(R.id.ttDuration);
        ttLocation = (TextView) findViewById(R.id.ttLocation);

        seekBar = (SeekBar) findViewById(R.id.speed);
        txtSpeedX = (TextView) findViewById(R.id.txtSpeedX);

        imgFromdate = (ImageView) findViewById(R.id.imgFromdate);
        imgTodate = (ImageView) findViewById(R.id.imgTodate);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // These lists are created once and reused for every fetch and replay.
        latlng = new ArrayList<LatLng>();
        alDateTime = new ArrayList<String>();
        alSpeed = new ArrayList<String>();
        latlngStop = new ArrayList<LatLng>();
        arrAngle = new ArrayList<String>();

        txtFromdate.setOnClickListener(this);
        txtTodate.setOnClickListener(this);

        // The play button gets a touch listener instead of a click listener, so onTouch receives
        // both the press and the release of each tap.
        imgPlay.setOnTouchListener(this);

        imgRoute.setOnClickListener(this);

        imgFromdate.setOnClickListener(this);
        imgTodate.setOnClickListener(this);

        newCalendar = Calendar.getInstance();

        // Dates are written as dd-MM-yyyy. The date pickers and DateValidation depend on this
        // form, because they split the text on '-' into day, month and year.
        dateFormatter = new SimpleDateFormat("dd-MM-yyyy",Locale.US);

        //Get current date from android
        long date = System.currentTimeMillis();
        // Both dates start as today, so the first fetch in onResume covers the current day only.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String dateString = sdf.format(date);

        txtFromdate.setText(dateString);
        txtTodate.setText(dateString);

        // The vehicle id comes from the launching intent and goes into every request token.
        vehicle_id = getIntent().getStringExtra("vehicle_id");

        animOpenTolltip = AnimationUtils.loadAnimation(this, R.anim.tool_tip_open);
        animCloseTooltip = AnimationUtils.loadAnimation(this, R.anim.tool_tip_close);

        seekBar.setOnSeekBarChangeListener(this);
        // The timer period is 1000 / progress ms, so the starting value of 5 moves the marker
        // every 200 ms.
        seekBar.setProgress(5);
        txtSpeedX.setText(seekBar.getProgress() + "x");

        // This is wrapped because googleMap is null when initalizemap could not find the map
        // fragment.
        try {
            googleMap.setOnMapClickListener(this);
            googleMap.setOnMarkerClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the extended map from the map fragment only once, while googleMap is still null, and
     * enables zoom buttons and gestures. A NullPointerException from a missing fragment is logged
     * and leaves googleMap null.
     */
    private void initalizemap() {
        try {

            if (googleMap == null) {

                googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                        .getExtendedMap();

                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);

            }

        } catch (NullPointerException e) {
            Log.e("mapApp", e.toString());
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnSettingApply:

                // An empty stoppage field counts as 0 minutes.
                int Stoppage = 0;

                if (edStoppage.getText().toString().trim().equals("")) {
                    Stoppage = 0;
                } else {
                    Stoppage = Integer.parseInt(edStoppage.getText().toString().trim());
                }

                // A value above 120 minutes is rejected with a toast and the dialog stays open.
                // Otherwise the value is saved and the last reply is redrawn, so the stop markers
                // are filtered again against the new threshold.
                if (Stoppage > 120) {
                    Toast.makeText(this, "Please select valid stoppage.", Toast.LENGTH_SHORT).show();
                }
                else {
                    helper.addStoppage("" + Stoppage);
                    pb_playback.setVisibility(View.VISIBLE);
                    dSetting.dismiss();
                    if (playBackData != null) setPlaybackData();
                }
                break;

            case R.id.btnSettingCancel:

                dSetting.dismiss();

                break;

            case R.id.imgFromdate:

                //Get FROM DATE from From Date and set as default .
                String dt = txtFromdate.getText().toString();

                // The picker opens on the date currently shown. Splitting dd-MM-yyyy gives [day,
                // month, year], and the month is lowered by one for DatePickerDialog, so text with
                // month 03 opens at month index 2.
                fromDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        txtFromdate.setText(dateFormatter.format(newDate.getTime()));
                    }

                }, Integer.parseInt(dt.split("-")[2]), Integer.parseInt(dt.split("-")[1]) - 1, Integer.parseInt(dt.split("-")[0]));
                // The maximum date is set after show(), so days after the current moment cannot be
                // picked.
                fromDatePickerDialog.show();

                //Disable Future Date
                fromDatePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

                // Opening the picker marks the range as unfetched, so the next tap on play
                // triggers a new fetch.
                isNew = true;

                break;

            case R.id.imgTodate:

                //Get TO DATE from To Date and set as default .
                dt = txtTodate.getText().toString();

                toDatePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        txtTodate.setText(dateFormatter.format(newDate.getTime()));
                    }

                }, Integer.parseInt(dt.split("-")[2]), Integer.parseInt(dt.split("-")[1]) - 1, Integer.parseInt(dt.split("-")[0]));
                toDatePickerDialog.show();

                //Disable Future Date
                toDatePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
                isNew = true;

                break;

            case R.id.imgRoute:

                // The route button fetches again whenever the dates pass validation, whatever
                // isNew says. A running replay is stopped first so the timer does not step through
                // lists that setPlaybackData is about to rebuild. Without a network connection
                // nothing happens here.
                if (DateValidation()) {
                    if (isNew) {
                        isNew = false;
                    }
                    try {
                        if (InternetCheck.isNetworkAvailable(getApplicationContext())) {
                            if (imgPlay.getTag().equals("pause")) {
                                imgPlay.setImageResource(R.drawable.play);
                                imgPlay.setTag("play");
                                bPlayAgain = false;
                                timerAddMarker.cancel();
                                timerAddMarker.purge();
                                doAsynchronousTask.cancel();
                            }
                            new getPlaybackTask().execute(txtFromdate.getText().toString(), txtTodate.getText().toString());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;

        }

    }

    /**
     * Sends the playback request off the main thread and draws the reply on it. If the connection
     * fails, response stays null: nothing is drawn and the progress spinner stays visible.
     */
    public class getPlaybackTask extends AsyncTask<String, Integer, String> {
        String response;

        @Override
        protected String doInBackground(String... params) {
            SocketConnection connection = new SocketConnection();

            String fromdate = params[0];
            String todate = params[1];

            // Fields are joined with '|' and end with a trailing bar. For example, vehicle "12"
            // and user "7" give "Playback|12|<from>|<to>|7|".
            String token = "Playback" + '|' + vehicle_id + '|' + fromdate + '|' + todate + '|' + UserID + '|';

            try {
                response = connection.EstablishConnection(getApplicationContext(), token);
                Log.d("response", response);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pb_playback.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The reply is stored even when it is null, and the Apply button then skips the redraw
            // because it checks for null.
            playBackData = result;
            iTemp = 0;

            Log.e("Playback_JSON", "" + result);
            if (result != null) setPlaybackData();
        }
    }

    /**
     * Per-segment split arrays that setPlaybackData refills for each '>'-separated segment.
     */
    String[] sAllLatLonArr = null, sAllLocation = null;
    String[] sTempLatLonArr = null, sTempLocation = null;

    /**
     * Heading in degrees for each latlng entry, stored as strings at the same index. The replay
     * reads each one back with Float.parseFloat to rotate the marker.
     */
    ArrayList<String> arrAngle = null;

    @Override
    public void onMapClick(LatLng latLng) {

        if (rLoyoutTolltip.getVisibility() == View.VISIBLE) {

            rLoyoutTolltip.setAnimation(animCloseTooltip);
            rLoyoutTolltip.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (rLoyoutTolltip.getVisibility() == View.VISIBLE) {
            rLoyoutTolltip.setVisibility(View.INVISIBLE);
        }
        if (DateValidation()) {

            if (isNew) {
                try {
                    isNew = false;
                    if (InternetCheck.isNetworkAvailable(getApplicationContext())) {

                        new getPlaybackTask().execute(txtFromdate.getText().toString(), txtTodate.getText().toString());
                    } else {
                        InternetCheck.openInternetDialog(Playback.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // Press only redraws the icon from the tag. The play/pause state changes only on
            // release.
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    if (imgPlay.getTag().equals("play")) {
                        imgPlay.setImageResource(R.drawable.play);
                    } else if (imgPlay.getTag().equals("pause")) {
                        imgPlay.setImageResource(R.drawable.pause);
                    }
                    break;

                case MotionEvent.ACTION_UP:

                    if (imgPlay.getTag().equals("play")) {
                        imgPlay.setImageResource(R.drawable.pause);
                        imgPlay.setTag("pause");
                        try {

                            // After a full replay, playback restarts from the first point. After a
                            // manual pause it continues from iTemp.
                            if (bPlayAgain) iTemp = 0;

                            // A new Timer is made on every play because a cancelled
                            // java.util.Timer cannot schedule again. The Handler is created on the
                            // main thread, so the timer thread's ticks post their map changes back
                            // to it.
                            timerAddMarker = new Timer();

                            final Handler handlerTimerTask = new Handler();

                            doAsynchronousTask = new TimerTask() {

                                @Override
                                public void run() {

                                    handlerTimerTask.post(new Runnable() {
                                        public void run() {
                                            // Each tick shows one point. The previous marker is
                                            // removed and a new one is placed with the stop icon
                                            // if the point is in latlngStop, rotated by arrAngle
                                            // at the same index and centred on the point. The
                                            // camera follows at the current zoom.
                                            if (iTemp <= latlng.size() - 1) {

                                                if (markerVehicle != null) {
                                                    markerVehicle.remove();
                                                }

                                                if (latlngStop.contains(latlng.get(iTemp))) {
                                                    markerVehicle = googleMap.addMarker(new MarkerOptions().position(latlng.get(iTemp)).icon(BitmapDescriptorFactory.fromResource(R.drawable.play_stop)));
                                                    markerVehicle.setRotation(Float.parseFloat(arrAngle.get(iTemp)));
                                                    markerVehicle.setAnchor(0.5f, 0.5f);
                                                } else {
                                                    markerVehicle = googleMap.addMarker(new MarkerOptions().position(latlng.get(iTemp)).icon(BitmapDescriptorFactory.fromResource(R.drawable.play_running)));
                                                    markerVehicle.setRotation(Float.parseFloat(arrAngle.get(iTemp)));
                                                    markerVehicle.setAnchor(0.5f, 0.5f);
                                                }

                                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng.get(iTemp), googleMap.getCameraPosition().zoom));

                                                // At the last index the timer cancels itself, the
                                                // play icon comes back and bPlayAgain is set. iTemp
                                                // still rises to latlng.size(), so any tick already
                                                // queued does nothing.
                                                if (iTemp == latlng.size() - 1) {
                                                    timerAddMarker.cancel();
                                                    timerAddMarker.purge();
                                                    doAsynchronousTask.cancel();
                                                    bPlayAgain = true;
                                                    imgPlay.setTag("play");
                                                    imgPlay.setImageResource(R.drawable.play);

                                                    if (bTodayDateFlag) {
                                                        markerVehicle.remove();
                                                    }
                                                }
                                                iTemp++;

                                            }
                                        }
                                    });
                                }
                            };

                            // A progress of 0 would divide by zero, so it is raised to 1, a 1000
                            // ms period. The first tick comes after a 1 s delay. With integer
                            // division, progress 3 gives 1000 / 3 = 333 ms and progress 10 gives
                            // 100 ms.
                            if (seekBar.getProgress() == 0) seekBar.setProgress(1);

                            //Scheduling an timer task
                            timerAddMarker.scheduleAtFixedRate(doAsynchronousTask, 1000, 1000 / seekBar.getProgress());

                        } catch (Exception e) {
                            e.printStackTrace();

                            Log.e("Timer Calling Exception", "" + e.getMessage());
                        }
                    } else if (imgPlay.getTag().equals("pause")) {
                        imgPlay.setImageResource(R.drawable.play);
                        imgPlay.setTag("play");
                        bPlayAgain = false;
                        timerAddMarker.cancel();
                        timerAddMarker.purge();
                        doAsynchronousTask.cancel();
                    }
                    break;

            }

        }

        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The label updates only when the drag ends. A running replay is paused because its period was
     * fixed when it was scheduled, so the new speed applies from the next play.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        txtSpeedX.setText(seekBar.getProgress() + "x");


        if (imgPlay.getTag().equals("pause")) {
            imgPlay.setImageResource(R.drawable.play);
            imgPlay.setTag("play");
            bPlayAgain = false;
            timerAddMarker.cancel();
            timerAddMarker.purge();
            doAsynchronousTask.cancel();
        }

    }

    /**
     * The geofence choice is saved as soon as the box is toggled, not on Apply. setPlaybackData
     * reads it on its next run.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            helper.setGeofence(true);
        } else {
            helper.setGeofence(false);
        }

    }

    /**
     * Resource id of the "red<n>" drawable for intermediate stop n, looked up by name at run time.
     */
    int iStopImageId = 0;

    /**
     * Marker data has the form
     * "tag|vehicle|parking|arrival|departure|duration|distance|speed|alerts|location", built in
     * setPlaybackData. Fields 1 to 9 fill the panel in that order, and field 0 picks the start
     * flag, the end flag or a numbered icon. Markers without data, such as the replay vehicle
     * marker, are ignored. Returning false keeps the map's default marker-click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        if (marker.getData() != null) {

            rLoyoutTolltip.setVisibility(View.VISIBLE);

            ttVehcleNO.setText(marker.getData().toString().split("\\|")[1]);
            ttVehcleNO.setVisibility(View.VISIBLE);

            ttParking.setText(marker.getData().toString().split("\\|")[2]);
            ttArrTime.setText(marker.getData().toString().split("\\|")[3]);
            ttDepTime.setText(marker.getData().toString().split("\\|")[4]);
            ttDuration.setText(marker.getData().toString().split("\\|")[5]);
            ttDistance.setText(marker.getData().toString().split("\\|")[6]);
            ttAvgSpeed.setText(marker.getData().toString().split("\\|")[7]);
            ttAlert.setText(marker.getData().toString().split("\\|")[8]);
            ttLocation.setText(marker.getData().toString().split("\\|")[9]);

            if (marker.getData().toString().split("\\|")[0].equals("First"))
                imgParking.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.start_flag));
            else if (marker.getData().toString().split("\\|")[0].equals("Last"))
                imgParking.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.end_flag));
            else {

                // A numeric tag such as "3" loads the drawable named red3.
                iStopImageId = getResources().getIdentifier("red" + marker.getData().toString().split("\\|")[0], "drawable", getPackageName());
                imgParking.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), iStopImageId));
            }

        }

        return false;
    }

    /**
     * Rebuilds the whole map from playBackData. The loop below overwrites the string fields on
     * each element, so only the last array element's values are used. GEOFENCE keeps its earlier
     * value when that element lacks it, and ALLSPEED that of an earlier element of this reply.
     */
    private void setPlaybackData() {

        pb_playback.setVisibility(View.INVISIBLE);

        googleMap.clear();

        latlng.clear();
        latlngStop.clear();
        arrAngle.clear();

        PolylineOptions polyOption = new PolylineOptions();
        LatLngBounds.Builder build = new LatLngBounds.Builder();
        LatLon = null;
        AllSPEED = null;

        try {
            JSONArray array = new JSONArray(playBackData);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                LatLon = object.getString("LATLON");
                Location = object.getString("LOCATION");
                Parkingtime = object.getString("PARKINGTIME");
                Arrival = object.getString("ARRIVAL");
                Departure = object.getString("DEPARTURE");
                Vehicleno = object.getString("VEHICLENO");
                Duration = object.getString("DURATION");
                Distance = object.getString("DISTANCE");
                Speed = object.getString("SPEED");
                Alert = object.getString("NOOFALERT");

                if (object.has("GEOFENCE")) {
                    GEOFENCE = object.getString("GEOFENCE");
                }

                if (object.has("ALLSPEED")) {
                    AllSPEED = object.getString("ALLSPEED");
                }

                Log.d("LatLon", LatLon);
            }

            //Geofance
            if ((helper.isGeofence()) && GEOFENCE != null) {
                createGeofance(GEOFENCE);
            }

            // A first latitude of exactly 0.0 is treated as "no data" and only shows the toast.
            if (Double.parseDouble(LatLon.split(",")[0]) != 0.0) {
                //Split LatLon & Location by ">"
                sAllLatLonArr = LatLon.split(">");
                sAllLocation = Location.split(">");
                String[] sAllSPEED = AllSPEED == null ? null : AllSPEED.split(">");

                Log.d("Length sAllLatLonArr", "" + sAllLatLonArr.length);

                //Added for Multiple stoppage(first,last,intermediate)
                for (int i = 0; i < sAllLatLonArr.length; i++) {

                    //Split sAllLatLonArr,sAllLocation by "@"
                    sTempLatLonArr = sAllLatLonArr[i].split("@");
                    sTempLocation = sAllLocation[i].split("@");

                    String sTempParking[] = Parkingtime.split("@");
                    String sTempArrival[] = Arrival.split("@");
                    String sTempDeparture[] = Departure.split("@");
                    String sTempDuration[] = Duration.split("@");
                    String sTempDistance[] = Distance.split("@");
                    String sTempSpeed[] = Speed.split("@");
                    String sTempAllSpeed[] = sAllSPEED == null ? null : sAllSPEED[i].split("@");


                    Double Lat = null;
                    Double Lon = null;

                    Log.d("0st", "" + sAllLatLonArr[i]);

                    Log.d("Length sTempLatLonArr", "" + sTempLatLonArr.length);

                    for (int j = 0; j < sTempLatLonArr.length; j++) {

                        float angle = 0;

                        Log.d("1st", i + "" + sTempLatLonArr[j] + "");

                        // Heading comes from atan2(change in latitude, change in longitude)
                        // against the previous point in the same segment. A segment's first point
                        // is compared with itself, which gives atan2(0, 0) = 0.
                        if (j == 0)
                            angle = (float) Math.atan2(Float.parseFloat(String.valueOf(Double.parseDouble(sTempLatLonArr[j].split(",")[0]) - Double.parseDouble(sTempLatLonArr[j].split(",")[0]))), Double.parseDouble(String.valueOf(Double.parseDouble(sTempLatLonArr[j].split(",")[1]) - Double.parseDouble(sTempLatLonArr[j].split(",")[1]))));
                        else
                            angle = (float) Math.atan2(Float.parseFloat(String.valueOf(Double.parseDouble(sTempLatLonArr[j].split(",")[0]) - Double.parseDouble(sTempLatLonArr[j - 1].split(",")[0]))), Double.parseDouble(String.valueOf(Double.parseDouble(sTempLatLonArr[j].split(",")[1]) - Double.parseDouble(sTempLatLonArr[j - 1].split(",")[1]))));

                        // Radians become degrees, are wrapped into [0, 360) and then mapped to 360
                        // − a + 90. Due north gives 90 → 360, and due east, or a segment's first
                        // point, gives 0 → 450.
                        angle = (float) (angle * (180 / Math.PI));
                        angle = (360 + angle) % 360;
                        angle = 360 - angle + 90;
                        arrAngle.add(angle + "");

                        // Every point goes into latlng for the line and the replay, and into the
                        // bounds so the camera can fit the whole route.
                        latlng.add(new LatLng(Double.parseDouble(sTempLatLonArr[j].split(",")[0]), Double.parseDouble(sTempLatLonArr[j].split(",")[1])));
                        build.include(new LatLng(Double.parseDouble(sTempLatLonArr[j].split(",")[0]), Double.parseDouble(sTempLatLonArr[j].split(",")[1])));

                        // Start-segment points enter latlngStop and get their markers without the
                        // stoppage threshold being checked.
                        if (i == 0) { //First Marker
                            latlngStop.add(new LatLng(Double.parseDouble(sTempLatLonArr[j].split(",")[0]), Double.parseDouble(sTempLatLonArr[j].split(",")[1])));

                            marker = new MarkerOptions().
                                    position(new LatLng(Double.parseDouble(sTempLatLonArr[j].split(",")[0]), Double.parseDouble(sTempLatLonArr[j].split(",")[1])))
                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMarker(R.drawable.map_start_flag)))
                                    .data("First" + "|" + Vehicleno + "|" +
                                            sTempParking[i] + "|" +
                                            sTempArrival[i] + "|" +
                                            sTempDeparture[i] + "|" +
                                            sTempDuration[i] + "|" +
                                            sTempDistance[i] + "|" +
                                            sTempSpeed[i] + "|" +
                                            Alert + "|" +
                                            sTempLocation[j]);

                            googleMap.addMarker(marker);

                        } else if (i == (sAllLatLonArr.length - 1)) { //Last Marker

                            // The end-flag options are only prepared here. Lat and Lon keep this
                            // segment's last point for the threshold check below, which decides
                            // whether the flag is shown.
                            latlngStop.add(new LatLng(Double.parseDouble(sTempLatLonArr[j].split(",")[0]), Double.parseDouble(sTempLatLonArr[j].split(",")[1])));

                            marker = new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(sTempLatLonArr[j].split(",")[0]), Double.parseDouble(sTempLatLonArr[j].split(",")[1])))
                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMarker(R.drawable.map_end_flag)))
                                    .data("Last" + "|" + Vehicleno + "|" +
                                            sTempParking[i] + "|" +
                                            sTempArrival[i] + "|" +
                                            sTempDeparture[i] + "|" +
                                            sTempDuration[i] + "|" +
                                            sTempDistance[i] + "|" +
                                            sTempSpeed[i] + "|" +
                                            Alert + "|" +
                                            sTempLocation[j]);

                            Lat = Double.parseDouble(sTempLatLonArr[j].split(",")[0]);
                            Lon = Double.parseDouble(sTempLatLonArr[j].split(",")[1]);

                        } else { //Other than first & Last marker Stoppage

                            Lat = Double.parseDouble(sTempLatLonArr[j].split(",")[0]);
                            Lon = Double.parseDouble(sTempLatLonArr[j].split(",")[1]);

                            // Intermediate segment i uses the drawable named red<i>. getIdentifier
                            // returns 0 when no such drawable exists.
                            iStopImageId = getResources().getIdentifier("red" + i, "drawable", getPackageName());

                            marker = new MarkerOptions()
                                    .position(new LatLng(Double.parseDouble(sTempLatLonArr[j].split(",")[0]), Double.parseDouble(sTempLatLonArr[j].split(",")[1])))
                                    .icon(BitmapDescriptorFactory.fromBitmap(resizeMarker(iStopImageId)))
                                    .data(i + "|" + Vehicleno + "|" +
                                            sTempParking[i] + "|" +
                                            sTempArrival[i] + "|" +
                                            sTempDeparture[i] + "|" +
                                            sTempDuration[i] + "|" +
                                            sTempDistance[i] + "|" +
                                            sTempSpeed[i] + "|" +
                                            Alert + "|" +
                                            sTempLocation[j]);

                        }

                    }

                    // Only stops whose parking time reaches the configured stoppage (minutes) get a marker.
                    SimpleDateFormat parser;
                    Date stoppageTime;
                    try {

                        // The stoppage minutes are rebuilt as "HH:mm" so they compare with
                        // PARKINGTIME parsed the same way: 75 gives 1 h 15 m and "01:15", and 5
                        // gives "00:05". If the saved value cannot be read, continue skips this
                        // segment's stop check entirely.
                        parser = new SimpleDateFormat("HH:mm");

                        String spStoppage = helper.getStoppage();

                        int hour = Integer.parseInt(spStoppage) / 60;
                        int minutes = Integer.parseInt(spStoppage) % 60;

                        String ho = "";
                        String min = "";

                        ho += ((hour < 10) ? "0" + hour : hour);
                        min += ((minutes < 10) ? "0" + minutes : minutes);

                        String newStoppage = ho + ":" + min;

                        stoppageTime = parser.parse(newStoppage);

                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    try {
                        // The segment's parking time is parsed as HH:mm. A value at or above the
                        // threshold puts the segment's last point into latlngStop, so the replay
                        // shows the stop icon there, and adds the prepared marker. The start
                        // segment has its flag already and is not checked. A parse failure
                        // silently leaves this stop undrawn.
                        Date parkingTime = parser.parse(sTempParking[i]);

                        if (i != 0 && parkingTime.compareTo(stoppageTime) >= 0) {

                            try {
                                latlngStop.add(new LatLng(Lat, Lon));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            googleMap.addMarker(marker);

                        }
                    } catch (Exception e) {

                    }
                }

                polyOption.addAll(latlng);
                polyOption.color(Color.BLUE);
                polyOption.width(4);

                googleMap.addPolyline(polyOption);

                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(build.build(), 100));
            } else {
                Toast.makeText(this, "Playback data is not available.", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            Log.d("Exception", "" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each geofence object holds GEOPOINT, a JSON array string of LATITUDE/LONGITUDE points, plus
     * REGION and GEOTYPE. The circle is centred on the last point listed, and if GEOPOINT is empty
     * it keeps the previous centre. REGION is multiplied by 1000 to give the radius in metres, so
     * "0.5" draws a 500 m circle.
     */
    private void createGeofance(String GEOFENCE) {

        try {
            JSONArray geoArray = new JSONArray(GEOFENCE);
            for (int i = 0; i < geoArray.length(); i++) {
                JSONObject geofenceobject = geoArray.getJSONObject(i);

                String GEOPOINT = geofenceobject.getString("GEOPOINT");

                JSONArray array = new JSONArray(GEOPOINT);
                for (int j = 0; j < array.length(); j++) {
                    JSONObject geoPointObject = array.getJSONObject(j);

                    Double LAT = Double.valueOf(geoPointObject.getString("LATITUDE"));
                    Double LON = Double.valueOf(geoPointObject.getString("LONGITUDE"));

                    Log.e("LAT", LAT + "");
                    Log.e("LON", LON + "");

                    latLngPointsGeo = new LatLng(LAT, LON);

                }

                Double REGION = (Double.valueOf(geofenceobject.getString("REGION")) * 1000);
                int GEOTYPE = Integer.parseInt(geofenceobject.getString("GEOTYPE"));

                Log.e("REGION", REGION + "");
                Log.e("GEOTYPE", GEOTYPE + "");

                drawGeoCIrcle(latLngPointsGeo, REGION, GEOTYPE);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the geofence as a red outline 5 px wide with a transparent fill, radius in metres.
     */
    private void drawGeoCIrcle(LatLng points, Double REGION, int GEOTYPE) {
        CircleOptions circleOptions = new CircleOptions()
                .center(points)
                .radius(REGION)
                .fillColor(Color.TRANSPARENT)
                .strokeColor(Color.RED)
                .strokeWidth(5);
        googleMap.addCircle(circleOptions);

    }

    /**
     * Play Services are checked first, with an error dialog if they are missing. A fetch starts
     * only while isNew is still set from onCreate or from a picker opened before leaving, so
     * returning to the screen otherwise keeps the current drawing. No network check is made on
     * this path.
     */
    @Override
    public void onResume() {
        checkGooglePlayServicesAvailability();


        super.onResume();
        if (isNew) {
            try {

                isNew = false;
                new getPlaybackTask().execute(txtFromdate.getText().toString(), txtTodate.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_playback, menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The settings item fills the dialog with the saved geofence and stoppage values and pauses a
     * running replay, because Apply clears and redraws the lists the replay walks.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_notification:

                Intent intent = new Intent(this, Notification.class);
                startActivity(intent);

                break;
            case android.R.id.home:

                finish();
                break;

            case R.id.setting:

                if (helper.isGeofence()) chkGeofance.setChecked(true);

                if (helper.isStooppage()) {
                    String spStoppage = helper.getStoppage();
                    edStoppage.setText(spStoppage);
                }

                dSetting.show();

                if (imgPlay.getTag().equals("pause")) {
                    imgPlay.setImageResource(R.drawable.play);
                    imgPlay.setTag("play");
                    bPlayAgain = false;
                    timerAddMarker.cancel();
                    timerAddMarker.purge();
                    doAsynchronousTask.cancel();
                }
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // A replay still running stops with the screen, so its timer thread does not outlive it.
        if (timerAddMarker != null) timerAddMarker.cancel();
        super.onDestroy();
    }

    //Resized Marker
    private Bitmap resizeMarker(int image) {

        Bitmap icon = BitmapFactory.decodeResource(getResources(), image);
        Bitmap bitmapResized = Bitmap.createScaledBitmap(icon.copy(Bitmap.Config.ARGB_8888, true), 40, 40, false);

        return bitmapResized;
    }

    /**
     * Shows the Play Services error dialog when the result is not SUCCESS. The result code is
     * always logged.
     */
    public void checkGooglePlayServicesAvailability() {

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {

            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(resultCode, this, 69);
            dialog.show();
        }

        Log.d("GooglePlayServices", "Result is: " + resultCode);
    }

    /**
     * Parses both dd-MM-yyyy texts into Calendars that keep the current time of day, so whole days
     * come from integer division of the millisecond gap. A negative gap or one above 7 days gives
     * a toast and false. A same-day range gives 0 and passes, day 1 to day 8 gives 7 and passes,
     * and day 1 to day 9 gives 8 and fails.
     */
    public Boolean DateValidation() {

        Boolean b;

        String fDate = txtFromdate.getText().toString();
        String tDate = txtTodate.getText().toString();

        int day = Integer.parseInt(fDate.split("-")[0]);
        // Calendar months are zero-based
        int month = Integer.parseInt(fDate.split("-")[1]) - 1;
        int year = Integer.parseInt(fDate.split("-")[2]);

        Calendar fromdate = Calendar.getInstance();
        Calendar todate = (Calendar) fromdate.clone();

        fromdate.set(year, month, day);

        day = Integer.parseInt(tDate.split("-")[0]);
        month = Integer.parseInt(tDate.split("-")[1]) - 1;
        year = Integer.parseInt(tDate.split("-")[2]);

        todate.set(year, month, day);

        long frommilis = fromdate.getTimeInMillis();
        long tomilis = todate.getTimeInMillis();

        long diff = (tomilis - frommilis) / (1000 * 60 * 60 * 24);

        if (diff < 0) {
            Toast.makeText(getApplicationContext(), "To Date : Must be greater than From Date", Toast.LENGTH_LONG).show();
            b = false;
        } else if (diff > 7) {
            Toast.makeText(getApplicationContext(), "Date difference not allowed more than 7 day", Toast.LENGTH_LONG).show();
            b = false;
        } else {
            b = true;
        }

        return b;
    }

}
