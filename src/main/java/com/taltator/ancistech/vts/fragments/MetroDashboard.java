/*
 * Shows per-status vehicle counts on a dashboard and opens the detail list for a tapped status.
 * The counts are fetched in onResume through a socket request run by the inner task, so they
 * refresh whenever the screen becomes visible again. Each tile click reads the count that task
 * last wrote, and if it is empty or "0" a snackbar appears instead of navigation. Otherwise a
 * DashboardDetail fragment replaces this one, carrying the status string it uses to build its own
 * request.
 */
package com.taltator.ancistech.vts.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class MetroDashboard extends Fragment implements View.OnClickListener {

    private ProgressBar pbDashboard;
    private TextView tvRunning, tvStop, tvTotal, tvIdle, tvInactive, tvNoData;

    private SocketConnection connection;

    /**
     * Taken from the host activity in onCreateView and reused by every tile click for the replace
     * transactions.
     */
    private FragmentManager fragmentManager;

    public MetroDashboard() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mView = inflater.inflate(R.layout.matro_dashaboard, container, false);
        connection = new SocketConnection();

        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.Dashboard);
            }
        }

        fragmentManager = getActivity().getSupportFragmentManager();

        tvTotal = (TextView) mView.findViewById(R.id.tvTotal);
        pbDashboard = (ProgressBar) mView.findViewById(R.id.pbDashboard);
        tvRunning = (TextView) mView.findViewById(R.id.tvRunning);
        tvInactive = (TextView) mView.findViewById(R.id.tvInactive);
        tvStop = (TextView) mView.findViewById(R.id.tvStop);
        tvIdle = (TextView) mView.findViewById(R.id.tvIdle);
        tvNoData = (TextView) mView.findViewById(R.id.tvNoData);

        mView.findViewById(R.id.vgTotal).setOnClickListener(this);
        mView.findViewById(R.id.vgRunning).setOnClickListener(this);
        mView.findViewById(R.id.vgStop).setOnClickListener(this);
        mView.findViewById(R.id.vgInactive).setOnClickListener(this);
        mView.findViewById(R.id.vgIdle).setOnClickListener(this);
        mView.findViewById(R.id.vgNoData).setOnClickListener(this);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Offline, the count labels keep whatever text they already had and the spinner is not
        // shown.
        if (InternetCheck.isNetworkAvailable(getActivity())) {
            new getDashboardDataTask().execute();
        }
    }

    @Override
    public void onClick(View v) {

        // A new detail fragment is built on each click, even for the no-data tile that never
        // navigates.
        DashboardDetail dashboardDetail = new DashboardDetail();
        switch (v.getId()) {

            case R.id.vgTotal:

                // The arguments are attached right after the transaction is queued. This works
                // because commit runs later on the main thread, so the detail fragment reads them
                // in onCreateView.
                fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("11").commit();
                Bundle b = new Bundle();
                b.putString("status", "TOTAL");
                dashboardDetail.setArguments(b);
                break;

            case R.id.vgRunning:

                // The check uses the label text set by the last fetch. Before any fetch completes
                // the text is the layout default, so the result depends on that value.
                if (tvRunning.getText().toString().equals("") || tvRunning.getText().toString().equals("0")) {
                    Snackbar.make(v, "No Data Available", Snackbar.LENGTH_LONG).show();
                } else {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("11").commit();
                    Bundle brunning = new Bundle();
                    brunning.putString("status", "RUNNING");
                    dashboardDetail.setArguments(brunning);
                }
                break;

            case R.id.vgStop:

                if (tvStop.getText().toString().equals("") || tvStop.getText().toString().equals("0")) {
                    Snackbar.make(v, "No data available.", Snackbar.LENGTH_LONG).show();
                } else {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("14").commit();
                    Bundle bStop = new Bundle();
                    bStop.putString("status", "STOP");
                    dashboardDetail.setArguments(bStop);
                }
                break;

            case R.id.vgIdle:

                if (tvIdle.getText().toString().equals("") || tvIdle.getText().toString().equals("0")) {
                    Snackbar.make(v, "No Data Available", Snackbar.LENGTH_LONG).show();
                } else {

                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("11").commit();
                    Bundle bIdle = new Bundle();
                    bIdle.putString("status", "IDLE");
                    dashboardDetail.setArguments(bIdle);
                }

                break;

            case R.id.vgInactive:

                if (tvInactive.getText().toString().equals("") || tvInactive.getText().toString().equals("0")) {
                    Snackbar.make(v, "No Data Available", Snackbar.LENGTH_LONG).show();
                } else {
                    fragmentManager.beginTransaction().replace(R.id.frame_container, dashboardDetail).addToBackStack("12").commit();
                    Bundle bInactive = new Bundle();
                    bInactive.putString("status", "INACTIVE");
                    dashboardDetail.setArguments(bInactive);

                }
                break;

            case R.id.vgNoData:

                // The no-data tile never opens the detail list; it only shows a snackbar.
                Snackbar.make(v, "NODATA", Snackbar.LENGTH_LONG).show();
                break;
        }

    }

    class getDashboardDataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            // With user id "42" the request token is "Dashboard|42|".
            String token = "Dashboard|" + SessionHelper.getInstance(getActivity()).getUerID() + "|";

            return connection.EstablishConnection(getActivity(), token);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            pbDashboard.setVisibility(View.INVISIBLE);

            if (s != null) {

                // The first and last characters are dropped before parsing, so a reply wrapped in
                // one outer pair, such as "[{...}]", parses as the object "{...}". A reply shorter
                // than two characters throws here.
                String result = s.substring(1, s.length() - 1);

                try {

                    JSONObject object = new JSONObject(result);

                    // A missing key throws JSONException, so labels set before it keep the new
                    // values and the ones after keep the old values.
                    tvTotal.setText(object.getString("totalvehicle"));
                    tvRunning.setText(object.getString("runningvehicle"));
                    tvStop.setText(object.getString("stopvehicle"));
                    tvIdle.setText(object.getString("idlevehicle"));
                    tvInactive.setText(object.getString("inactivevehicle"));
                    tvNoData.setText(object.getString("nodatavehicle"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbDashboard.setVisibility(View.VISIBLE);
        }
    }
}
