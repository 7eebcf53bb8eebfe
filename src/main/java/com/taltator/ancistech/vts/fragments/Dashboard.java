/*
 * Shows a vehicle dashboard: counts for six vehicle states plus an alert count, fetched over a
 * socket connection and drawn on labels around a circle. onResume and every options-menu selection
 * start GetDashboardDataTask with the user id. Its onPreExecute starts a loading animation and
 * hides the labels. Its onPostExecute parses the reply into the string count fields, and
 * setDashboardData redraws the labels from them. onClick reads those same fields, and the alert
 * label's text, to decide whether to open DashboardDetail with a status argument, launch the Alert
 * activity, or show a message.
 */
package com.taltator.ancistech.vts.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.ChangeUi;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.main.Alert;
import com.taltator.ancistech.vts.widgets.CircleLayout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for every count label and the alert image, so one onClick
 * switch dispatches on the clicked view's id.
 */
public class Dashboard extends Fragment implements View.OnClickListener{

    /*Dashboard Variables*/

    private CircleLayout mCircleLayout; private ImageView ivCircle, imgAlert; private TextView  txtDasAlert
            , txtStop,txtNodata, txtInactive, txtIdle, txtRunning, txtTotal, lblAlert;
    /**
     * Counts are kept as the strings the server sends. They start at "0", so before the first
     * successful load onClick treats every category except Total as empty.
     */
    private String STOP ="0";
    private String RUNNING ="0";
    private String INACTIVE ="0";
    private String IDLE ="0";
    private String NODATA ="0";
    private String TOTAL ="0";

    /**
     * Loading animation attached to ivCircle. A new one is loaded each time the task starts and is
     * cleared only when a non-null reply arrives.
     */
    private Animation anim;
    private String userid, packageName;

    private SocketConnection connection;
    /**
     * Written into txtDasAlert by setDashboardData. The alert click handlers test that label's
     * text, not this field.
     */
    private String ALERT ="0";
    private SessionHelper helper;
    private ViewGroup img_bg;
    // fragment intialise with null.
    private FragmentManager fragmentManager = null;


    /**
     * helper and connection are always created, but views, listeners and the options menu are
     * wired only when the network is available here. Otherwise those fields stay null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dashboard, container, false);

        helper = new SessionHelper(getActivity());
        // The user id is captured once here for menu refreshes; onResume reads it from the helper
        // again on each call.
        userid = helper.getUerID();
        connection = new SocketConnection();

        // Set the title on the actionbar
        if (getActivity() != null) {
            AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
            ActionBar actionBar = appCompatActivity.getSupportActionBar();
            if (actionBar != null)
                actionBar.setTitle(R.string.Dashboard);
        }

        if (InternetCheck.isNetworkAvailable(getActivity())){
            fragmentManager = getFragmentManager();
            packageName = getActivity().getPackageName();
            img_bg = (ViewGroup) rootView.findViewById((R.id.img_bg));

            // Menu
            setHasOptionsMenu(true);

            //Dashboard
            mCircleLayout = (CircleLayout) rootView.findViewById(R.id.cl_container);
            ivCircle = (ImageView) rootView.findViewById(R.id.imgCircle);
            imgAlert = (ImageView) rootView.findViewById(R.id.imgAlert);
            txtTotal = (TextView) rootView.findViewById(R.id.txtTotal);
            txtRunning = (TextView) rootView.findViewById(R.id.txtRunning);
            txtIdle = (TextView) rootView.findViewById(R.id.txtIdle);
            txtInactive = (TextView) rootView.findViewById(R.id.txtInactive);
            txtNodata = (TextView) rootView.findViewById(R.id.txtNodata);
            txtStop = (TextView) rootView.findViewById(R.id.txtStop);
            txtDasAlert = (TextView) rootView.findViewById(R.id.txtDasAlert);
            lblAlert = (TextView) rootView.findViewById(R.id.lblAlert);

            // Dashboard Button Intilaise with onClick Listener
            txtTotal.setOnClickListener(this);
            txtRunning.setOnClickListener(this);
            txtIdle.setOnClickListener(this);
            txtInactive.setOnClickListener(this);
            txtNodata.setOnClickListener(this);
            txtStop.setOnClickListener(this);
            txtDasAlert.setOnClickListener(this);
            // Alert Image
            imgAlert.setOnClickListener(this);

// Passes the package name and the img_bg container found above, together with the hosting
// activity.
ChangeUi.changeLogo(false, packageName, null, img_bg, getActivity());
        }
        return rootView;
    }

    /*In this Custom Asynctask GetDashboardDataTask for Socket Connection*/

    private class GetDashboardDataTask extends AsyncTask<String, Integer, String> {

        /**
         * Runs off the main thread. For a user id of "42" the request string is "Dashboard|42|",
         * and the connection's reply is returned unchanged to onPostExecute.
         */
        @Override
        protected String doInBackground(String... params) {

            String args = "Dashboard|" + params[0] + "|";
            return connection.EstablishConnection(getActivity(), args);
        }

        /**
         * Runs on the UI thread before doInBackground. Hiding every label keeps stale or default
         * counts out of view while the request is in flight. A missing animation resource is
         * swallowed so the load still proceeds.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                anim = AnimationUtils.loadAnimation(getActivity(), R.anim.dashboard_loading);
                ivCircle.setAnimation(anim);
                anim.start();

                txtTotal.setVisibility(View.INVISIBLE);
                txtRunning.setVisibility(View.INVISIBLE);
                txtIdle.setVisibility(View.INVISIBLE);
                txtInactive.setVisibility(View.INVISIBLE);
                txtNodata.setVisibility(View.INVISIBLE);
                txtStop.setVisibility((View.INVISIBLE));
                txtDasAlert.setVisibility((View.INVISIBLE));
                lblAlert.setVisibility(View.INVISIBLE);
            } catch (Resources.NotFoundException e) {

            }
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);

            // With a null reply the animation keeps running and the labels stay hidden until a
            // later load succeeds.
            if (json != null) {
                ivCircle.clearAnimation();
                Log.e("JSON_DASHBOARD" ,json);
                // Strip the outer wrapping characters around the JSON object
                String responce = json.substring(1, json.length() - 1);
                // The reply is assumed to have at least two characters, because its first and last
                // are dropped before parsing. For example, "[{...}]" becomes "{...}".
                try {
                    JSONObject jsonobj = new JSONObject(responce);
                    // getString throws on the first missing key. Fields assigned before that key
                    // keep their new values, later ones keep their previous values, and
                    // setDashboardData still runs below.
                    RUNNING = jsonobj.getString("runningvehicle");
                    STOP = jsonobj.getString("stopvehicle");
                    INACTIVE = jsonobj.getString("inactivevehicle");
                    IDLE = jsonobj.getString("idlevehicle");
                    NODATA = jsonobj.getString("nodatavehicle");
                    TOTAL = jsonobj.getString("totalvehicle");
                    ALERT = jsonobj.getString("alert");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This catch absorbs failures raised while redrawing, such as a non-numeric total
                // count.
                try {
                    setDashboardData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        /**
         * In thist method we Set All Dashbooard values.
         */

        public void setDashboardData() {
            // Re-shows the labels hidden in onPreExecute before filling them in.
            txtTotal.setVisibility(View.VISIBLE);
            txtRunning.setVisibility(View.VISIBLE);
            txtIdle.setVisibility(View.VISIBLE);
            txtInactive.setVisibility(View.VISIBLE);
            txtNodata.setVisibility(View.VISIBLE);
            txtStop.setVisibility((View.VISIBLE));
            txtDasAlert.setVisibility((View.VISIBLE));
            lblAlert.setVisibility(View.VISIBLE);

            txtDasAlert.setText(ALERT);

            SpannableString ssBuilder;
            String sequence = TOTAL;
            String sequence1 = "Total";
            int totalLen = sequence.length();
            // The total count is parsed as an int and stored as the refresh interval through the
            // helper. If TOTAL is not numeric, the exception stops the redraw here, after the
            // alert count is set but before any count label changes.
            helper.setRefreshInterval(Integer.parseInt(TOTAL));
            ssBuilder = new SpannableString(sequence + "\n"+ sequence1);
            // The size span covers only the number. With TOTAL "12" the text is "12\nTotal", and
            // characters 0 to 2 get 50 pixels while "Total" keeps the label's own size.
            ssBuilder.setSpan(new AbsoluteSizeSpan(50), 0, totalLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtTotal.setText(ssBuilder);// Total Vehicles


            // The same number-plus-caption pattern repeats for each state, reusing the two local
            // strings and the length.
            sequence = RUNNING;
            sequence1 = "Running";
            totalLen = sequence.length();
            ssBuilder = new SpannableString(sequence + "\n"+ sequence1);
            ssBuilder.setSpan(new AbsoluteSizeSpan(50), 0, totalLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtRunning.setText(ssBuilder);

            sequence = INACTIVE;
            sequence1 = "Inactive";
            totalLen = sequence.length();
            ssBuilder = new SpannableString(sequence + "\n"+ sequence1);
            ssBuilder.setSpan(new AbsoluteSizeSpan(50), 0, totalLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtInactive.setText(ssBuilder);

            sequence = IDLE;
            sequence1 = "Idle";
            totalLen = sequence.length();
            ssBuilder = new SpannableString(sequence + "\n"+ sequence1);
            ssBuilder.setSpan(new AbsoluteSizeSpan(50), 0, totalLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtIdle.setText(ssBuilder);

            sequence = NODATA;
            sequence1 = "No Data";
            totalLen = sequence.length();
            ssBuilder = new SpannableString(sequence + "\n"+ sequence1);
            ssBuilder.setSpan(new AbsoluteSizeSpan(50), 0, totalLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtNodata.setText(ssBuilder);

            sequence = STOP;
            sequence1 = "Stop";
            totalLen = sequence.length();
            ssBuilder = new SpannableString(sequence + "\n"+ sequence1);
            ssBuilder.setSpan(new AbsoluteSizeSpan(50), 0, totalLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtStop.setText(ssBuilder);
        }

    }
    /*Create Setup onClick for fragment*/

    @Override
    public void onClick(View v) {
        // Detail fragment opened by the dashboard buttons
        DashboardDetail dashboardDetail =  new DashboardDetail();
        // A fresh DashboardDetail is built on every click, even when the chosen branch only shows
        // a message.
        switch (v.getId()){
            // get Total Vehicles
            case R.id.txtTotal:

                // Replace previous fragment with dashboarddetail fragment and set in backstack
                fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("11").commit();

                // Total has no zero check, so it always opens the detail screen with status
                // "TOTAL".
                Bundle b = new Bundle();
                b.putString("status", "TOTAL");
                dashboardDetail.setArguments(b);
                break;

            case R.id.txtRunning:
                // This is a plain string comparison, so only exactly "0" counts as empty. The list
                // opens only when the count is non-zero.
                if(RUNNING.equals("0")){
                    Snackbar.make(v , "No Data Available",Snackbar.LENGTH_LONG).show();
                }
                else {

                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("11").commit();

                    Bundle brunning = new Bundle();
                    brunning.putString("status", "RUNNING");
                    dashboardDetail.setArguments(brunning);
                }

                break;

            case R.id.txtInactive:
                if(INACTIVE.equals("0")){
                    Snackbar.make(v , "No Data Available",Snackbar.LENGTH_LONG).show();
            }
            else{

                    // Back-stack entries are named per category: "11" for Total, Running and Idle,
                    // "12" for Inactive, "13" for No Data and "14" for Stop.
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("12").commit();
                Bundle bInactive = new Bundle();
                bInactive.putString("status", "INACTIVE");
                dashboardDetail.setArguments(bInactive);}

                break;
            case R.id.txtIdle:
                if(IDLE.equals("0")){
                    Snackbar.make(v , "No Data Available",Snackbar.LENGTH_LONG).show();
                }
            else {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("11").commit();

                    // pass the status to the detail fragment through Bundle
                    Bundle bIdle = new Bundle();
                    bIdle.putString("status", "IDLE");
                    dashboardDetail.setArguments(bIdle);
                }

                break;
            case R.id.txtNodata:
                if(NODATA.equals("0")){
                    Snackbar.make(v , "No Data Available", Snackbar.LENGTH_LONG).show();
                }
                else {

                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("13").commit();

                    Bundle bNodata = new Bundle();
                    bNodata.putString("status", "NODATA");
                    dashboardDetail.setArguments(bNodata);

                }

                break;
            case R.id.txtStop:
                if(STOP.equals("0")){
                    Snackbar.make(v , "No Data Available",Snackbar.LENGTH_LONG).show();
                }
            else{
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("14").commit();

                    // pass the status to the detail fragment through Bundle
                    Bundle bStop = new Bundle();
                    bStop.putString("status", "STOP");
                    dashboardDetail.setArguments(bStop);
                }


                break;
            case R.id.imgAlert:
                // Tests the alert label's displayed text, trimmed. After a load that text is
                // ALERT; before one, it is whatever the layout sets.
                if(txtDasAlert.getText().toString().trim().equals("0")){
                    Toast.makeText(getActivity(), "No Alert available.", Toast.LENGTH_LONG).show();
                }else{
                    // Network availability is checked again at click time, so the Alert activity
                    // starts only when online; otherwise the internet dialog is shown.
                    if (InternetCheck.isNetworkAvailable(getActivity())) {
                        Intent alert = new Intent(getActivity(), Alert.class);
                    startActivity(alert);
                } else {
                    InternetCheck.openInternetDialog(getActivity());
                }}
                break;
            // Same flow as the alert image, but an empty count is reported with a Snackbar instead
            // of a Toast.
            case R.id.txtDasAlert:
                if(txtDasAlert.getText().toString().trim().equals("0")){
                    Snackbar.make(v , "No Data Available",Snackbar.LENGTH_LONG).show();
                }else {
                    if (InternetCheck.isNetworkAvailable(getActivity())) {
                        Intent alert = new Intent(getActivity(), Alert.class);
                        startActivity(alert);
                    } else {
                        InternetCheck.openInternetDialog(getActivity());
                    }
                }
                break;
        }
    }

    /*Set Menu in dashboard fragment. Selecting any menu item refreshes the dashboard.*/
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the dashboard menu's items to the activity's options menu.
        inflater.inflate(R.menu.menu_dashboard, menu);
    }

    /**
     * Any menu item triggers a reload. The return value comes from the superclass, so this method
     * does not itself mark the item as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (InternetCheck.isNetworkAvailable(getActivity())) {
                // Uses the user id captured in onCreateView, not a fresh read from the helper.
                new GetDashboardDataTask().execute(userid);
            } else {
                InternetCheck.openInternetDialog(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        // Reloads every time the fragment resumes, including when returning from DashboardDetail
        // via the back stack.
        super.onResume();
        // Load the dashboard counts
        try {
            // The catch covers only exceptions thrown while checking the network and launching the
            // task, not those raised later in the task's callbacks.
            if (InternetCheck.isNetworkAvailable(getActivity())) {
                new GetDashboardDataTask().execute(helper.getUerID());
            } else {
                InternetCheck.openInternetDialog(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
