/*
 * Shows the signed-in user's vehicle alerts for a chosen date range. onCreateView sets up the two
 * date buttons with date-time pickers and fills them with the start of today and the current time.
 * It then sends an AlertReport request built from the user id and the two button texts. The button
 * texts hold the range: the picker listeners write into them, and the Apply handler reads them
 * back, checks that the span is 0 to 7 days and sends the request again. GetAlertData makes the
 * socket call off the main thread and appends each returned JSON row to the list adapter.
 */
package com.taltator.ancistech.vts.reports;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.adapters.AlertDetailAdapter;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.slideDatePicker.SlideDateTimeListener;
import com.taltator.ancistech.vts.slideDatePicker.SlideDateTimePicker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertReport extends Fragment implements View.OnClickListener {
    private ListView lv;
    private ProgressBar pb_alertReport;
    private Button btnFromDate, btnToDate;
    private SlideDateTimeListener fromDateListner, toDateListner;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Only the picker listeners write these; every request reads the button texts, so these values
     * are never sent.
     */
    private String mToDate = "", mFromDate = "";
    private SessionHelper helper;
    private TextView txtNoData;
    private AlertDetailAdapter adapter;
    private SocketConnection connection;

    private View rootView;

    /**
     * Hold the row being parsed in onPostExecute; each JSON object overwrites them before they go
     * to the adapter.
     */
    private String VehicleNo, AlertDateTime, IgnitionType, Location, Category_id;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.alert_report_fragment, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.AlertReport);
        helper = new SessionHelper(getActivity());
        connection = new SocketConnection();
        // Must run before the buttons are given text, because this is where btnFromDate and
        // btnToDate are looked up.
        initializeVariable();

        mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        // Digits in a SimpleDateFormat pattern are copied as they stand, so this prints today's
        // date with a fixed time of 00:00:00, the start of the day.
        SimpleDateFormat mFromSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy 00:00:00", Locale.getDefault());

        btnFromDate.setText(mFromSimpleDateFormat.format(new Date()));
        // The default range runs from the start of today to the moment the view is created.
        btnToDate.setText(mSimpleDateFormat.format(new Date()));

        // Both listeners format the picked date with the same pattern that onClick and the Apply
        // handler parse, so the button text stays in dd-MM-yyyy HH:mm:ss form.
        toDateListner = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                mToDate = mSimpleDateFormat.format(date);
                btnToDate.setText(mToDate);
            }
        };

        fromDateListner = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                mFromDate = mSimpleDateFormat.format(date);
                btnFromDate.setText(mFromDate);
            }
        };


        btnFromDate.setOnClickListener(this);
        btnToDate.setOnClickListener(this);

        // Any exception while building or starting the request is only printed, and the view is
        // still returned.
        try {
            if (InternetCheck.isNetworkAvailable(getActivity()) == true) {

                // The request is AlertReport|<user id>|<from>|<to>| with a trailing pipe, and both
                // dates are sent exactly as the buttons show them.
                String token = "AlertReport" + "|" + helper.getUerID() + "|" + btnFromDate.getText().toString() + "|" + btnToDate.getText().toString() + "|";
                new GetAlertData().execute(token);
            } else
                InternetCheck.openInternetDialog(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * The date buttons are always looked up, as onCreateView fills them; the other views and the
     * Apply handler are set up only when a network is available.
     */
    private void initializeVariable() {

        btnFromDate = (Button) rootView.findViewById(R.id.btnFromDate);
        btnToDate = (Button) rootView.findViewById(R.id.btnToDate);
        if (InternetCheck.isNetworkAvailable(getActivity()) == true) {

            pb_alertReport = (ProgressBar) rootView.findViewById(R.id.pb_alertReport);
            lv = (ListView) rootView.findViewById(R.id.alertListview);


            adapter = new AlertDetailAdapter(getActivity());


            txtNoData = (TextView) rootView.findViewById(R.id.txtNodata);
            txtNoData.setVisibility(View.INVISIBLE);

            pb_alertReport.setVisibility(View.VISIBLE);
            lv.setAdapter(adapter);

            Button btnApply = (Button) rootView.findViewById(R.id.btnApply);
            btnApply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the part before the space is used, and splitting dd-MM-yyyy on '-'
                    // gives day, month and year in that order.
                    String fDate = btnFromDate.getText().toString();
                    String tDate = btnToDate.getText().toString();


                    int day = Integer.parseInt(fDate.split(" ")[0].split("-")[0]);
                    int month = Integer.parseInt(fDate.split(" ")[0].split("-")[1]);
                    int year = Integer.parseInt(fDate.split(" ")[0].split("-")[2]);

                    Calendar fromdate = Calendar.getInstance();
                    // todate is cloned before either date is set, so both keep the same current
                    // time of day and only the calendar dates differ. The millisecond gap is
                    // therefore a whole number of days.
                    Calendar todate = (Calendar) fromdate.clone();

                    // Calendar months are zero-based
                    fromdate.set(year, month - 1, day);

                    day = Integer.parseInt(tDate.split(" ")[0].split("-")[0]);
                    month = Integer.parseInt(tDate.split(" ")[0].split("-")[1]);
                    year = Integer.parseInt(tDate.split(" ")[0].split("-")[2]);

                    todate.set(year, month - 1, day);

                    long frommilis = fromdate.getTimeInMillis();
                    long tomilis = todate.getTimeInMillis();

                    // Integer division by the milliseconds in a day turns the gap into days. From
                    // the 1st to the 8th of a month gives 7 and is accepted; from the 1st to the
                    // 9th gives 8 and is refused. The times shown on the buttons play no part in
                    // this check.
                    long diff = (tomilis - frommilis) / (1000 * 60 * 60 * 24);
                    if (diff < 0) {
                        Toast.makeText(getActivity(),
                                "To Date : Must be greater than From Date", Toast.LENGTH_LONG)
                                .show();
                        return;
                    } else if (diff > 7) {
                        Toast.makeText(getActivity(),
                                "Date difference not allow more than 7 day", Toast.LENGTH_LONG)
                                .show();
                        return;
                    }


                    // When the network is gone, nothing is sent and no dialog is shown, unlike at
                    // start-up.
                    if (InternetCheck.isNetworkAvailable(getActivity()) == true) {

                        try {
                            // The old rows are dropped because onPostExecute only appends. The
                            // second clear after execute still runs before any new rows arrive,
                            // since onPostExecute runs on the main thread after this handler
                            // returns.
                            if (adapter != null) {
                                adapter.clear();
                            }

                            String token = "AlertReport" + "|" + helper.getUerID() + "|" + btnFromDate.getText().toString() + "|" + btnToDate.getText().toString() + "|";

                            new GetAlertData().execute(token);
                            if (adapter != null) {
                                adapter.clear();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnFromDate:
                // If the button text can't be parsed, the picker opens at the current moment
                // instead.
                Date inputDate = new Date();

                String strFromDate = btnFromDate.getText().toString();

                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                try {
                    inputDate = dateFormat.parse(strFromDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The picker opens at the date now on the button and can't go past the current
                // moment; the chosen value comes back through fromDateListner.
                new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                        .setListener(fromDateListner)
                        .setInitialDate(inputDate)
                        .setMaxDate(new Date())
                        .setTheme(1)
                        .setIs24HourTime(true)
                        .setMaxDate(new Date())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
                break;
            case R.id.btnToDate:
                Date inputDateTO = new Date();

                String strToDate = btnToDate.getText().toString();

                DateFormat dateFormatTo = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                try {
                    inputDateTO = dateFormatTo.parse(strToDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Same as the from picker, but the result goes to toDateListner and the to button.
                new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                        .setListener(toDateListner)
                        .setInitialDate(inputDateTO)
                        .setMaxDate(new Date())
                        .setTheme(1)
                        .setIs24HourTime(true)
                        .setMaxDate(new Date())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
                break;
        }

    }


    /**
     * Each instance sends the token passed to execute over SocketConnection in the background and
     * handles the raw string reply on the main thread.
     */
    public class GetAlertData extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            // Only the first argument is used.
            return connection.EstablishConnection(getActivity(), strings[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_alertReport.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The progress bar is hidden whatever the outcome, and a null reply leaves the list
            // and the no-data text as they were.
            pb_alertReport.setVisibility(View.INVISIBLE);

            try {
                if (result != null) {

                    // The server marks an empty range with the literal NODATA rather than an empty
                    // array.
                    if (result.equals("NODATA")) {
                        txtNoData.setVisibility(View.VISIBLE);
                    } else {
                        if (txtNoData.getVisibility() == View.VISIBLE) {
                            txtNoData.setVisibility(View.INVISIBLE);
                        }

                        // Any other reply must be a JSON array of objects with VEHICLENO,
                        // ALERTDATE, ALERT, LOCATION and CATEGORY. getString throws on a missing
                        // key, which ends the loop in the outer catch and keeps the rows already
                        // added.
                        JSONArray array = new JSONArray(result);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);

                            VehicleNo = object.getString("VEHICLENO");
                            AlertDateTime = object.getString("ALERTDATE");
                            IgnitionType = object.getString("ALERT");
                            Location = object.getString("LOCATION");
                            Category_id = object.getString("CATEGORY");

                            try {
                                // A failure adding one row is printed and skipped, so the other
                                // rows still load.
                                adapter.addData(VehicleNo, AlertDateTime, IgnitionType, Location, Category_id);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
