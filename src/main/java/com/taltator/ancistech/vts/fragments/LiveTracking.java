/*
 * Shows tracked vehicles as markers on a map and refreshes them from a socket service on a
 * java.util.Timer, whose ticks are posted to the UI thread and started as AsyncTasks. Each tick
 * chooses its request from session state kept in SessionHelper: a saved filter token, saved
 * vehicle ids plus a single-vehicle flag, the marker last tapped, or all vehicles of the user.
 * Multi-vehicle replies are drawn by setVehicleOnMap. Single-vehicle replies go to getToolTipTask,
 * which fills the tooltip panel and extends a polyline trail. The isZoom counter decides whether
 * the camera refits the markers or keeps the user's zoom while headings are derived from
 * successive positions. A filter panel loads companies, groups and vehicles in turn, and a
 * settings dialog reads immobilizer and security switch states over the socket and sends changes
 * as SOAP calls.
 */
package com.taltator.ancistech.vts.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.kyleduo.switchbutton.SwitchButton;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.ContextURL;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.main.Alert;
import com.taltator.ancistech.vts.main.DriverActivity;
import com.taltator.ancistech.vts.main.Playback;
import com.taltator.ancistech.vts.models.ClusterIconProvider;
import com.taltator.ancistech.vts.widgets.MyProgressDialog;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.mg6.android.maps.extensions.ClusteringSettings;
import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.MarkerOptions;
import pl.mg6.android.maps.extensions.PolylineOptions;
import pl.mg6.android.maps.extensions.SupportMapFragment;

import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap;
import static com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;
import static java.lang.Math.toRadians;

/**
 * The fragment registers itself as the listener for buttons, map clicks, marker clicks, the
 * map-type spinner, the three filter lists and the two dialog switches, so each callback below
 * switches on the view id to find out which control fired.
 */
public class LiveTracking extends Fragment implements View.OnClickListener, GoogleMap.OnMapClickListener,
        AdapterView.OnItemSelectedListener, GoogleMap.OnMarkerClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Holds the map and is shifted sideways by moveLayout so the filter panel can slide in beside
     * it.
     */
    private FrameLayout flMapContainer;
    private GoogleMap googleMap = null;
    private ViewGroup root = null;
    private ViewGroup panelFuel, panelOdometer, panelSpeed,panelDistance, panelDuration, panelParking, panelLocation, panelPort;
    private ProgressBar pb_liveTracking,pbFilter;
    /**
     * Rebuilt on every onResume and cancelled and nulled in onStop and onDestroyView, so at most
     * one refresh schedule runs while the fragment is visible.
     */
    private Timer timerLiveTrack;
    private TimerTask doAsynchronousTask;
    private SessionHelper helper;
    private ImageView pwr;
    private ImageView ac;
    private ImageView ign;

    private Animation animCloseFilter, animCloseTooltip;

    private TextView speed, imgIMZ, imgSEC,dialogNumber,badge,txtFuel;
    private TextView odometer, duration, distance, location,ttParking;
    private ImageView gps, door, fuel;
    private RelativeLayout filterPanel = null, relativeTolltip;
    private Dialog dialogImmobilize;
    private ArrayList<String> alCompanyName, alCompanyId, alVehicleId, alVehicleList, alGroupId, alGroupName;
    private Button btnCompany, btnVehicle, btnDone, btnGroup;
    private ListView lvCompany, lvVehicle, lvGroup;
    private SwitchButton swImmobilize, swSecurity;
    private String spuserId;
    /**
     * Last heading drawn for the single-vehicle marker; addSingleMarker reuses it when a new fix
     * has not moved.
     */
    private float prevAngle;
    private MyProgressDialog progressDialog,pdCommand;
    private ActionBar actionBar;

    private ViewGroup panel_SEC, panel_IMB;
    private String packageName;

    /**
     * Set when a group row is tapped, so the next Group button press only hides the group list
     * instead of reloading it.
     */
    private boolean isGroudClick;
    /**
     * The 30000 default is replaced in onCreateView by the session's refresh interval before the
     * timer is scheduled.
     */
    private int timerinterval = 30000;
    /**
     * Start offset for the pre-Honeycomb TranslateAnimation path in moveLayout.
     */
    private float lastTranslate = 0.0f,TOOLTIPANGLE;
    /**
     * Previous position of the single-vehicle marker; a latitude of 0 is treated as no previous
     * fix.
     */
    private double lastLAT,lastLON;

    private ImageView ttDriver,ttSetting,ttAlert;
    /**
     * ISCLUSTER keeps the value from the last vehicle of the latest multi-vehicle reply and
     * decides whether clustering is switched on.
     */
    private String TOOLTIPVEHICLESTATUS = "", TOOLTIPVEHICLETYPE = "", ISCLUSTER = "";
    /**
     * IMEINO identifies the device in both the GetCommand socket request and the SOAP commands;
     * the ISIMMOBILIZE and ISSECURITY flags are compared against the exact text "TRUE".
     */
    private String IMEINO = "", ISIMMOBILIZE = "FALSE", ISSECURITY = "FALSE";
    private String vehicle_id, DRIVER_INFO;
    /**
     * Trail for the single tracked vehicle; getToolTipTask appends one point per reply until the
     * Done button replaces it.
     */
    private PolylineOptions polyOption;
    /**
     * isZoom counts refresh ticks since the fragment started or since a vehicle selection was
     * confirmed. At 1 or below the camera refits the markers; above 1 the zoom is kept and
     * headings come from successive positions instead of the server's angle.
     */
    private int VEHICLE_ID, VehId, isZoom = 0;
    private String VEHICLE_NUMBER, ACPORT, POWERPORT, IGNITIONPORT, GPSPORT, DOORPORT, FUEL, FUELPORT, LOCATIONVEHICLE, TRAVELDURATION, DATA_RECEIVED_TIME, ALERT, TRAVELDISTANCE, SPEED, ODOMETER, STOPDURATION;
    /**
     * Last reported command outcomes. setSecurityImmobilizeStatus treats "FAIL" and "SUCCESS"
     * specially and any other text as a third state.
     */
    private String SECURITYSTATUS = "FAIL",IMMOBILIZESTATUS = "FAIL";
    /**
     * Requested switch positions, "On" or "Off", read from the tooltip and switch-state replies.
     */
    private String IMMOBILIZEACTION = "Off", SECURITYACTION = "Off";
    /**
     * True after a marker tap and false after a map tap; when no vehicle ids are saved, it makes
     * the timer refresh the tapped vehicle's tooltip instead of all vehicles.
     */
    private boolean isTooltipRefresh;

    // SOAP method
    private static final String NAMESPACE = "http://tempuri.org/";
    /**
     * SecurityTask picks the SECURITY pair (METHOD_NAME1/SOAP_ACTION1) or, for any other command
     * type, the immobilize pair (METHOD_NAME2/SOAP_ACTION2), all under NAMESPACE.
     */
    private static final String METHOD_NAME1 = "SubmitSecurityCommand";
    private static final String SOAP_ACTION1 = "http://tempuri.org/SubmitSecurityCommand";
    private static final String SOAP_ACTION2 = "http://tempuri.org/SubmitImmobilizeCommand";
    private static final String METHOD_NAME2 = "SubmitImmobilizeCommand";


    /**
     * Set by the Company button and cleared once groups are requested, so groups are fetched again
     * only after the company list was reopened.
     */
    private Boolean isFilter = false;
    /**
     * Per-vehicle last latitude, longitude and heading keyed by the vehicle id string, used by
     * setVehicleOnMap to derive headings across refreshes.
     */
    private Hashtable htlastLat, htlastLon, htprevAngle;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * vehicle id arrives through the arguments bundle instead.
     */
    public LiveTracking() {
    }

    /**
     * Haversine great-circle distance in meters on a sphere of radius 6371 km. Note the argument
     * order: both latitudes come first, then both longitudes. Example: two points 0.001 degrees of
     * latitude apart give dLat of about 1.745e-5 rad, c of about 1.745e-5, and d of about 6371 *
     * 1.745e-5 * 1000, roughly 111 m.
     */
    private double GetDistance(double lat1, double lat2, double lon1,
                               double lon2) {
        Double R = 6371.0;
        Double dLat = toRadians(lat2 - lat1);
        Double dLon = toRadians(lon2 - lon1);
        Double a = sin(dLat / 2.0) * sin(dLat / 2.0)
                + cos(toRadians(lat1)) * cos(toRadians(lat2)) * sin(dLon / 2.0)
                * sin(dLon / 2.0);
        Double c = 2.0 * atan2(sqrt(a), sqrt(1.0 - a));
        Double d = R * c * 1000.0; // convert to meters
        // Squaring and taking the root yields the absolute value; callers only test whether the
        // result is greater than zero.
        d = sqrt(pow(d, 2.0));

        return d;
    }

    /**
     * Draws text horizontally centered on the canvas with its baseline at a fixed y of 22 pixels.
     */
    private void drawText(Canvas canvas, Paint paint, String text) {

        Rect textRect = new Rect();
        paint.getTextBounds(text, 0, text.length(), textRect);

        // Example: on the 180-pixel-wide label bitmap, text measuring 100 pixels starts at x = 90
        // - 50 = 40.
        int xPos = (canvas.getWidth() / 2) - (textRect.width() / 2);
        int yPos = 22;
        canvas.drawText(text, xPos, yPos, paint);

    }

    /**
     * Builds the whole screen once per view creation: map, spinner, filter panel, tooltip views
     * and the immobilizer dialog. Only a missing resource is caught here, so any other failure
     * propagates to the caller.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If a previous root view is still attached to a parent, it is detached first, before a
        // fresh view is inflated.
        if (root != null) {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        }

        try {
            root = (ViewGroup) inflater.inflate(R.layout.live_tracking, container, false);

            helper = new SessionHelper(getActivity());

            initializeMap();

            // In single-vehicle mode the session refresh interval is overwritten with 1 before it
            // is read back into timerinterval.
            if (helper.isSingleVehicle()) {
                helper.setRefreshInterval(1);
            }

            // This value is used directly as the Timer period in onResume; Timer rejects a period
            // of zero or less with IllegalArgumentException.
            timerinterval = helper.getRefreshInterval();

            progressDialog = new MyProgressDialog(getActivity());
            pdCommand = new MyProgressDialog(getActivity(),"Security loading");

            setHasOptionsMenu(true);

            packageName = getActivity().getPackageName();
            pb_liveTracking = (ProgressBar) root.findViewById(R.id.pb_liveTracking);
            pbFilter = (ProgressBar) root.findViewById(R.id.pbFilter);

            flMapContainer = (FrameLayout) root.findViewById(R.id.map_container);

            // These hashtables live as long as the fragment instance, so heading history survives
            // a new view but starts empty after a re-create.
            htlastLat = new Hashtable();
            htlastLon = new Hashtable();
            htprevAngle = new Hashtable();

            Spinner spinnerMap = (Spinner) root.findViewById(R.id.spinnerMapType);
            List<String> listMapType = new ArrayList<String>();

            // The order of these four entries must match the position checks in onItemSelected,
            // which map positions 0 to 3 to the normal, satellite, hybrid and terrain map types.
            listMapType.add("Map");
            listMapType.add("Satellite");
            listMapType.add("Hybrid");
            listMapType.add("Terrain");

            ArrayAdapter<String> adapterMaptype = new ArrayAdapter<String>(getActivity(), R.layout.spinner_view, listMapType);

            adapterMaptype.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerMap.setAdapter(adapterMaptype);
            spinnerMap.setOnItemSelectedListener(this);

            panelPort = (ViewGroup) root.findViewById(R.id.panelPort);
            panelOdometer = (ViewGroup) root.findViewById(R.id.panelOdometer);
            panelFuel = (ViewGroup) root.findViewById(R.id.panelFuel);
            panelLocation = (ViewGroup) root.findViewById(R.id.panelLocation);
            panelDistance = (ViewGroup) root.findViewById(R.id.panelDistance);
            panelSpeed = (ViewGroup) root.findViewById(R.id.panelSpeed);
            panelDuration = (ViewGroup) root.findViewById(R.id.panelDuration);
            panelParking = (ViewGroup) root.findViewById(R.id.panelParking);

            spuserId = helper.getUerID();

            relativeTolltip = (RelativeLayout) root.findViewById(R.id.rLoyoutTolltip);
            filterPanel = (RelativeLayout) root.findViewById(R.id.filterPanel);

            btnCompany = (Button) root.findViewById(R.id.btnCompany);
            btnVehicle = (Button) root.findViewById(R.id.btnVehicle);
            btnGroup = (Button) root.findViewById(R.id.btnGroup);
            btnDone = (Button) root.findViewById(R.id.btnDone);

            btnCompany.setOnClickListener(this);
            btnVehicle.setOnClickListener(this);
            btnGroup.setOnClickListener(this);
            btnDone.setOnClickListener(this);

            lvCompany = (ListView) root.findViewById(R.id.lvCompany);
            lvGroup = (ListView) root.findViewById(R.id.lvGroup);
            lvVehicle = (ListView) root.findViewById(R.id.lvVehicle);
            lvCompany.setOnItemClickListener(this);
            lvGroup.setOnItemClickListener(this);
            lvVehicle.setOnItemClickListener(this);

            ttDriver = (ImageView) root.findViewById(R.id.ttDriver);

            ttSetting = (ImageView) root.findViewById(R.id.ttSetting);
            ttAlert = (ImageView) root.findViewById(R.id.ttAlert);
            ImageView ttPlayback = (ImageView) root.findViewById(R.id.ttPlayback);
            ttSetting.setOnClickListener(this);
            ttPlayback.setOnClickListener(this);
            ttAlert.setOnClickListener(this);
            ttDriver.setOnClickListener(this);

            alCompanyName = new ArrayList<>();
            alCompanyId = new ArrayList<>();
            alVehicleList = new ArrayList<>();
            alVehicleId = new ArrayList<>();
            alGroupName = new ArrayList<>();
            alGroupId = new ArrayList<>();

            initializeToolTip();

            googleMap.setOnMapClickListener(this);
            googleMap.setOnMarkerClickListener(this);
            animCloseTooltip = AnimationUtils.loadAnimation(getActivity(), R.anim.tool_tip_close);
            animCloseFilter = AnimationUtils.loadAnimation(getActivity(), R.anim.filter_close);
            // Missing arguments count as vehicle id 0, and id 0 clears any vehicle id saved in the
            // session, so the timer falls back to token or all-vehicle refreshes.
            VehId = getArguments() != null ? getArguments().getInt("id") : 0;
           if (VehId == 0) {
                helper.removeVehicleID();
            }
            // Initial trail style: blue, 6 px wide, drawn at z-index 30.
            polyOption = new PolylineOptions();
            polyOption.color(Color.BLUE);
            polyOption.width(6);
            polyOption.zIndex(30);

            // The dialog is built once and reused; it cannot be cancelled by back or outside taps,
            // only through its exit button.
            dialogImmobilize = new Dialog(getActivity());
            dialogImmobilize.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogImmobilize.setContentView(R.layout.dialog_immobilizer);
            dialogImmobilize.setCancelable(false);

            swImmobilize = (SwitchButton) dialogImmobilize.findViewById(R.id.swImmobilize);
            swSecurity = (SwitchButton) dialogImmobilize.findViewById(R.id.swSecurity);

            dialogNumber = (TextView) dialogImmobilize.findViewById(R.id.dialogNumber);
             imgIMZ = (TextView) dialogImmobilize.findViewById(R.id.imgImmbilizer);
             imgSEC = (TextView) dialogImmobilize.findViewById(R.id.imgSecurity);

            Button dialogExit = (Button) dialogImmobilize.findViewById(R.id.dialogExit);
            dialogExit.setOnClickListener(this);

            panel_IMB = (ViewGroup) dialogImmobilize.findViewById(R.id.panel_IMB);
            panel_SEC = (ViewGroup) dialogImmobilize.findViewById(R.id.panel_SEC);
            // Settings stay disabled until setSecurityUI sees an immobilizer or security
            // capability in a tooltip reply.
            ttSetting.setEnabled(false);

        } catch (Resources.NotFoundException e) {
        }

        // getCurrentFocus can return null when nothing has focus; the resulting exception is
        // caught and only printed.
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * Resolves the extended map from the child SupportMapFragment only while googleMap is still
     * null, so repeated calls from onResume do nothing after the first success.
     */
    private void initializeMap() {
        try {
            if (googleMap == null) {
                Log.d("LiveTrackingFragment","initializeMap");
                SupportMapFragment sf = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
                googleMap = sf.getExtendedMap();

                // Enable my-location and zoom controls only when location permission is granted
                if(ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setZoomControlsEnabled(true);
                }

                // Fixed starting camera at latitude 21, longitude 78, zoom 4, shown until the
                // first refresh moves the camera.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(21, 78), 4.0f));

                if (googleMap == null) {
                    Toast.makeText(getActivity(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", "initializeMap" + e.getLocalizedMessage());
        }
    }

    /**
     * Every resume hides any stale progress bar and tooltip, then restarts the refresh schedule.
     */
    @Override
    public void onResume() {
        super.onResume();

        initializeMap();
        setToolBarTitle();

        if (pb_liveTracking.getVisibility() == View.VISIBLE) {
            pb_liveTracking.setVisibility(View.INVISIBLE);
        }

        if (relativeTolltip.getVisibility() == View.VISIBLE) {
            relativeTolltip.setVisibility(View.GONE);
        }
        // Cancelling any existing Timer before creating a new one keeps two schedules from firing
        // refreshes in parallel.
        if (timerLiveTrack != null)
            timerLiveTrack.cancel();
        timerLiveTrack = new Timer();
        doAsynchronousTask = new MyRefreshTimer();
        // A delay of 0 makes the first refresh run right away, then one run every timerinterval
        // milliseconds.
        timerLiveTrack.scheduleAtFixedRate(doAsynchronousTask, 0, timerinterval);
    }

    /**
     * Stops the refresh schedule and resets isZoom so the next start refits the camera. When
     * onStop has already nulled the timer, the cancel call throws and the catch just prints it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            timerLiveTrack.cancel();
            timerLiveTrack.purge();
            doAsynchronousTask.cancel();
            timerLiveTrack = null;
            doAsynchronousTask = null;
            isZoom = 0;
            Log.d("LiveTrackingFragment", "onDestroyView");
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The map fragment is looked up in the activity's fragment manager and removed with a
        // commit when found.
        SupportMapFragment f = (SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map);
        if (f != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(f).commit();
        }
    }

    /**
     * Same teardown as onDestroyView without removing the map: the timer is cancelled and nulled,
     * so onResume must create a new one.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            timerLiveTrack.cancel();
            timerLiveTrack.purge();
            doAsynchronousTask.cancel();
            timerLiveTrack = null;
            doAsynchronousTask = null;
            isZoom = 0;
            Log.d("LiveTrackingFragment", "onDestroyView");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws all markers from a reply keyed "1" to "N", where entry "1" carries COUNTER = N and
     * each entry has LAT, LON, VEHICLESTATUS, VEHICLETYPE, VEHICLE_ID, VEHICLENO, ISCLUSTER and
     * ANGLE. The map is cleared first, so a failure halfway leaves only the markers added so far;
     * any exception ends up in the outer catch.
     */
    private void setVehicleOnMap(Map<String, Map<String, String>> mapRefreshLiveTracking) {
        try {
            Log.d("set on vehicle","set on vehicle");
            googleMap.clear();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            ClusteringSettings settings = new ClusteringSettings();
            settings.addMarkersDynamically(true);
            double lat = 0, lng = 0;
            MarkerOptions marker = null;
            int iCounter = 0, imageId;
            Boolean isLabel = true;
            Map<String, String> mapAllData;

            // Without a COUNTER key the count stays 0 and no markers are drawn. Without an entry
            // "1" at all, the lookup returns null and the resulting exception lands in the outer
            // catch after the map was cleared.
            if (mapRefreshLiveTracking.get("1").containsKey("COUNTER")) {
                iCounter = Integer.parseInt(mapRefreshLiveTracking.get("1").get("COUNTER"));
            }

            helper.setRefreshInterval(iCounter);

            String vehicleStatus, vehicleType, vehicleid, vehicleno;
            float Angle;
            // Entries are read by the string keys "1" to iCounter; a missing key or an unparsable
            // LAT, LON or ANGLE aborts the remaining markers.
            for (int i = 1; i <= iCounter; i++) {

                mapAllData = mapRefreshLiveTracking.get("" + i);
                lat = Double.parseDouble(mapAllData.get("LAT"));
                lng = Double.parseDouble(mapAllData.get("LON"));

                vehicleStatus = mapAllData.get("VEHICLESTATUS");
                vehicleType = mapAllData.get("VEHICLETYPE");
                vehicleid = mapAllData.get("VEHICLE_ID");
                vehicleno = mapAllData.get("VEHICLENO");
                ISCLUSTER = mapAllData.get("ISCLUSTER");
                Angle = Float.parseFloat(mapAllData.get("ANGLE"));

                // After the first refreshes the server ANGLE is replaced by a heading computed
                // from this vehicle's previous position. On the first sighting, the server angle
                // is stored as the fallback heading.
                if(isZoom > 1) {
                    try {
                        Log.d("Angle", "" + Angle);
                        if (htlastLat.containsKey(vehicleid)) {
                            Double distance = GetDistance(Double.parseDouble(String.valueOf(htlastLat.get(vehicleid))), lat, Double.parseDouble(String.valueOf(htlastLon.get(vehicleid))), lng);

                            // Example: previous fix (10.0, 20.0) and new fix (10.0, 20.001) give a
                            // positive distance, and angleFromCoordinate returns 450, which is
                            // stored and drawn as a 90 degree clockwise turn.
                            if (distance > 0) {
                                Angle = angleFromCoordinate(lat, lng, Double.parseDouble(String.valueOf(htlastLat.get(vehicleid))), Double.parseDouble(String.valueOf(htlastLon.get(vehicleid))));
                                htprevAngle.put(vehicleid, Angle);
                            } else {
                                // A stationary vehicle keeps its last heading. htprevAngle always
                                // has an entry here because it is written whenever a position is
                                // stored.
                                Angle = (float) htprevAngle.get(vehicleid);
                            }
                        } else {
                            htprevAngle.put(vehicleid, Angle);
                        }
                        htlastLat.put(vehicleid, lat);
                        htlastLon.put(vehicleid, lng);
                        Log.d("Angle1", "" + Angle);
                    } catch (Exception e) {
                        Log.e("AngleProblem", e.getMessage());
                    }
                }

                // The icon is picked by vehicle type, then by status. Unknown statuses fall back
                // to the inactive icon, and unknown types use the car icons.
                switch (vehicleType) {
                    case "Bike":
                        switch (vehicleStatus) {
                            case "RUNNING":
                                imageId = R.drawable.map_bike_running;
                                break;
                            case "STOP":
                                imageId = R.drawable.map_bike_stop;
                                break;
                            case "IDLE":
                                imageId = R.drawable.map_bike_idle;
                                break;
                            case "INACTIVE":
                                imageId = R.drawable.map_bike_inactive;
                                break;
                            default:
                                imageId = R.drawable.map_bike_inactive;
                                break;
                        }
                        // The labelled branch bakes the rotation and the vehicle number into a
                        // bitmap, while the plain branch uses the stock icon and lets the marker
                        // rotate. Either way the vehicle id is attached as marker data for
                        // onMarkerClick.
                        if (isLabel) {
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(fromBitmap(writeTextOnDrawable(imageId, vehicleno, Angle))).data(vehicleid);
                        } else {
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(fromResource(imageId)).rotation(Angle).data(vehicleid);
                        }
                        break;
                    case "Truck":
                        switch (vehicleStatus) {
                            case "RUNNING":
                                imageId = R.drawable.map_trailor_running;
                                break;
                            case "STOP":
                                imageId = R.drawable.map_truck_stop;
                                break;
                            case "IDLE":
                                imageId = R.drawable.map_truck_idle;
                                break;
                            case "INACTIVE":
                                imageId = R.drawable.map_truck_inactive;
                                break;
                            default:
                                imageId = R.drawable.map_truck_inactive;
                                break;
                        }

                        marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(fromBitmap(writeTextOnDrawable(imageId, vehicleno, Angle))).data(vehicleid);

                        break;
                    case "Car":
                        switch (vehicleStatus) {
                            case "RUNNING":
                                imageId = R.drawable.map_car_running;
                                break;
                            case "STOP":
                                imageId = R.drawable.map_car_stop;
                                break;
                            case "IDLE":
                                imageId = R.drawable.map_car_idle;
                                break;
                            case "INACTIVE":
                                imageId = R.drawable.map_car_inactive;
                                break;
                            default:
                                imageId = R.drawable.map_car_inactive;
                                break;
                        }
                        if (isLabel) {
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(fromBitmap(writeTextOnDrawable(imageId, vehicleno, Angle))).data(vehicleid);
                        } else {
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(fromResource(imageId)).rotation(Angle).data(vehicleid);
                        }
                        break;
                    case "Bus":
                        switch (vehicleStatus) {
                            case "RUNNING":
                                imageId = R.drawable.map_bus_running;
                                break;
                            case "STOP":
                                imageId = R.drawable.map_bus_stop;
                                break;
                            case "IDLE":
                                imageId = R.drawable.map_bus_idle;
                                break;
                            case "INACTIVE":
                                imageId = R.drawable.map_bus_inactive;
                                break;
                            default:
                                imageId = R.drawable.map_bus_inactive;
                                break;
                        }
                        if (isLabel) {
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(fromBitmap(writeTextOnDrawable(imageId, vehicleno, Angle))).data(vehicleid);
                        } else {
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(fromResource(imageId)).rotation(Angle).data(vehicleid);
                        }
                        break;
                    default:
                        switch (vehicleStatus) {
                            case "RUNNING":
                                imageId = R.drawable.map_car_running;
                                break;
                            case "STOP":
                                imageId = R.drawable.map_car_stop;
                                break;
                            case "IDLE":
                                imageId = R.drawable.map_car_idle;
                                break;
                            case "INACTIVE":
                                imageId = R.drawable.map_car_inactive;
                                break;
                            default:
                                imageId = R.drawable.map_car_inactive;
                                break;
                        }
                        if (isLabel) {
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(fromBitmap(writeTextOnDrawable(imageId, vehicleno, Angle))).data(vehicleid);
                        } else {
                            marker = new MarkerOptions().position(new LatLng(lat, lng)).icon(fromResource(imageId)).rotation(Angle).data(vehicleid);
                        }
                        break;
                }

                // Every marker position feeds the bounds used for the first camera fit.
                try {
                    builder.include(marker.getPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                googleMap.addMarker(marker);
            }

            // Clustering is switched on after all markers are added, based on the ISCLUSTER value
            // of the last vehicle processed.
            if (ISCLUSTER.equals("YES")) {
                googleMap.setClustering(new ClusteringSettings().iconDataProvider(new ClusterIconProvider(getResources())));
            }

            // With no vehicles, builder.build() throws IllegalStateException and the outer catch
            // swallows it, leaving the camera where it was.
            if (isZoom <= 1) {
                LatLngBounds bounds = builder.build();
                int padding = 100; // offset from edges of the map in pixels

                // A reply with exactly one vehicle zooms to 15.3 on it and records it in the
                // session as the single tracked vehicle, so later ticks refresh it through
                // getToolTipTask.
                if (iCounter == 1) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 15.3f));
                    helper.addSingleVehicle(true);
                    helper.addVehicleID(marker.getData().toString());

                } else {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
                }
            } else {
                // In follow mode an open tooltip is hidden on each multi-vehicle redraw, and a
                // lone vehicle is re-centered at the current zoom.
                if (relativeTolltip.getVisibility() == View.VISIBLE) {
                    relativeTolltip.setVisibility(View.INVISIBLE);
                }
                if (iCounter == 1) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), googleMap.getCameraPosition().zoom));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("SetonVehicle", "" + e.getMessage());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_livetracking, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Slides the map horizontally by moveFactor pixels, for example minus the filter panel width
     * to make room for it, or 0 to restore it.
     */
    public void moveLayout(float moveFactor) {

        // API 11 and above can set translationX directly. Older versions use a zero-length
        // TranslateAnimation with fillAfter so the shifted position stays after the animation
        // ends.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            flMapContainer.setTranslationX(moveFactor);
        } else {
            TranslateAnimation anim = new TranslateAnimation(lastTranslate,
                    moveFactor, 0.0f, 0.0f);
            anim.setDuration(0);
            anim.setFillAfter(true);
            flMapContainer.startAnimation(anim);

            lastTranslate = moveFactor;
        }
        lastTranslate = 0;
    }

    /**
     * Only the filter item is handled here; other items go to the superclass. Opening the panel
     * returns true, while closing it and any caught exception fall through to false.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            // Each press resets the filter state: company and group lists are hidden and any
            // loaded groups are dropped, so groups are fetched again on demand.
            setToolBarTitle();
            lvCompany.setVisibility(View.GONE);
            lvGroup.setVisibility(View.GONE);
            alGroupId.clear();
            alGroupName.clear();

            if (item.getItemId() == R.id.filter) {

                // When the panel is already visible, the same menu item closes it and moves the
                // map back.
                if (filterPanel.getVisibility() == View.VISIBLE) {
                    moveLayout(0);

                    filterPanel.setVisibility(View.INVISIBLE);
                } else {

                    if (relativeTolltip.getVisibility() == View.VISIBLE) {
                        relativeTolltip.setVisibility(View.GONE);
                    }

                    // When the package name equals ContextURL.RETAIL, the company, group and
                    // vehicle buttons are hidden and the vehicle list is loaded straight away with
                    // the "retail" request, which sends company id 0.
                    if (packageName.equals(ContextURL.RETAIL)) {
                        btnCompany.setVisibility(View.GONE);
                        btnVehicle.setVisibility(View.GONE);
                        btnGroup.setVisibility(View.GONE);
                        try {
                            if (InternetCheck.isNetworkAvailable(getActivity())) {
                                new getVehicleData().execute("retail");
                            } else {
                                InternetCheck.openInternetDialog(getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        filterPanel.setVisibility(View.VISIBLE);
                    } else {
                        // The map is shifted left by the panel's current width before the company
                        // list is fetched. If the panel has not been laid out yet, that width is
                        // 0.
                        filterPanel.setVisibility(View.VISIBLE);
                        moveLayout(-filterPanel.getWidth());

                        try {
                            //Internet check
                            if (InternetCheck.isNetworkAvailable(getActivity())) {
                                new getCompanyDataTask().execute();
                            } else {
                                InternetCheck.openInternetDialog(getActivity());
                            }
                        } catch (Exception e) {

                        }
                    }
                    // The adapter is built over the alCompanyName list object, which
                    // getCompanyDataTask later clears and refills in place with "All" at index 0.
                    ArrayAdapter<String> arrCompany = new ArrayAdapter<>(
                            getActivity(), android.R.layout.simple_list_item_multiple_choice, alCompanyName);

                    lvCompany.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    lvCompany.setAdapter(arrCompany);
                    return true;
                }
            } else {
                return super.onOptionsItemSelected(item);
            }
        } catch (Exception e) {
            Log.e("Exception Selected", "" + e.getMessage());
        }

        return false;
    }

    /**
     * Builds a marker bitmap of the rotated vehicle icon with a label strip showing the vehicle
     * number underneath. Rotating by a non-right angle enlarges the icon's bounding box, so marker
     * size varies with heading.
     */
    private Bitmap writeTextOnDrawable(int drawableId, String text, float angle) {

        Bitmap bmImg = BitmapFactory.decodeResource(getActivity().getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);

        Matrix matrix = new Matrix();
        // Positive degrees in Android's y-down bitmap space turn clockwise, matching the
        // compass-style values from angleFromCoordinate.
        matrix.postRotate(angle);

        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bmImg, bmImg.getWidth(), bmImg.getHeight(), true);
        bmImg = Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight(), matrix, true);

        // The label is a fixed 180 x 100 bitmap filled with #fbe048 and holding black bold text at
        // size 25.
        Bitmap bmTxt = Bitmap.createBitmap(180, 100, Bitmap.Config.ARGB_8888);

        // Both arms of the conditional give the icon height plus 30, so the output is 180 pixels
        // wide. Example: a 40 x 40 icon gives a 180 x 70 bitmap with the label starting at y = 41,
        // so only the top 29 rows of the label, which include the text baseline at 22, remain
        // visible.
        Bitmap bmCombo = Bitmap.createBitmap(bmTxt.getWidth(),
                bmImg.getWidth() > bmTxt.getWidth() ? bmImg.getHeight() + 30 : bmImg.getHeight() + 30,
                Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(bmCombo);

        Canvas canvasTxt = new Canvas(bmTxt);

        Paint paint = new Paint();
        Typeface tf = Typeface.create("Arial", Typeface.BOLD);
        paint.setTypeface(tf);

        paint.setColor(Color.parseColor("#fbe048"));

        paint.setStyle(Paint.Style.FILL);
        canvasTxt.drawPaint(paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(25);

        drawText(canvasTxt, paint, text);

        // The icon sits at x = 70 and the label 1 pixel below the icon.
        comboImage.drawBitmap(bmImg, 70, 0, null);
        comboImage.drawBitmap(bmTxt, 2, bmImg.getHeight() + 1, null);


        return bmCombo;
    }

    /**
     * Dispatches clicks from the filter buttons, the tooltip actions and the dialog exit button by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialogExit:
                dialogImmobilize.dismiss();
                break;
            case R.id.btnDone:

                String spToken = "";
                String Veh_Id = "";
                int iVehicleCounter = 0;

                lvCompany.setVisibility(View.GONE);

                // Joins the checked vehicle ids with commas. Row 0 is the "All" entry with id "0",
                // so choosing All then vehicles 12 and 15 gives "0,12,15" with a count of 3.
                if (alVehicleId.size() > 0) {

                    for (int i = 0; i < lvVehicle.getAdapter().getCount(); i++) {

                        if (lvVehicle.isItemChecked(i)) {
                            if (Veh_Id.equals("")) {
                                Veh_Id = alVehicleId.get(i);

                                iVehicleCounter = 1;
                            } else {
                                Veh_Id = Veh_Id + "," + alVehicleId.get(i);

                                iVehicleCounter++;
                            }
                        }
                    }
                }
                // With no vehicle checked, the scope comes from the checked groups and companies
                // instead, and the resulting request token is saved so timer ticks repeat it.
                if (Veh_Id.equals("")) {
                    lvVehicle.setVisibility(View.VISIBLE);

                    if (lvGroup.getAdapter() != null) {
                        String sGroupID = "";

                        for (int i = 0; i < lvGroup.getAdapter().getCount(); i++) {

                            if (lvGroup.isItemChecked(i)) {
                                if (sGroupID.equals("")) {

                                    sGroupID = alGroupId.get(i);

                                } else {
                                    sGroupID = sGroupID + "," + alGroupId.get(i);
                                }
                            }
                        }
                        String sCompnyID = "";

                        for (int i = 0; i < lvCompany.getAdapter().getCount(); i++) {
                            if (lvCompany.isItemChecked(i)) {
                                if (sCompnyID.equals("")) {

                                    sCompnyID = alCompanyId.get(i);
                                } else {
                                    sCompnyID = sCompnyID + "," + alCompanyId.get(i);
                                }
                            }
                        }
                        // Token choice: nothing checked requests all vehicles ("0", saving an
                        // empty token); companies only give
                        // "CompanyVehicleLiveTracking|companies|user|"; any checked group gives
                        // "GroupVehicleLiveTracking|groups|companies|user|".
                        if (sGroupID.equals("") && sCompnyID.equals("")) {
                            new RefreshLiveTrackingTask().execute("0");
                        } else if (sGroupID.equals("") && !sCompnyID.equals("")) {
                            new RefreshLiveTrackingTask().execute("CompanyVehicleLiveTracking|" + sCompnyID + "|" + spuserId + "|");
                            spToken = "CompanyVehicleLiveTracking|" + sCompnyID + "|" + spuserId + "|";
                        } else {
                            new RefreshLiveTrackingTask().execute("GroupVehicleLiveTracking|" + sGroupID + "|" + sCompnyID + "|" + spuserId + "|");
                            spToken = "GroupVehicleLiveTracking|" + sGroupID + "|" + sCompnyID + "|" + spuserId + "|";
                        }

                        moveLayout(0);
                        filterPanel.setAnimation(animCloseFilter);
                        filterPanel.setVisibility(View.GONE);
                    } else {
                        String sCompnyID = "";

                        for (int i = 0; i < lvCompany.getAdapter().getCount(); i++) {
                            if (lvCompany.isItemChecked(i)) {
                                if (sCompnyID.equals("")) {
                                    sCompnyID = alCompanyId.get(i);
                                } else {
                                    sCompnyID = sCompnyID + "," + alCompanyId.get(i);
                                }
                            }
                        }

                        if (!sCompnyID.equals("")) {
                            new RefreshLiveTrackingTask().execute("CompanyVehicleLiveTracking|" + sCompnyID + "|" + spuserId + "|");
                            spToken = "CompanyVehicleLiveTracking|" + sCompnyID + "|" + spuserId + "|";

                            moveLayout(0);
                            filterPanel.setAnimation(animCloseFilter);
                            filterPanel.setVisibility(View.GONE);
                            Log.e("TOKEN_NEW","CompanyVehicleLiveTracking|" + sCompnyID + "|" + spuserId + "|");
                        } else {
                            new RefreshLiveTrackingTask().execute("0");

                            moveLayout(0);
                            filterPanel.setAnimation(animCloseFilter);
                            filterPanel.setVisibility(View.GONE);
                        }
                    }
                    // Runs for both the group and the company-only paths, so the session token
                    // always reflects the last Done press; when nothing was chosen, the saved
                    // token is empty.
                    helper.addTrackingToken(spToken);
                } else {
                    // The map slides back first. The panel is hidden only when ids were found,
                    // otherwise a toast asks for a selection.
                    moveLayout(0);
                    filterPanel.setAnimation(animCloseFilter);

                    if (!Veh_Id.equals("")) {
                        try {
                            if (InternetCheck.isNetworkAvailable(getActivity())) {
                                try {
                                    helper.addVehicleID(Veh_Id);
                                    helper.removeTrackingToken();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // A confirmed selection restarts the zoom count at 1 and starts a
                                // fresh trail. The saved tracking token is removed so that timer
                                // ticks use the saved vehicle ids instead.
                                isZoom = 1;
                                polyOption = null;
                                polyOption = new PolylineOptions();
                                polyOption.color(Color.BLUE);
                                polyOption.width(6);

                                // One vehicle switches to tooltip mode with its trail, while
                                // several vehicles request "SingleVehicleLiveTracking|id1,id2|"
                                // through RefreshLiveTrackingTask.
                                if (iVehicleCounter == 1) {
                                    helper.addSingleVehicle(true);
                                    new getToolTipTask().execute(Veh_Id);
                                } else {
                                    helper.addSingleVehicle(false);
                                    new RefreshLiveTrackingTask().execute(Veh_Id);
                                }
                            } else {
                                InternetCheck.openInternetDialog(getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        filterPanel.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getActivity(), "Please select vehicle", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Reopening the company list clears the loaded vehicles and toggles the company list,
            // hiding the vehicle list.
            case R.id.btnCompany:

                alVehicleList.clear();
                alVehicleId.clear();

                // Marks the company selection as possibly changed so the next Group press reloads
                // groups.
                isFilter = true;
                Veh_Id = "";

                try {
                    for (int i = 0; i < lvVehicle.getAdapter().getCount(); i++) {
                        if (lvVehicle.isItemChecked(i)) {
                            if (Veh_Id.equals("")) {
                                Veh_Id = alVehicleId.get(i);
                            } else {
                                Veh_Id = Veh_Id + "," + alVehicleId.get(i);
                            }
                            helper.addVehicleID(Veh_Id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                lvVehicle.setVisibility(View.GONE);

                if (lvCompany.getVisibility() == View.GONE) {
                    lvCompany.setVisibility(View.VISIBLE);
                } else {
                    lvCompany.setVisibility(View.GONE);
                }
                break;
            // The Group button needs the company adapter to hold rows; it reads the checked
            // companies and requests their groups when isFilter is set.
            case R.id.btnGroup:
                String sCompnyID = "";

                // After a group row was tapped, this press only hides the group list and resets
                // the flag.
                if (isGroudClick) {
                    lvGroup.setVisibility(View.GONE);
                    isGroudClick = false;
                    return;
                }
                lvCompany.setVisibility(View.GONE);
                lvGroup.setVisibility(View.VISIBLE);

                if (lvCompany.getCount() != 0) {

                    if (lvVehicle.getVisibility() == View.VISIBLE) {
                        lvCompany.setVisibility(View.GONE);
                        lvVehicle.setVisibility(View.GONE);
                    } else {
                        lvCompany.setVisibility(View.GONE);

                        btnDone.setEnabled(true);

                        for (int i = 0; i < lvCompany.getAdapter().getCount(); i++) {
                            if (lvCompany.isItemChecked(i)) {
                                if (sCompnyID.equals("")) {
                                    sCompnyID = alCompanyId.get(i);
                                } else {
                                    sCompnyID = sCompnyID + "," + alCompanyId.get(i);
                                }
                            }
                        }

                        lvGroup.setVisibility(View.VISIBLE);
                        if (!sCompnyID.equals("")) {
                            // Groups are fetched only once per company-list opening; otherwise the
                            // list already loaded is shown again.
                            if (isFilter) {
                                try {
                                    new getGroupTask().execute(sCompnyID);
                                    isFilter = false;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            lvGroup.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Please select company.", Toast.LENGTH_LONG).show();
                            lvCompany.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "Please select company.", Toast.LENGTH_LONG).show();
                }
                break;
            // The Vehicle button loads vehicles for the checked companies, or for the checked
            // groups when groups are loaded.
            case R.id.btnVehicle:
                sCompnyID = "";
                String sGroupId = "";

                for (int i = 0; i < lvCompany.getAdapter().getCount(); i++) {
                    if (lvCompany.isItemChecked(i)) {
                        if (sCompnyID.equals("")) {
                            sCompnyID = alCompanyId.get(i);
                        } else {
                            sCompnyID = sCompnyID + "," + alCompanyId.get(i);
                        }
                    }
                }

                // A company is required. With no groups loaded, vehicles come from
                // "getVehicle|companies|user|".
                if (sCompnyID.length() == 0) {
                    Toast.makeText(getActivity(), "Please select company.", Toast.LENGTH_SHORT).show();
                    return;
                } else if (sCompnyID.length() >= 1 && alGroupId.size() == 0) {
                    new getVehicleData().execute("getVehicle", sCompnyID);
                }

                // With groups loaded, the group ids go first; if none are checked, the group part
                // of the token is empty.
                if (alGroupId.size() > 0) {

                    for (int i = 0; i < lvGroup.getAdapter().getCount(); i++) {
                        if (lvGroup.isItemChecked(i)) {
                            if (sGroupId.equals("")) {
                                sGroupId = alGroupId.get(i);
                            } else {
                                sGroupId = sGroupId + "," + alGroupId.get(i);
                            }
                        }
                    }

                    new getVehicleData().execute(sGroupId, sCompnyID);
                }
                break;
            // DRIVER_INFO holds "NONUMBER" when the last tooltip reply had no driver entry, so
            // only real driver data opens DriverActivity.
            case R.id.ttDriver:

                if(DRIVER_INFO.contains("NONUMBER")){
                    Toast.makeText(getActivity(),"Driver number is not available.",Toast.LENGTH_SHORT).show();

                } else {

                    Intent driverIntent = new Intent(getActivity(), DriverActivity.class);
                    driverIntent.putExtra("DRIVER_INFO", DRIVER_INFO);
                    startActivity(driverIntent);
                }
                break;
            // The vehicle from the last tapped marker is preferred; otherwise the id passed in the
            // fragment arguments is used, which is 0 when none was given.
            case R.id.ttPlayback:
                Intent playIntent = new Intent(getActivity(), Playback.class);
                if (vehicle_id != null) {
                    playIntent.putExtra("vehicle_id", "" + vehicle_id);

                } else {
                    playIntent.putExtra("vehicle_id", "" + VehId);

                }
                startActivity(playIntent);
                break;
            // An alert count of "0" shows a toast instead of opening the alert screen.
            case R.id.ttAlert:
                if (ALERT.equals("0")) {
                    Toast.makeText(getActivity(), "No alert is available", Toast.LENGTH_LONG).show();
                } else {
                    Intent alert = new Intent(getActivity(), Alert.class);
                    if (vehicle_id != null) {
                        alert.putExtra("vehicle_id", "" + vehicle_id);

                    } else {
                        alert.putExtra("vehicle_id", "" + VehId);

                    }
                    startActivity(alert);
                }
                break;
            // The dialog is shown by getSwitchStateTask only after the device's current switch
            // states arrive, so it never opens with stale positions.
            case R.id.ttSetting:
                //Internet check
                try {
                    if (InternetCheck.isNetworkAvailable(getActivity())) {
                        dialogImmobilize.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        new getSwitchStateTask().execute(IMEINO);
                    } else {
                        InternetCheck.openInternetDialog(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }

    }

    /**
     * A map tap stops tooltip refreshing, hides the tooltip and filter panel, and moves the map
     * back. Any exception is swallowed.
     */
    @Override
    public void onMapClick(LatLng arg0) {
        try {
            setToolBarTitle();
            isTooltipRefresh = false;
            if (relativeTolltip.getVisibility() == View.VISIBLE) {
                relativeTolltip.setAnimation(animCloseTooltip);
                relativeTolltip.setVisibility(View.GONE);
                filterPanel.setVisibility(View.INVISIBLE);
            }
            if (filterPanel.getVisibility() == View.VISIBLE) {
                filterPanel.setAnimation(animCloseFilter);
                filterPanel.setVisibility(View.INVISIBLE);
            }

            moveLayout(0);
        } catch (Exception e) {
        }
    }

    /**
     * Restores the generic title and clears the subtitle that setToolTip fills with the vehicle
     * number and data time.
     */
    private void setToolBarTitle() {
        try {
            if (getActivity() != null) {
                if ((actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar()) != null) {
                    actionBar.setTitle(R.string.Tracking);
                    actionBar.setSubtitle(null);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Positions follow the order of listMapType; a map that is not ready yet is skipped.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (position == 0) {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        } else if (position == 1) {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
        } else if (position == 2) {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
        } else if (position == 3) {
            if (googleMap != null) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * A marker tap turns on tooltip refreshing and loads the tooltip for the vehicle id stored as
     * marker data. The two branches differ only in whether the close animation is attached first.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        isTooltipRefresh = true;
        if (relativeTolltip.getVisibility() == View.VISIBLE) {
            relativeTolltip.setAnimation(animCloseTooltip);

            if (marker.getData() != null) {
                vehicle_id = marker.getData().toString();

                try {
                    if (InternetCheck.isNetworkAvailable(getActivity())) {
                        new getToolTipTask().execute(vehicle_id);
                    } else {
                        InternetCheck.openInternetDialog(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            if (marker.getData() != null) {
                vehicle_id = marker.getData().toString();

                try {
                    if (InternetCheck.isNetworkAvailable(getActivity())) {
                        new getToolTipTask().execute(vehicle_id);
                    } else {
                        InternetCheck.openInternetDialog(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }

    /**
     * Loads the device's current immobilizer and security states before the settings dialog opens,
     * so the switches start from the reported positions.
     */
    private class getSwitchStateTask extends AsyncTask<String, Integer, String> {

        /**
         * Sends "GetCommand|IMEI|" and returns an empty string on any exception, which then fails
         * JSON parsing in onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                SocketConnection connection = new SocketConnection();
                response = connection.EstablishConnection(getActivity(), "GetCommand|" + params[0] + "|");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            pdCommand.show();
            super.onPreExecute();
        }

        /**
         * Expects a JSON array of objects carrying IMMOBILIZE, SECURITY and their STATUS fields;
         * later objects overwrite earlier ones. The progress dialog is dismissed and the settings
         * dialog shown after parsing.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.e("JSON_SWITCH", "" + s);

            if (s != null) {
                try {
                    JSONArray jsonArray = new JSONArray(s);

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            try {
                                if (object.has("IMMOBILIZE")) {
                                    if (object.getString("IMMOBILIZE").equals("On")) {
                                        IMMOBILIZEACTION = "On";
                                        // setCheckedNoEvent changes the switch without calling
                                        // onCheckedChanged, so restoring a state never sends a
                                        // command.
                                        swImmobilize.setCheckedNoEvent(true);
                                    } else {
                                        IMMOBILIZEACTION = "Off";
                                        swImmobilize.setCheckedNoEvent(false);
                                    }
                                }

                                if (object.has("SECURITY")) {
                                    if (object.getString("SECURITY").equals("On")) {
                                        SECURITYACTION = "On";
                                        swSecurity.setCheckedNoEvent(true);
                                    } else {
                                        SECURITYACTION = "Off";
                                        swSecurity.setCheckedNoEvent(false);
                                    }
                                }

                                if (object.has("IMMOBILIZESTATUS")) {
                                    IMMOBILIZESTATUS = object.getString("IMMOBILIZESTATUS");
                                }

                                if (object.has("SECURITYSTATUS")) {
                                    SECURITYSTATUS = object.getString("SECURITYSTATUS");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        // An empty array means nothing is reported, so both switches are shown
                        // off.
                        IMMOBILIZEACTION = "Off";
                        SECURITYACTION = "Off";
                        swImmobilize.setCheckedNoEvent(false);
                        swSecurity.setCheckedNoEvent(false);
                    }

                    // The status styling can flip a switch again; for example, status FAIL with
                    // action On shows the immobilizer switch off with the red icon.
                    setSecurityImmobilizeStatus();

                    // Listeners are attached only after the initial state is applied
                    swImmobilize.setOnCheckedChangeListener(LiveTracking.this);
                    swSecurity.setOnCheckedChangeListener(LiveTracking.this);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            if (s.equals("[]")) {
                Log.e("s", s);
            }

            // The settings dialog opens after parsing, including when parsing fails.
            pdCommand.dismiss();
            dialogImmobilize.show();
        }
    }

    /**
     * Loads vehicles for the filter list. params[0] is "retail", "getVehicle" followed by company
     * ids, or group ids followed by company ids.
     */
    public class getVehicleData extends AsyncTask<String, Integer, String> {

        String response;

        @Override
        protected String doInBackground(String... params) {

            SocketConnection connection = new SocketConnection();
            String token = "";

            // Token shapes: "getVehicle|0|user|", "getVehicle|companies|user|" or
            // "getGroupVehicle|groups|companies|user|".
            switch (params[0]) {
                case "retail":
                    token = "getVehicle" + "|" + "0|" + spuserId + "|";
                    break;
                case "getVehicle":
                    token = "getVehicle" + "|" + params[1] + "|" + spuserId + "|";
                    break;
                default:
                    token = "getGroupVehicle" + "|" + params[0] + "|" + params[1] + "|" + spuserId + "|";
                    break;
            }
            Log.d("token", token);
            try {
                response = connection.EstablishConnection(getActivity(), token);
                Log.d("error", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_liveTracking.setVisibility(View.VISIBLE);
        }

        /**
         * Rebuilds the vehicle list with an "All" row and restores checks for vehicle ids already
         * saved in the session.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("Vehicle", "" + result);

            pb_liveTracking.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.VISIBLE);
            if (result != null) {
                try {
                    JSONArray array = new JSONArray(result);
                    alVehicleList.clear();
                    alVehicleId.clear();

                    // The "All" row sits at index 0 with id "0", matching onItemClick's select-all
                    // handling and the id joining in the Done branch.
                    alVehicleId.add("0");
                    alVehicleList.add("All");

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.getJSONObject(i);
                        String svehicleid = object.getString("VEHICLEID");
                        String svehicleno = object.getString("VEHICLENO");

                        alVehicleList.add(svehicleno);
                        alVehicleId.add(svehicleid);
                    }

                    lvGroup.setVisibility(View.GONE);
                    lvVehicle.setVisibility(View.VISIBLE);

                    ArrayAdapter<String> arrVehicle = new ArrayAdapter<>(
                            getActivity(), android.R.layout.simple_list_item_multiple_choice,
                            android.R.id.text1, alVehicleList);
                    lvVehicle.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    lvVehicle.setAdapter(arrVehicle);

                    // The saved ids are matched in list order and j only advances on a match, so
                    // ids saved in a different order stay unchecked. Example: saved "12,15" and
                    // list ids [0, 12, 13, 15] check rows 1 and 3. Once j has passed the last
                    // saved id, the next comparison throws and the catch ends the loop.
                    String[] temp = helper.getVehicleID().split(",");

                    int j = 0;
                    try {
                        for (int i = 0; i < lvVehicle.getAdapter().getCount(); i++) {

                            if (alVehicleId.get(i).equals(temp[j])) {
                                lvVehicle.setItemChecked(i, true);
                                j++;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches groups with "getGroup|companies|user|" and fills the group list with an "All" row
     * first.
     */
    public class getGroupTask extends AsyncTask<String, Integer, String> {
        String response;

        @Override
        protected String doInBackground(String... params) {
            SocketConnection connection = new SocketConnection();
            String token = "getGroup" + "|" + params[0] + "|" + spuserId + "|";

            try {
                response = connection.EstablishConnection(getActivity(), token);
                Log.d("error", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbFilter.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("company", result);

            pbFilter.setVisibility(View.INVISIBLE);

            if (result != null) {
                JSONArray array;
                try {
                    array = new JSONArray(result);

                    alGroupId.clear();
                    alGroupName.clear();

                    alGroupId.add("0");
                    alGroupName.add("All");

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.getJSONObject(i);
                        String GROUPID = object.getString("GROUPID");
                        String GROUPNAME = object.getString("GROUPNAME");

                        // A GROUPID of "0" anywhere in the reply means no groups: both lists are
                        // emptied, which lets btnVehicle fall back to company vehicles, and the
                        // group adapter is left untouched.
                        if (GROUPID.equals("0")) {
                            Toast.makeText(getActivity(), "No group available", Toast.LENGTH_SHORT).show();
                            alGroupId.clear();
                            alGroupName.clear();
                            return;
                        }
                        alGroupName.add(GROUPNAME);
                        alGroupId.add(GROUPID);
                    }
                    lvGroup.setVisibility(View.VISIBLE);
                    ArrayAdapter<String> arrGroup = new ArrayAdapter<>(
                            getActivity(), android.R.layout.simple_list_item_multiple_choice, android.R.id.text1,
                            alGroupName);
                    lvGroup.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                    lvGroup.setAdapter(arrGroup);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Fetches companies with "getCompany|user|" and refills the company lists in place, with "All"
     * and id "0" at index 0.
     */
    public class getCompanyDataTask extends AsyncTask<String, Integer, String> {

        String response;

        @Override
        protected String doInBackground(String... params) {

            SocketConnection connection = new SocketConnection();
            String token = "getCompany" + "|" + spuserId + "|";

            try {
                response = connection.EstablishConnection(getActivity(), token);
                Log.d("error", response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbFilter.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("company", "" + result);
            pbFilter.setVisibility(View.INVISIBLE);
            filterPanel.setVisibility(View.VISIBLE);

            if (result != null) {
                JSONArray array;
                try {
                    array = new JSONArray(result);
                    alCompanyName.clear();
                    alCompanyId.clear();

                    // The ids and names lists stay index-aligned, so a checked row position maps
                    // straight to its company id.
                    alCompanyId.add("0");
                    alCompanyName.add("All");

                    for (int i = 0; i < array.length(); i++) {

                        JSONObject object = array.getJSONObject(i);
                        String companyID = object.getString("COMPANYID");
                        String companyName = object.getString("COMPANYNAME");

                        alCompanyName.add(companyName);
                        alCompanyId.add(companyID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For the flavour where SecurityTask.onPostExecute leaves the command dialog open
     * (helper.isMobilFox() true), this countdown is what dismisses it; ticks do nothing.
     */
    public void dismissProgressBarTimer() {
        // Closes the command progress dialog after one minute
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }.start();
    }

    /**
     * Binds the tooltip panel views that setToolTip and getToolTipTask write into; it must run
     * after root is inflated.
     */
    public void initializeToolTip() {
        pwr = (ImageView) root.findViewById(R.id.ttPWR);
        gps = (ImageView) root.findViewById(R.id.ttGPS);
        ac = (ImageView) root.findViewById(R.id.ttAC);
        ign = (ImageView) root.findViewById(R.id.ttIGN);
        door = (ImageView) root.findViewById(R.id.ttDoor);
        fuel = (ImageView) root.findViewById(R.id.ttFual);
        ttParking = (TextView) root.findViewById(R.id.ttParking);
        duration = (TextView) root.findViewById(R.id.ttDuration);
        distance = (TextView) root.findViewById(R.id.ttDistance);
        location = (TextView) root.findViewById(R.id.ttLocation);
        speed = (TextView) root.findViewById(R.id.ttSpeed);
        odometer = (TextView) root.findViewById(R.id.ttOdometer);
        txtFuel = (TextView) root.findViewById(R.id.txtFual);
        badge = (TextView) root.findViewById(R.id.badge);

        panelFuel = (ViewGroup) root.findViewById(R.id.panelFuel);
    }

    /**
     * Loads one vehicle's details, fills the tooltip, and in single-vehicle mode redraws that
     * vehicle with its trail.
     */
    public class getToolTipTask extends AsyncTask<String, String, String> {

        protected String doInBackground(String... vid) {

            // Request shape "NewToolTip|vehicle|user|". The reply is read on the UI thread in
            // onPostExecute.
            String token = "NewToolTip|" + vid[0] + "|" + helper.getUerID() + "|";

            Log.e("TOKEN_TOOLTIP",token);
            return new SocketConnection().EstablishConnection(getActivity(), token);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                pb_liveTracking.setVisibility(View.VISIBLE);
            } catch (Exception e) {

            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            double ToolTipLAT = 0, ToolTipLON = 0;
            Log.e("NewTooltip_JSON", "" + result);


            pb_liveTracking.setVisibility(View.INVISIBLE);

            if (result != null) {
                // A reply containing "COUNTER" is the multi-vehicle form, which here means no
                // tooltip data: the map is cleared and a toast shown.
                if (result.contains("COUNTER")) {
                    googleMap.clear();
                    Toast.makeText(getActivity(), "No Data for this vehicle", Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        JSONObject object = new JSONObject(result);

                        VEHICLE_ID = object.getInt("VEHICLE_ID");
                        VEHICLE_NUMBER = object.getString("VEHICLE_NUMBER");

                        // The port row appears when the reply has any port field at all.
                        if (object.has("IGNITIONPORT") || object.has("ACPORT") || object.has("POWERPORT") || object.has("POWERPORT") || object.has("GPSPORT") || object.has("DOORPORT") || object.has("FUELPORT")) {
                            panelPort.setVisibility(View.VISIBLE);
                        } else {
                            panelPort.setVisibility(View.GONE);
                        }

                        // A missing port field becomes "0", which setToolTip draws as the gray
                        // icon, and the port icon is hidden.
                        if (object.has("IGNITIONPORT")) {
                            IGNITIONPORT = object.getString("IGNITIONPORT");
                            ign.setVisibility(View.VISIBLE);
                        } else {
                            IGNITIONPORT = "0";
                            ign.setVisibility(View.GONE);
                        }

                        if (object.has("ACPORT")) {
                            ACPORT = object.getString("ACPORT");
                            ac.setVisibility(View.VISIBLE);
                        } else {
                            ACPORT = "0";
                            ac.setVisibility(View.GONE);
                        }

                        if (object.has("POWERPORT")) {
                            POWERPORT = object.getString("POWERPORT");
                            pwr.setVisibility(View.VISIBLE);
                        } else {
                            POWERPORT = "0";
                            pwr.setVisibility(View.GONE);
                        }

                        if (object.has("GPSPORT")) {
                            GPSPORT = object.getString("GPSPORT");
                            gps.setVisibility(View.VISIBLE);
                        } else {
                            GPSPORT = "0";
                            gps.setVisibility(View.GONE);
                        }

                        if (object.has("DOORPORT")) {
                            DOORPORT = object.getString("DOORPORT");
                            door.setVisibility(View.VISIBLE);
                        } else {
                            DOORPORT = "0";
                            door.setVisibility(View.GONE);
                        }

                        if (object.has("FUELPORT")) {
                            FUELPORT = object.getString("FUELPORT");
                            FUEL = object.getString("FUEL");
                            fuel.setVisibility(View.VISIBLE);
                            panelFuel.setVisibility(View.VISIBLE);
                        } else {
                            FUELPORT = "0";
                            FUEL = "0";
                            fuel.setVisibility(View.GONE);
                            panelFuel.setVisibility(View.GONE);
                        }

                        if (object.has("LOCATION")) {
                            LOCATIONVEHICLE = object.getString("LOCATION");
                            panelLocation.setVisibility(View.VISIBLE);
                        } else {
                            LOCATIONVEHICLE = "";
                            panelLocation.setVisibility(View.GONE);
                        }

                        if (object.has("TRAVELDURATION")) {
                            panelDuration.setVisibility(View.VISIBLE);
                            TRAVELDURATION = object.getString("TRAVELDURATION");
                        } else {
                            TRAVELDURATION = "";
                            panelDuration.setVisibility(View.GONE);
                        }

                        // A missing driver entry stores "NONUMBER", which the driver button checks
                        // before opening DriverActivity.
                        if (object.has("DRIVER_INFO")) {
                            DRIVER_INFO = object.getString("DRIVER_INFO");
                            ttDriver.setVisibility(View.VISIBLE);
                        } else {
                            DRIVER_INFO = "NONUMBER";
                            ttDriver.setVisibility(View.GONE);
                        }

                        if (object.has("DATA_RECEIVED_TIME")) {
                            DATA_RECEIVED_TIME = object.getString("DATA_RECEIVED_TIME");
                        } else {
                            DATA_RECEIVED_TIME = "";
                        }

                        // The ALERT value feeds both the badge text and the alert button check,
                        // where "0" means no alerts.
                        if (object.has("ALERT")) {
                            ALERT = object.getString("ALERT");
                            ttAlert.setVisibility(View.VISIBLE);
                            badge.setVisibility(View.VISIBLE);
                        } else {
                            ALERT = "";
                            ttAlert.setVisibility(View.GONE);
                            badge.setVisibility(View.GONE);
                        }

                        if (object.has("TRAVELDISTANCE")) {
                            panelDistance.setVisibility(View.VISIBLE);
                            TRAVELDISTANCE = object.getString("TRAVELDISTANCE");
                        } else {
                            TRAVELDISTANCE = "";
                            panelDistance.setVisibility(View.GONE);
                        }

                        if (object.has("SPEED")) {
                            SPEED = object.getString("SPEED");
                            panelSpeed.setVisibility(View.VISIBLE);

                        } else {
                            SPEED = "";
                            panelSpeed.setVisibility(View.GONE);
                        }

                        if (object.has("ODOMETER")) {
                            ODOMETER = object.getString("ODOMETER");
                            panelOdometer.setVisibility(View.VISIBLE);
                        } else {
                            ODOMETER = "";
                            panelOdometer.setVisibility(View.GONE);
                        }

                        if (object.has("STOPDURATION")) {
                            STOPDURATION = object.getString("STOPDURATION");
                            panelParking.setVisibility(View.VISIBLE);
                        } else {
                            STOPDURATION = "";
                            panelParking.setVisibility(View.GONE);
                        }

                        // A missing LAT or LON stays 0, so the marker and trail point would be
                        // placed at 0, 0.
                        if (object.has("LAT")) {
                            ToolTipLAT = object.getDouble("LAT");
                        }

                        if (object.has("LON")) {
                            ToolTipLON = object.getDouble("LON");
                        }

                        if (object.has("VEHICLESTATUS")) {
                            TOOLTIPVEHICLESTATUS = object.getString("VEHICLESTATUS");
                        }

                        if (object.has("VEHICLETYPE")) {
                            TOOLTIPVEHICLETYPE = object.getString("VEHICLETYPE");
                        }

                        if (object.has("ANGLE")) {
                            TOOLTIPANGLE = Float.parseFloat(object.getString("ANGLE"));
                        }

                        // Capability and command fields are only overwritten when present, so
                        // values from an earlier vehicle's reply carry over when a reply omits
                        // them.
                        if (object.has("IMEINO")) {
                            IMEINO = object.getString("IMEINO");
                        }
                        if (object.has("ISIMMOBILIZE")) {
                            ISIMMOBILIZE = object.getString("ISIMMOBILIZE");
                        }

                        if (object.has("ISSECURITY")) {
                            ISSECURITY = object.getString("ISSECURITY");
                        }

                        if (object.has("IMMOBILIZESTATUS")) {
                            IMMOBILIZESTATUS = object.getString("IMMOBILIZESTATUS");
                        }

                        if (object.has("SECURITYSTATUS")) {
                            SECURITYSTATUS = object.getString("SECURITYSTATUS");
                        }

                        if (object.has("IMMOBILIZE")) {
                            IMMOBILIZEACTION = object.getString("IMMOBILIZE");
                        }

                        if (object.has("SECURITY")) {
                            SECURITYACTION = object.getString("SECURITY");
                        }

                        // Must run after the capability fields are read, since setToolTip shows or
                        // hides the settings button based on the enabled state set here.
                        setSecurityUI();

                        if (filterPanel.getVisibility() == View.VISIBLE) {
                            moveLayout(0);
                            filterPanel.setVisibility(View.INVISIBLE);
                        }

                        // In single-vehicle mode every reply clears the map and redraws the trail
                        // plus one marker at the new position.
                        if (helper.isSingleVehicle()) {

                            googleMap.clear();
                            // The trail grows by one point per reply for as long as the selection
                            // lasts.
                            polyOption.add(new LatLng(ToolTipLAT, ToolTipLON));
                            googleMap.addPolyline(polyOption);

                            addSingleMarker(VEHICLE_ID, TOOLTIPVEHICLETYPE, TOOLTIPVEHICLESTATUS, TOOLTIPANGLE, ToolTipLAT, ToolTipLON);

                            // Early ticks zoom to 15.3; later ones keep the user's zoom and only
                            // re-center.
                            if (isZoom <= 1) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ToolTipLAT, ToolTipLON), 15.3f));
                            } else {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ToolTipLAT, ToolTipLON), googleMap.getCameraPosition().zoom));
                            }
                        }
                        setToolTip();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("Exception_Tooltip", e.getMessage());
                    } catch (Exception ex) {
                        Log.d("Exception_Tooltip", ex.getMessage());
                    }
                }
            }
        }

        /**
         * Writes the stored reply fields into the tooltip views and sets the title to the vehicle
         * number with the data time as subtitle. Each block has its own catch so one failure does
         * not stop the rest.
         */
        public void setToolTip() {
            try {
                // The enabled state was set by setSecurityUI from the capability flags.
                if (ttSetting.isEnabled()) {
                    ttSetting.setVisibility(View.VISIBLE);
                    ttSetting.setImageResource(R.drawable.setting_security);
                } else {
                    ttSetting.setVisibility(View.GONE);
                    ttSetting.setImageResource(R.drawable.setting_dishable);
                }

                setSecurityImmobilizeStatus();

                pb_liveTracking.setVisibility(View.INVISIBLE);

                // When the package name contains "balin", the fuel icon and panel are always
                // hidden, whatever the reply said.
                if (packageName.contains("balin")) {
                    fuel.setVisibility(View.GONE);
                    panelFuel.setVisibility(View.GONE);
                }

                if (getActivity() != null) {
                    if ((actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar()) != null) {
                        actionBar.setTitle(VEHICLE_NUMBER);

                        if (DATA_RECEIVED_TIME.equals("")) {
                            actionBar.setSubtitle(null);
                        } else {
                            actionBar.setSubtitle(DATA_RECEIVED_TIME);
                        }
                    }
                }
                odometer.setText(ODOMETER);
                speed.setText(SPEED);
                duration.setText(TRAVELDURATION);
                distance.setText(TRAVELDISTANCE);
                location.setText(LOCATIONVEHICLE);
                ttParking.setText(STOPDURATION);
                badge.setText(ALERT);
                txtFuel.setText(FUEL);

            } catch (Exception e) {

            }

            // Each port value selects an icon: "0" gray, "On" green, "Off" red. Any other value
            // leaves the previous icon in place.
            try {
                switch (IGNITIONPORT) {
                    case "0":
                        ign.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ing_gray));
                        break;
                    case "On":
                        ign.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ing_green));
                        break;
                    case "Off":
                        ign.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ing_red));
                        break;
                }
            } catch (Exception e) {

            }

            try {
                switch (ACPORT) {
                    case "0":
                        ac.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ac_gray));
                        break;
                    case "On":
                        ac.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ac_green));
                        break;
                    case "Off":
                        ac.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ac_red));
                        break;
                }
            } catch (Exception e) {

            }

            try {
                switch (POWERPORT) {
                    case "0":
                        pwr.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pwr_gray));
                        break;
                    case "On":
                        pwr.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pwr_green));
                        break;
                    case "Off":
                        pwr.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pwr_red));
                        break;

                }
            } catch (Exception e) {

            }
            try {
                switch (GPSPORT) {
                    case "0":
                        gps.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gps_gray));
                        break;
                    case "On":
                        gps.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gps_green));
                        break;
                    case "Off":
                        gps.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.gps_red));
                        break;
                }
            } catch (Exception e) {

            }
            try {
                switch (DOORPORT) {
                    case "0":
                        door.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.door_gray));
                        break;
                    case "On":
                        door.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.door_green));
                        break;
                    case "Off":
                        door.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.door_red));
                        break;
                }
            } catch (Exception e) {

            }
            try {
                switch (FUELPORT) {
                    case "0":
                        fuel.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fuel_gray));
                        break;
                    case "On":
                        fuel.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fuel_green));
                        break;
                    case "Off":
                        fuel.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fuel_red));
                        break;
                }
            } catch (Exception e) {

            }
            try {
                // The tooltip is shown last, after all fields and icons are set.
                if (relativeTolltip.getVisibility() != View.VISIBLE) {
                    relativeTolltip.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Fetches positions for the current scope and hands the parsed map to setVehicleOnMap.
     */
    private class RefreshLiveTrackingTask extends AsyncTask<String, Integer, String> {

        String response;
        Map<String, Map<String, String>> mapRefreshLiveTracking = null;

        @Override
        protected String doInBackground(String... params) {

            SocketConnection socketConnection = new SocketConnection();
            String token = "";

            // "0" requests all of the user's vehicles. Saved group or company tokens are sent
            // unchanged, and anything else is treated as vehicle ids for
            // "SingleVehicleLiveTracking|ids|".
            if (params[0].equals("0")) {
                token = "LiveTracking|" + spuserId + "|";
            } else if (params[0].contains("GroupVehicleLiveTracking")) {
                token = params[0];
            } else if (params[0].contains("CompanyVehicleLiveTracking")) {
                token = params[0];
            } else {
                token = "SingleVehicleLiveTracking|" + params[0] + "|";
            }
            try {
                Log.e("TOKEN_LIVETRACKING", token);
                response = socketConnection.EstablishConnection(getActivity(), token);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                pb_liveTracking.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                Log.e("LiveTrackingJSON", "" + result);

                pb_liveTracking.setVisibility(View.INVISIBLE);

                if (result != null) {
                    // This exact reply text is treated as a connection failure and only shown as a
                    // toast.
                    if (result.equals("Sorry Fail to connect")) {
                        Toast.makeText(getActivity(), "Fail to connect internet.", Toast.LENGTH_LONG).show();
                    } else {
                        // The reply is read leniently into a JsonObject, then re-serialized and
                        // bound to a map of maps. A top-level value that is not an object of plain
                        // values makes fromJson throw JsonSyntaxException, and no update happens.
                        final Gson gson = new Gson();
                        JsonReader reader = new JsonReader(new StringReader(result));
                        reader.setLenient(true);
                        JsonObject jsonObject = gson.fromJson(reader, JsonObject.class);

                        String jsnString = jsonObject.toString();

                        Type mapType = new TypeToken<Map<String, Map<String, String>>>() {
                        }.getType();

                        try {
                            mapRefreshLiveTracking = gson.fromJson(jsnString, mapType);

                            setVehicleOnMap(mapRefreshLiveTracking);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JsonIOException e) {

            } catch (JsonSyntaxException e) {

            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends an on or off command whenever the user flips a switch; programmatic changes use
     * setCheckedNoEvent and never reach here.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.swImmobilize:

                if (isChecked) {
                    // The immobilizer icon turns yellow at once, before the SOAP reply arrives;
                    // the security icon is left as it is until the next status refresh.
                    imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_on, 0, 0);
                    new SecurityTask().execute(IMEINO, "On", "IMMOBILIZE", "" + VEHICLE_ID);
                } else {
                    imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_off, 0, 0);
                    new SecurityTask().execute(IMEINO, "Off", "IMMOBILIZE", "" + VEHICLE_ID);
                }

                // For this flavour SecurityTask keeps the command dialog open, so a one-minute
                // countdown is started to close it.
                if (helper.isMobilFox()) {
                    dismissProgressBarTimer();
                }
                break;
            case R.id.swSecurity:

                if (isChecked) {
                    new SecurityTask().execute(IMEINO, "On", "SECURITY", "" + VEHICLE_ID);
                } else {
                    new SecurityTask().execute(IMEINO, "Off", "SECURITY", "" + VEHICLE_ID);
                }

                if (helper.isMobilFox()) {
                    dismissProgressBarTimer();
                }
                break;
        }
    }

    /**
     * Sends one immobilizer or security command as a SOAP 1.1 call. The params are IMEI, "On" or
     * "Off", the command type, and the vehicle id.
     */
    public class SecurityTask extends AsyncTask<String, Integer, Object> {

        Object result;

        @Override
        protected Object doInBackground(String... param) {
            String METHOD_NAME, SOAP_ACTION;
            try {

                if (param[2].equals("SECURITY")) {
                    METHOD_NAME = METHOD_NAME1;
                    SOAP_ACTION = SOAP_ACTION1;
                } else {
                    METHOD_NAME = METHOD_NAME2;
                    SOAP_ACTION = SOAP_ACTION2;
                }

                // Parameter names and order must match what the web service expects: imeino,
                // action, vehicleid, actionby, commandfrom.
                final SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                // Set all input params
                request.addProperty("imeino", param[0]);
                request.addProperty("action", param[1]);
                request.addProperty("vehicleid", param[3]);
                request.addProperty("actionby", spuserId);
                request.addProperty("commandfrom", "Mobile");

                // dotNet = true makes ksoap2 encode the request in the form expected by .NET ASMX
                // services.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                String sSERVER_IP = helper.getIpAddress();
                String URL = "";
                // The host comes from the session's saved IP. One package name uses the default
                // port, and all others use port 81.
                if (packageName.equals("com.taltator.balin.vts")) {
                    URL = "http://" + sSERVER_IP + "/WebService.asmx";
                } else {
                    URL = "http://" + sSERVER_IP + ":81/WebService.asmx";
                }
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);

                result = envelope.getResponse();

            } catch (Exception ex) {
                // Any failure, including network errors, becomes the text "Error", which the user
                // then sees as a toast.
                result = "Error";
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object s) {

            // The progress dialog is closed here unless helper.isMobilFox() is true, in which case
            // dismissProgressBarTimer closes it.
            if (!helper.isMobilFox()) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // Reply text containing "anyType" is not shown; any other reply, including "Error",
            // appears as a toast.
            if (!s.toString().contains("anyType")) {
                Toast.makeText(getActivity(), result.toString(), Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(s);
        }
    }

    /**
     * Sets both switches and icons from the last status and requested action. With "FAIL", the
     * switch is shown opposite to the requested action with a red icon; with "SUCCESS", it matches
     * the action with a green or plain icon. Any other status matches the action with a yellow
     * icon.
     */
    public void setSecurityImmobilizeStatus() {

        switch (IMMOBILIZESTATUS) {
            // Example: action On with status FAIL shows the switch off with imz_red_off.
            case "FAIL":
                if (IMMOBILIZEACTION.equals("On")) {
                    swImmobilize.setCheckedNoEvent(false);
                    imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_red_off, 0, 0);
                } else {
                    swImmobilize.setCheckedNoEvent(true);
                    imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_red_on, 0, 0);
                }
                break;
            // Action Off with status SUCCESS shows the switch off with the imz_black icon.
            case "SUCCESS":
                if (IMMOBILIZEACTION.equals("On")) {
                    swImmobilize.setCheckedNoEvent(true);
                    imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_green_on, 0, 0);
                } else {
                    swImmobilize.setCheckedNoEvent(false);
                    imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_black, 0, 0);
                }
                break;
            default:
                if (IMMOBILIZEACTION.equals("On")) {
                    swImmobilize.setCheckedNoEvent(true);
                    imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_on, 0, 0);
                } else {
                    swImmobilize.setCheckedNoEvent(false);
                    imgIMZ.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.imz_yellow_off, 0, 0);
                }
                break;
        }

        // The security switch follows the same three-way table with its own icons.
        switch (SECURITYSTATUS) {
            case "FAIL":
                if (SECURITYACTION.equals("On")) {
                    swSecurity.setCheckedNoEvent(false);
                    imgSEC.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sec_red_off, 0, 0);
                } else {
                    swSecurity.setCheckedNoEvent(true);
                    imgSEC.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sec_red_on, 0, 0);
                }
                break;
            case "SUCCESS":
                if (SECURITYACTION.equals("On")) {
                    swSecurity.setCheckedNoEvent(true);
                    imgSEC.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sec_green_on, 0, 0);
                } else {
                    swSecurity.setCheckedNoEvent(false);
                    imgSEC.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.security, 0, 0);
                }
                break;
            default:
                if (SECURITYACTION.equals("On")) {
                    swSecurity.setCheckedNoEvent(true);
                    imgSEC.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sec_yellow_on, 0, 0);
                } else {
                    swSecurity.setCheckedNoEvent(false);
                    imgSEC.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sec_yellow_off, 0, 0);
                }
                break;
        }
    }

    /**
     * Shows the vehicle number in the dialog and enables the settings button when either
     * capability flag is "TRUE". It shows only the panels for the supported commands.
     */
    private void setSecurityUI() {
        dialogNumber.setText(VEHICLE_NUMBER);
        try {
            ttSetting.setEnabled(false);

            // The non-short-circuit | evaluates both comparisons; since neither has side effects,
            // the result is the same as with ||.
            if (ISIMMOBILIZE.equals("TRUE") | ISSECURITY.equals("TRUE")) {
                ttSetting.setEnabled(true);
            }

            if (ISIMMOBILIZE.equals("TRUE")) {
                panel_IMB.setVisibility(View.VISIBLE);
            } else
                panel_IMB.setVisibility(View.GONE);
            if (ISSECURITY.equals("TRUE")) {
                panel_SEC.setVisibility(View.VISIBLE);
            } else
                panel_SEC.setVisibility(View.GONE);

            // In this flavour an INACTIVE vehicle cannot open the settings dialog.
            if (helper.isMobilFox()) {
                if (TOOLTIPVEHICLESTATUS.equals("INACTIVE")) {
                    ttSetting.setEnabled(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fires on the Timer thread and posts its work to the UI thread, because AsyncTasks must start
     * there and the map may only be touched there.
     */
    private class MyRefreshTimer extends TimerTask {

        @Override
        public void run() {

            // Once the fragment is detached, getActivity returns null and the tick does nothing.
            if (getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This local VehId hides the field of the same name; "0" means no
                            // vehicle ids are saved in the session.
                            String VehId = "0";

                            // A saved filter token takes priority. That branch skips the network
                            // check and the isZoom increment, so the camera keeps refitting on
                            // every token refresh.
                            if (helper.isTrackingTokenAvailable()) {
                                if (LiveTracking.this.isAdded()) {
                                    new RefreshLiveTrackingTask().execute(helper.getTrackingToken());
                                }
                            } else {
                                if (helper.isVehicleIdAvailable()) {
                                    VehId = helper.getVehicleID();
                                }
                                Log.d("VehicleList", VehId);
                                if (InternetCheck.isNetworkAvailable(getActivity())) {
                                    if (!VehId.equals("0")) {
                                        if (helper.isSingleVehicle()) {
                                            if (LiveTracking.this.isAdded()) {
                                                new getToolTipTask().execute(VehId);
                                            }
                                        } else {
                                            if (LiveTracking.this.isAdded()) {
                                                new RefreshLiveTrackingTask().execute(VehId + "");
                                            }
                                        }
                                    } else {
                                        // With no saved vehicles, a tapped marker keeps its
                                        // tooltip refreshing; otherwise all vehicles are reloaded.
                                        if (isTooltipRefresh) {
                                            if (vehicle_id != null) {
                                                if (LiveTracking.this.isAdded()) {
                                                    new getToolTipTask().execute(vehicle_id);
                                                }
                                            }
                                        } else {
                                            if (LiveTracking.this.isAdded()) {
                                                new RefreshLiveTrackingTask().execute(VehId + "");
                                            }
                                        }
                                    }
                                } else {
                                    InternetCheck.openInternetDialog(getActivity());
                                }
                                Log.d("Refresh", "Refresh");
                                // The increment runs right after the task is started, before its
                                // reply arrives. So the first tick's reply sees isZoom 1 and
                                // refits the camera, and the second tick's reply usually sees 2
                                // and switches to follow mode.
                                isZoom++;
                            }
                        } catch (Exception e) {
                            Log.e("TRACKING_RESUME", e.getMessage());
                        }
                    }
                });
            }
        }
    }

    /**
     * Draws the single tracked vehicle with a stock icon rotated by its heading. After the early
     * ticks, the heading is derived from the previous position and reused when the vehicle has not
     * moved.
     */
    private void addSingleMarker(int vehicleid, String TOOLTIPVEHICLETYPE, String TOOLTIPVEHICLESTATUS, float Angle, double LAT, double LON) {
        try {
            if(isZoom > 1) {
                Log.d("Angle",""+Angle);
                // A lastLAT of 0 means no previous fix, so the given angle is stored as the
                // fallback heading.
                if(lastLAT != 0) {
                    Double distance = GetDistance(lastLAT, LAT, lastLON, LON);

                    if (distance > 0) {
                        Angle = angleFromCoordinate(LAT, LON, lastLAT, lastLON);
                        prevAngle = Angle;
                    } else {
                        Angle = prevAngle;
                    }
                } else {
                    prevAngle = Angle;
                }
                lastLAT = LAT;
                lastLON = LON;
                Log.d("Angle1", "" + Angle);
            }
            // Starts from the car running icon, which stays in place when the status matches none
            // of the four cases.
            int imageIdSingle = R.drawable.map_car_running;
            switch (TOOLTIPVEHICLETYPE) {
                case "Bike":
                    switch (TOOLTIPVEHICLESTATUS) {
                        case "RUNNING":
                            imageIdSingle = R.drawable.map_bike_running;
                            break;
                        case "STOP":
                            imageIdSingle = R.drawable.map_bike_stop;
                            break;
                        case "IDLE":
                            imageIdSingle = R.drawable.map_bike_idle;
                            break;
                        case "INACTIVE":
                            imageIdSingle = R.drawable.map_bike_inactive;
                            break;
                    }
                    break;
                case "Car":
                    switch (TOOLTIPVEHICLESTATUS) {
                        case "RUNNING":
                            imageIdSingle = R.drawable.map_car_running;
                            break;
                        case "STOP":
                            imageIdSingle = R.drawable.map_car_stop;
                            break;
                        case "IDLE":
                            imageIdSingle = R.drawable.map_car_idle;
                            break;
                        case "INACTIVE":
                            imageIdSingle = R.drawable.map_car_inactive;
                            break;
                    }
                    break;
                case "Truck":
                    switch (TOOLTIPVEHICLESTATUS) {
                        case "RUNNING":
                            imageIdSingle = R.drawable.map_truck_running;
                            break;
                        case "STOP":
                            imageIdSingle = R.drawable.map_truck_stop;
                            break;
                        case "IDLE":
                            imageIdSingle = R.drawable.map_truck_idle;
                            break;
                        case "INACTIVE":
                            imageIdSingle = R.drawable.map_truck_inactive;
                            break;
                    }
                    break;
                case "Bus":
                    switch (TOOLTIPVEHICLESTATUS) {
                        case "RUNNING":
                            imageIdSingle = R.drawable.map_bus_running;
                            break;
                        case "STOP":
                            imageIdSingle = R.drawable.map_bus_stop;
                            break;
                        case "IDLE":
                            imageIdSingle = R.drawable.map_bus_idle;
                            break;
                        case "INACTIVE":
                            imageIdSingle = R.drawable.map_bus_inactive;
                            break;
                    }
                    break;
                // Unknown vehicle types use the truck icons here, while setVehicleOnMap uses the
                // car icons for them.
                default:
                    switch (TOOLTIPVEHICLESTATUS) {
                        case "RUNNING":
                            imageIdSingle = R.drawable.map_truck_running;
                            break;
                        case "STOP":
                            imageIdSingle = R.drawable.map_truck_stop;
                            break;
                        case "IDLE":
                            imageIdSingle = R.drawable.map_truck_idle;
                            break;
                        case "INACTIVE":
                            imageIdSingle = R.drawable.map_truck_inactive;
                            break;
                    }
                    break;
            }
            // Unlike the multi-vehicle labelled markers, this marker has no number label, and
            // rotation is applied by the marker itself.
            MarkerOptions marker = new MarkerOptions().position(new LatLng(LAT, LON)).icon(fromResource(imageIdSingle)).data(vehicleid).rotation(Angle);
            googleMap.addMarker(marker);
        } catch (Exception e) {

        }
    }

    /**
     * Keeps the "All" row at position 0 in step with the rest: checking it checks every row,
     * unchecking it clears all choices, and toggling any other row unchecks "All".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvCompany:

                // Example: with rows All, A, B, checking All checks all three; then unchecking B
                // leaves A checked and All unchecked.
                if (position == 0) {
                    if (!lvCompany.isItemChecked(0)) {

                        lvCompany.clearChoices();
                        lvCompany.requestLayout();
                    } else {
                        for (int i = 0; i < alCompanyName.size(); i++) {
                            lvCompany.setItemChecked(i, true);
                        }
                    }
                } else {
                    lvCompany.setItemChecked(0, false);
                }
                break;
            case R.id.lvVehicle:

                if (position == 0) {
                    if (!lvVehicle.isItemChecked(0)) {
                        lvVehicle.clearChoices();
                        lvVehicle.requestLayout();
                        lvVehicle.requestLayout();
                    } else {
                        for (int i = 0; i < alVehicleList.size(); i++) {
                            lvVehicle.setItemChecked(i, true);
                        }
                    }
                } else {
                    lvVehicle.setItemChecked(0, false);
                }
                break;
            case R.id.lvGroup:
                // Records the group tap so the next Group button press just hides the list.
                isGroudClick = true;

                if (position == 0) {
                    if (!lvGroup.isItemChecked(0)) {
                        lvGroup.clearChoices();
                        lvGroup.requestLayout();
                    } else {
                        for (int i = 0; i < alGroupName.size(); i++) {
                            lvGroup.setItemChecked(i, true);
                        }
                    }
                } else {
                    lvGroup.setItemChecked(0, false);
                }
                break;
        }
    }

    /**
     * Heading from the second point to the first, treating the latitude and longitude differences
     * as flat x and y. The result is a clockwise compass-style angle between 90 and 450 degrees,
     * used for marker and bitmap rotation.
     */
    private float angleFromCoordinate(double lat1, double long1, double lat2,
                                      double long2) {

        float brng = 0;
        double dLat = (lat1 - lat2);
        try {
            // atan2 of latitude difference over longitude difference gives the math angle
            // counter-clockwise from east, with both differences cut to float precision first;
            // 57.29577951308232 converts radians to degrees.
            brng = (float) ((float) Math.atan2(Float.parseFloat(String.valueOf(dLat)), Float.parseFloat(String.valueOf((long1 - long2)))) * 57.29577951308232);
            brng = (brng + 360) % 360;

            // Mirrors the angle and turns it by 90 degrees. Example: moving due north gives 90,
            // then 360 - 90 + 90 = 360, which draws as north; moving due east gives 0, then 450,
            // which draws as 90 clockwise.
            brng = 360 - brng + 90;
        } catch (Exception e) {
        }

        return brng;
    }
}
