/*
 * Shows a stoppage summary report: a list of vehicles with distance, running, idle, stop and
 * inactive times for a chosen date range, fetched from a server over a socket. When the view is
 * created, both date buttons get today's values and a first request is sent; later requests come
 * from the Apply button or from a slide-in filter panel that narrows the report to chosen
 * companies and groups. Each request is a pipe-separated token passed to SocketConnection on a
 * background task, and the JSON array in the reply is rebuilt into StopReportItem rows. The date
 * buttons' text is the shared state: tokens, validation and the detail screen all read it back
 * from them. Company and group choices live in parallel name and id lists whose row 0 is always an
 * "All" entry with id "0".
 */
package com.taltator.ancistech.vts.reports;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.adapters.StopReportAdapter;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.models.StopReportItem;
import com.taltator.ancistech.vts.slideDatePicker.SlideDateTimeListener;
import com.taltator.ancistech.vts.slideDatePicker.SlideDateTimePicker;
import com.taltator.ancistech.vts.widgets.MyProgressDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoppageSummaryReport extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {


    /**
     * The from and to buttons double as the store of the chosen range; their text is parsed back
     * as "dd-MM-yyyy HH:mm:ss" wherever the dates are needed.
     */
    private Button btnFromDate, btnToDate, btnApply;
    private SlideDateTimeListener fromDateListner, toDateListner;
    /**
     * mSimpleDateFormat prints the full current time, while mFromSimpleDateFormat has the literal
     * digits "00:00:00" in its pattern, so the default from date is today at midnight.
     */
    private SimpleDateFormat mSimpleDateFormat, mFromSimpleDateFormat;
    private View rootView;
    private ListView lvCompany, lvGroup;
    private RelativeLayout relativeStoppageMain;
    private EditText edSearch;
    private MyProgressDialog progressDialog;
    /**
     * Parallel lists: index i of the name list is the row shown in lvCompany and index i of the id
     * list is the id sent to the server for that row.
     */
    private ArrayList<String> alCompanyName, alCompanyId;
    private ArrayList<String> alGroupName, alGroupId;
    private TextView txtNoDataAvalable;
    private ViewGroup filterPanel;
    private String spuserId;
    private ArrayAdapter<String> adapterFilter;

    /**
     * Last X offset applied by the animation path of moveLayout; it is reset to 0 after each call.
     */
    private float lastTranslate = 0.0f;

    /**
     * Backing list of the report rows; the adapter is built on this same list, so clearing it
     * empties what the list view shows once the adapter is told.
     */
    private ArrayList<StopReportItem> arrayListSR;

    private SocketConnection connection;

    private ListView lv_Stopreportlist;

    /**
     * Scratch fields, overwritten for each JSON row while a reply is parsed and then copied into a
     * StopReportItem.
     */
    private String Company, Vehicle, Distance, Running, Idle, Stop, Avg, Max, Alert, TotalStop, INACTIVETIME, Vehicle_type;

    private int Vehicle_id;
    private Boolean isNew = true;

    private ProgressBar pb_stopReport;

    /**
     * Set by the date pickers; the requests read the button text rather than these fields.
     */
    private String mTodate = "", mFromDate = "";

    private StopReportAdapter adapter;


    /**
     * Builds the screen and, only when a network is available, wires the views, fills both dates
     * with today and sends the first unfiltered request. Without a network the inflated layout is
     * returned with no listeners or data, and the other handlers are never attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.stop_report_fragment, container, false);
        connection = new SocketConnection();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.StoppageSummary);

        if (InternetCheck.isNetworkAvailable(getActivity())) {

            initializeVariable();
            // From shows today at 00:00:00 and To shows the current time, so the first report
            // covers today so far.
            btnFromDate.setText(mFromSimpleDateFormat.format(new Date()));
            btnToDate.setText(mSimpleDateFormat.format(new Date()));

            // Each picker writes the chosen date back to its own button using the full time
            // format, so a picked from time is kept as chosen rather than rounded to midnight.
            toDateListner = new SlideDateTimeListener() {
                @Override
                public void onDateTimeSet(Date date) {
                    mTodate = mSimpleDateFormat.format(date).toString();
                    btnToDate.setText(mTodate);
                }
            };

            fromDateListner = new SlideDateTimeListener() {
                @Override
                public void onDateTimeSet(Date date) {
                    mFromDate = mSimpleDateFormat.format(date).toString();
                    btnFromDate.setText(mFromDate);
                }
            };

            btnFromDate.setOnClickListener(this);
            btnToDate.setOnClickListener(this);

            // Token layout for the plain report: "StoppageSummary|<user id>|<from>|<to>|", with
            // each field ending in a pipe.
            String token = "StoppageSummary|" + spuserId + "|" + btnFromDate.getText().toString() + "|"
                    + btnToDate.getText().toString() + "|";
            if (InternetCheck.isNetworkAvailable(getActivity())) {
                new GetStopSummaryTask().execute(token);
            }
        }
        return rootView;
    }

    /**
     * Must run before anything reads the date formats, lists or views, since all of them are
     * created here; onCreateView calls it first.
     */
    private void initializeVariable() {

        SessionHelper sessionHelper = new SessionHelper(getActivity());
        spuserId = sessionHelper.getUerID();

        progressDialog = new MyProgressDialog(getActivity());

        // Lets this fragment add the filter item to the action bar through onCreateOptionsMenu.
        setHasOptionsMenu(true);

        alCompanyId = new ArrayList<>();
        alCompanyName = new ArrayList<>();

        alGroupId = new ArrayList<>();
        alGroupName = new ArrayList<>();


        Button btnCompany = (Button) rootView.findViewById(R.id.btnCompany);
        Button btnGroup = (Button) rootView.findViewById(R.id.btnGroup);
        Button btnFilterApply = (Button) rootView.findViewById(R.id.btnFilterApply);

        lvCompany = (ListView) rootView.findViewById(R.id.lvCompany);
        lvGroup = (ListView) rootView.findViewById(R.id.lvGroup);

        lvCompany.setOnItemClickListener(this);
        lvGroup.setOnItemClickListener(this);
        btnCompany.setOnClickListener(this);
        btnGroup.setOnClickListener(this);
        btnFilterApply.setOnClickListener(this);

        filterPanel = (ViewGroup) rootView.findViewById(R.id.filterPanel);
        relativeStoppageMain = (RelativeLayout) rootView.findViewById(R.id.relativeStoppageMain);
        edSearch = (EditText) rootView.findViewById(R.id.edSearch);

        arrayListSR = new ArrayList<>();
        txtNoDataAvalable = (TextView) rootView.findViewById(R.id.txtNoDataAvalable);
        btnFromDate = (Button) rootView.findViewById(R.id.btnFromDate);
        btnToDate = (Button) rootView.findViewById(R.id.btnToDate);

        // Both formats use the device locale, and the parsing in onClick and
        // DateTimeValidationCheck expects this same day-month-year layout.
        mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        mFromSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy 00:00:00", Locale.getDefault());

        pb_stopReport = (ProgressBar) rootView.findViewById(R.id.pb_stopReport);
        // The spinner starts visible because a request is sent as soon as the view is created.
        pb_stopReport.setVisibility(View.VISIBLE);

        lv_Stopreportlist = (ListView) rootView.findViewById(R.id.lv_Stopreportlist);

        btnApply = (Button) rootView.findViewById(R.id.btnApply);

        edSearch.addTextChangedListener(this);
        btnApply.setOnClickListener(this);
        lv_Stopreportlist.setOnItemClickListener(this);
    }

    /**
     * Routes clicks from the date buttons, Apply, and the filter panel's Company, Group and Apply
     * buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnFromDate:

                // If the button text fails to parse, the exception is only printed and the picker
                // opens at the current date instead.
                Date inputDate = new Date();
                String strFromDate = btnFromDate.getText().toString();
                DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                try {
                    // Parsing the String
                    inputDate = dateFormat.parse(strFromDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The picker cannot go past the present moment, and its result comes back through
                // fromDateListner.
                new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                        .setListener(fromDateListner)
                        .setInitialDate(inputDate)
                        .setTheme(1)
                        .setIs24HourTime(true)
                        .setMaxDate(new Date())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
                break;
            case R.id.btnToDate:


                // Same flow as the from button, but the result goes to toDateListner and the To
                // button.
                Date inputDateTO = new Date();
                String strToDate = btnToDate.getText().toString();

                DateFormat dateFormatTo = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                try {
                    // Parsing the String
                    inputDateTO = dateFormatTo.parse(strToDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                        .setListener(toDateListner)
                        .setInitialDate(inputDateTO)
                        .setTheme(1)
                        .setIs24HourTime(true)
                        .setMaxDate(new Date())
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();

                break;
            case R.id.btnApply:
                // The request goes out only if the range passes the order and seven-day checks; on
                // failure the check has already reset both dates and shown a toast.
                if (DateTimeValidationCheck()) {

                    String token = "StoppageSummary|" + spuserId + "|" + btnFromDate.getText().toString() + "|"
                            + btnToDate.getText().toString() + "|";
                    new GetStopSummaryTask().execute(token);
                    // This clear runs at once, before the task's reply is delivered on the UI
                    // thread, so the old rows disappear while the new ones load.
                    if (adapter != null) {
                        arrayListSR.clear();
                        adapter.clear();
                    }
                }
                break;
            case R.id.btnCompany:
                // Companies are fetched only the first time, while the id list is still empty; the
                // button then toggles the list open or closed.
                if (alCompanyId.size() == 0) {
                    new getCompanyDataTask().execute();
                }
                if (lvCompany.getVisibility() == View.VISIBLE) {
                    lvCompany.setVisibility(View.GONE);
                } else {
                    lvCompany.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btnGroup:
                lvCompany.setVisibility(View.GONE);
                // Joins the ids of every checked company with commas; with rows 0 and 2 checked
                // the result is "0,<id of row 2>", and "0" is the "All" entry.
                String COMPANYID = null;
                for (int i = 0; lvCompany.getAdapter() != null && i < lvCompany.getAdapter().getCount(); i++) {
                    if (lvCompany.isItemChecked(i)) {
                        if (COMPANYID == null) {
                            COMPANYID = alCompanyId.get(i);
                        } else {
                            COMPANYID = COMPANYID + "," + alCompanyId.get(i);
                        }
                    }
                }
                if (COMPANYID != null) {
                    // Groups are requested only for the checked companies; GetGroupTask shows
                    // lvGroup when the reply has groups.
                    new GetGroupTask().execute(COMPANYID);

                } else {
                    Toast.makeText(getActivity(), "Please select Company.", Toast.LENGTH_SHORT).show();
                    lvCompany.setVisibility(View.VISIBLE);
                    // With no company checked, the company list is shown again so a choice can be
                    // made.
                    lvGroup.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.btnFilterApply:
                // Three outcomes: groups loaded and checked gives a filter by company and group;
                // groups loaded but none checked gives the plain report; no groups loaded falls
                // back to a company-only filter.
                String GROUPID = null;
                if (alGroupId.size() != 0) {

                    for (int i = 0; i < lvGroup.getAdapter().getCount(); i++) {
                        if (lvGroup.isItemChecked(i)) {
                            if (GROUPID == null) {
                                GROUPID = alGroupId.get(i);
                            } else {
                                GROUPID = GROUPID + "," + alGroupId.get(i);
                            }
                        }
                    }
                    COMPANYID = null;
                    for (int i = 0; i < lvCompany.getAdapter().getCount(); i++) {
                        if (lvCompany.isItemChecked(i)) {
                            if (COMPANYID == null) {
                                COMPANYID = alCompanyId.get(i);
                            } else {
                                COMPANYID = COMPANYID + "," + alCompanyId.get(i);
                            }
                        }
                    }
                    if (GROUPID != null) {
                        // Filter token layout: "StoppageSummaryFilter|<user>|<from>|<to>|<company
                        // ids>|<group ids>|", with the id fields comma-joined.
                        Log.e("TokenFilter : ", "StoppageSummaryFilter|" + spuserId + "|" + btnFromDate.getText().toString() + "|"
                                + btnToDate.getText().toString() + "|" + COMPANYID + "|" + GROUPID + "|");

                        if (DateTimeValidationCheck()) {

                            new GetStopSummaryTask().execute("StoppageSummaryFilter|" + spuserId + "|"
                                    + btnFromDate.getText().toString() + "|" + btnToDate.getText().toString() + "|"
                                    + COMPANYID + "|" + GROUPID + "|");
                            closeFilter();
                        }


                    } else {

                        // No group is checked, so the company choice is dropped and the unfiltered
                        // report is requested for a valid range.
                        String token = "StoppageSummary|" + spuserId + "|" + btnFromDate.getText().toString() + "|"
                                + btnToDate.getText().toString() + "|";
                        if (DateTimeValidationCheck()) {
                            new GetStopSummaryTask().execute(token);
                            closeFilter();
                        }
                    }
                } else {

                    // alGroupId is empty here either because groups were never loaded, because the
                    // server answered with a "0" group, or because a company click cleared it.
                    COMPANYID = null;
                    if (lvCompany.getAdapter() != null) {
                        for (int i = 0; i < lvCompany.getAdapter().getCount(); i++) {
                            if (lvCompany.isItemChecked(i)) {
                                if (COMPANYID == null) {
                                    COMPANYID = alCompanyId.get(i);
                                } else {
                                    COMPANYID = COMPANYID + "," + alCompanyId.get(i);
                                }
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please Select Company.", Toast.LENGTH_SHORT).show();
                    }
                    if (COMPANYID != null) {


                        if (DateTimeValidationCheck()) {

                            // The group field is "0", the same id used by the "All" row, so every
                            // group of the chosen companies is asked for.
                            new GetStopSummaryTask().execute("StoppageSummaryFilter|" + spuserId + "|"
                                    + btnFromDate.getText().toString() + "|" + btnToDate.getText().toString() + "|"
                                    + COMPANYID + "|0|");

                            closeFilter();
                        }

                    } else {

                        // Nothing is checked, so the plain report is requested for the current
                        // dates once they pass the check.
                        String token = "StoppageSummary|" + spuserId + "|" + btnFromDate.getText().toString() + "|"
                                + btnToDate.getText().toString() + "|";
                        if (DateTimeValidationCheck()) {
                            new GetStopSummaryTask().execute(token);
                            closeFilter();
                        }
                    }
                }
                break;
        }

    }
    /**
     * Empties the visible report before the next reply arrives, hides the filter panel and slides
     * the main layout back to its resting place.
     */
    private void closeFilter() {
        arrayListSR.clear();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        filterPanel.setVisibility(View.INVISIBLE);
        moveLayout(0);
    }

    /**
     * Compares only the calendar dates of the two buttons, taking the "dd-MM-yyyy" part before the
     * space and ignoring the time. Example: from on day 10 and to on day 18 of the same month
     * gives a difference of 8 days and is refused, day 10 to day 17 gives 7 and passes, and to
     * before from gives a negative value and is refused.
     */
    private boolean DateTimeValidationCheck() {

        String fDate = btnFromDate.getText().toString();
        String tDate = btnToDate.getText().toString();

        int day = Integer.parseInt(fDate.split(" ")[0].split("-")[0]);
        int month = Integer.parseInt(fDate.split(" ")[0].split("-")[1]);
        int year = Integer.parseInt(fDate.split(" ")[0].split("-")[2]);

        // Both instances keep the current time of day and only the date fields are replaced, so
        // the millisecond gap between them is a whole number of days and the integer division
        // below yields that count.
        Calendar fromdate = Calendar.getInstance();
        Calendar todate = (Calendar) fromdate.clone();

        fromdate.set(year, month - 1, day);

        day = Integer.parseInt(tDate.split(" ")[0].split("-")[0]);
        month = Integer.parseInt(tDate.split(" ")[0].split("-")[1]);
        year = Integer.parseInt(tDate.split(" ")[0].split("-")[2]);

        todate.set(year, month - 1, day);

        long frommilis = fromdate.getTimeInMillis();
        long tomilis = todate.getTimeInMillis();

        long diff = (tomilis - frommilis) / (1000 * 60 * 60 * 24);
        if (diff < 0) {
            // A refused range puts both buttons back to the defaults: today at midnight to now.
            btnFromDate.setText(mFromSimpleDateFormat.format(new Date()));
            btnToDate.setText(mSimpleDateFormat.format(new Date()));
            Toast.makeText(getActivity(), "To Date : Must be greater than From Date", Toast.LENGTH_LONG).show();
            return false;
        } else if (diff > 7) {
            btnFromDate.setText(mFromSimpleDateFormat.format(new Date()));
            btnToDate.setText(mSimpleDateFormat.format(new Date()));
            Toast.makeText(getActivity(), "Date difference not allowed more than 7 day", Toast.LENGTH_LONG).show();
            return false;
        } else {
            return true;
        }

    }

    /**
     * In both filter lists row 0 is "All": checking it checks every row, unchecking it clears
     * every row, and checking any other row unchecks "All" so it never stays checked beside a
     * partial choice.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        switch (parent.getId()) {
            case R.id.lvGroup:
                if (position == 0 && !lvGroup.isItemChecked(0)) {
                    for (int i = 0; i < lvGroup.getAdapter().getCount(); i++) {
                        lvGroup.setItemChecked(i, false);
                    }
                } else if (position == 0) {
                    for (int i = 0; i < lvGroup.getAdapter().getCount(); i++) {
                        lvGroup.setItemChecked(i, true);
                    }
                } else {
                    lvGroup.setItemChecked(0, false);
                }


                break;

            case R.id.lvCompany:

                if (position == 0 && !lvCompany.isItemChecked(0)) {
                    for (int i = 0; i < lvCompany.getAdapter().getCount(); i++) {
                        lvCompany.setItemChecked(i, false);
                    }
                } else if (position == 0) {
                    for (int i = 0; i < lvCompany.getAdapter().getCount(); i++) {
                        lvCompany.setItemChecked(i, true);
                    }
                } else {
                    lvCompany.setItemChecked(0, false);
                }
                // Changing the company choice makes any loaded groups stale, so the group list is
                // hidden and its data cleared; the filter Apply then uses the company-only path
                // until groups are fetched again.
                if (lvGroup.getVisibility() == View.VISIBLE) {
                    lvGroup.setVisibility(View.GONE);
                    alGroupId.clear();
                    alGroupName.clear();
                }
                break;

            case R.id.lv_Stopreportlist:
                // Tapping a report row opens the stop detail screen, but only for a date range
                // that still passes validation, since the detail reuses the button dates.
                if (DateTimeValidationCheck()) {

                    if (InternetCheck.isNetworkAvailable(getActivity())) {
                        try {

                            // The row is taken from the adapter, not from arrayListSR, so the
                            // position matches the filtered list shown after a search.
                            StopReportItem model = (StopReportItem) adapter.getItem(position);
                            Intent i = new Intent(getActivity(), StopDetail.class);
                            i.putExtra("fromdate", btnFromDate.getText().toString());
                            i.putExtra("todate", btnToDate.getText().toString());
                            i.putExtra("vehicle_id", model.getVehicleID());
                            i.putExtra("vehicle", model.getVehicle());
                            startActivity(i);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        InternetCheck.openInternetDialog(getActivity());
                    }
                }
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Filters the report as the user types, matching on the lower-cased search text.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        txtNoDataAvalable.setVisibility(View.GONE);
        try {
            lv_Stopreportlist.smoothScrollToPosition(0);
            String text = edSearch.getText().toString().toLowerCase(Locale.getDefault());
            adapter.filter(text);
            // The message text is set on every keystroke even when rows match; onPostExecute later
            // treats any text in it as a sign that a search was done and resets the search box.
            if (adapter.getCount() == 0)
                txtNoDataAvalable.setVisibility(View.VISIBLE);
            txtNoDataAvalable.setText("No match found for " + text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sends one report token over the shared socket connection and, back on the UI thread,
     * replaces the report rows with the parsed reply.
     */
    public class GetStopSummaryTask extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {
            String token;
            // Both branches pass the token unchanged, so plain and filtered requests are sent the
            // same way.
            if (params[0].contains("filter")) {
                token = params[0];

            } else {
                token = params[0];
            }
            return connection.EstablishConnection(getActivity(), token);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_stopReport.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null reply only hides the spinner and leaves the current rows in place.
            pb_stopReport.setVisibility(View.INVISIBLE);
            Log.e("JSON Result", "" + result);

            if (result != null) {

                try {
                    // A new result makes the old search meaningless, so the search box is emptied
                    // and the no-match message hidden.
                    if (txtNoDataAvalable.getText().length() > 0) {
                        edSearch.setText("");
                        edSearch.clearFocus();
                        txtNoDataAvalable.setVisibility(View.INVISIBLE);
                    }
                    if (adapter != null) {
                        arrayListSR.clear();
                        adapter.clear();
                    }

                    // The reply must be a JSON array of objects with every key read below; a
                    // missing key or non-integer VEHICLE_ID throws, parsing stops there and the
                    // rows already added stay in arrayListSR.
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);

                        Company = object.getString("COMPANY");
                        Vehicle = object.getString("VEHICLE_NUMBER");
                        Distance = object.getString("RUNNINGDISTANCE");
                        Running = object.getString("RUNNINGTIME");
                        Idle = object.getString("IDLETIME");
                        Stop = object.getString("STOPTIME");
                        Avg = object.getString("AVGSPEED");
                        Max = object.getString("MAXSPEED");
                        Alert = object.getString("ALERT");
                        TotalStop = object.getString("TOTALSTOP");
                        Vehicle_id = object.getInt("VEHICLE_ID");
                        INACTIVETIME = object.getString("INACTIVETIME");
                        Vehicle_type = object.getString("VEHICLETYPE");

                        StopReportItem temp = new StopReportItem(Vehicle_id, Company, Vehicle, Distance, Running, Idle, Stop, Avg, Max, Alert, TotalStop, INACTIVETIME, Vehicle_type);

                        arrayListSR.add(temp);
                    }

                    // A new adapter is created for each reply, on the same arrayListSR that was
                    // cleared and refilled above.
                    adapter = new StopReportAdapter(getActivity(), arrayListSR);
                    lv_Stopreportlist.setAdapter(adapter);
                    // Closes the filter panel if it is still open once filtered data has arrived.
                    if(filterPanel.getVisibility()== View.VISIBLE){
                        filterPanel.setVisibility(View.INVISIBLE);
                        moveLayout(0);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    /**
     * Loads the companies the user may see and fills lvCompany as a multiple-choice list, with
     * "All" (id "0") always first.
     */
    public class getCompanyDataTask extends AsyncTask<String, Integer, String> {
        String response;

        @Override
        protected String doInBackground(String... params) {
            // Uses its own SocketConnection instance rather than the fragment's shared one.
            SocketConnection connection = new SocketConnection();

            // Company token layout: "getCompany|<user id>|".
            String token = "getCompany|" + spuserId + "|";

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
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("company", result);
            progressDialog.dismiss();
            try {

                JSONObject object1;

                JSONArray array = new JSONArray(result);
                alCompanyName.clear();
                alCompanyId.clear();
                alCompanyId.add("0");
                alCompanyName.add("All");
                for (int i = 0; i < array.length(); i++) {
                    object1 = array.getJSONObject(i);
                    String companyID = object1.getString("COMPANYID");
                    String companyName = object1.getString("COMPANYNAME");

                    alCompanyName.add(companyName);
                    alCompanyId.add(companyID);
                }

                adapterFilter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_list_item_multiple_choice, alCompanyName);
                // In multiple choice mode isItemChecked reports each row independently.
                lvCompany.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                lvCompany.setAdapter(adapterFilter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the groups for the comma-joined company ids it is given and shows them in lvGroup,
     * with "All" (id "0") first.
     */
    public class GetGroupTask extends AsyncTask<String, Integer, String> {
        String response;

        @Override
        protected String doInBackground(String... params) {

            // Group token layout: "getGroup|<company ids>|<user id>|".
            String token = "getGroup|" + params[0] + "|" + spuserId + "|";
            return connection.EstablishConnection(getActivity(), token);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("company", result);
            progressDialog.dismiss();
            try {

                JSONArray array = new JSONArray(result);
                alGroupId.clear();
                alGroupName.clear();
                alGroupId.add("0");
                alGroupName.add("All");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object1 = array.getJSONObject(i);
                    String GROUPID = object1.getString("GROUPID");
                    String GROUPNAME = object1.getString("GROUPNAME");
                    // A row with GROUPID "0" is the reply's way of saying there are no groups:
                    // both lists are emptied and lvGroup is not shown, so the filter Apply takes
                    // the company-only path.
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
                adapterFilter = new ArrayAdapter<String>(getActivity(),
                        android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, alGroupName);
                // Multiple choice, like the company list, so several groups can be checked at
                // once.
                lvGroup.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                lvGroup.setAdapter(adapterFilter);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_livetracking, menu);
    }

    /**
     * The filter item toggles the side panel: opening it shifts the main layout left by the
     * panel's width and loads companies the first time, closing it shifts the layout back to 0.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.filter:
                if (filterPanel.getVisibility() == View.INVISIBLE) {
                    filterPanel.setVisibility(View.VISIBLE);
                    moveLayout(-filterPanel.getWidth());
                    if (alCompanyId.size() == 0) {
                        new getCompanyDataTask().execute();
                    }
                } else {
                    filterPanel.setVisibility(View.INVISIBLE);
                    moveLayout(0);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

//--------------<<  Method For  slide out Filter Panel >>--------------------//

    public void moveLayout(float moveFactor) {

        // From API 11 the layout is moved with a translation property; older versions use a
        // zero-length animation that holds its end position through fill-after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            relativeStoppageMain.setTranslationX(moveFactor);
        else {
            TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
            anim.setDuration(0);
            anim.setFillAfter(true);
            relativeStoppageMain.startAnimation(anim);
            lastTranslate = moveFactor;
        }
        // Runs on both paths, so the next animation always starts from 0 whatever offset was
        // applied last.
        lastTranslate = 0.0f;

    }


}
