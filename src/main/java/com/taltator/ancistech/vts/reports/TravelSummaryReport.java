/*
 * Shows a per-vehicle travel summary for a date range and lets the user narrow it by company and
 * group through a slide-out filter panel. Every server call is a pipe-delimited token sent through
 * SocketConnection on an AsyncTask, and each reply is parsed as a JSON array. Companies load when
 * the panel first opens, groups load for the checked companies, and the Apply buttons rebuild the
 * report token from the date buttons and the checked ids. The date buttons' text is the single
 * source of the range: the pickers write to it, validation reads it, and every token and detail
 * screen copies it.
 */
package com.taltator.ancistech.vts.reports;

import android.app.ProgressDialog;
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
import android.widget.AbsListView;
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
import com.taltator.ancistech.vts.adapters.TravelSummaryAdapter;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.models.TravelSummaryItem;
import com.taltator.ancistech.vts.slideDatePicker.SlideDateTimeListener;
import com.taltator.ancistech.vts.slideDatePicker.SlideDateTimePicker;
import com.taltator.ancistech.vts.widgets.MyProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment acting as its own click, list-item and search-text listener, so each handler below
 * switches on the id of the view that fired.
 */
public class TravelSummaryReport extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {
    private Button btnFromDate;
    private Button btnToDate;
    private ListView lvTravel;
    private ListView lvGroup;
	private ListView lvCompany;
    private ProgressBar pb_travelSummary;
    private EditText edSearch;
    /**
     * Full date-time pattern used for the To button, for both picker results and for parsing
     * button text back into a Date.
     */
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * The zeros are literal text rather than pattern letters, so this always prints today's date
     * followed by midnight, giving the default From value.
     */
    private SimpleDateFormat mFromSimpleDateFormat;
    private SocketConnection connection;
    private ArrayList<TravelSummaryItem> arrayListTSI;
    private TravelSummaryAdapter adapter;
    /**
     * Written only by the picker listeners; every request reads the button text instead.
     */
    private String mTodate = "", mFromDate = "";
    private TextView txtNoDataAvalable;
    private ProgressDialog pd;
    private ArrayAdapter<String> adapterFilter;
    /**
     * Index-aligned with alCompanyName and with the rows of lvCompany, including the leading All
     * row at index 0, so a checked row position maps straight to its id; alGroupId pairs with
     * alGroupName and lvGroup in the same way.
     */
    private ArrayList<String> alCompanyId;
    private ArrayList<String> alGroupId;
    private ArrayList<String> alCompanyName;
    private ArrayList<String> alGroupName;
    private ViewGroup filterPanel;
    private RelativeLayout travelReportMain;
	/**
	 * Start offset for the pre-Honeycomb slide animation in moveLayout.
	 */
	private float lastTranslate = 0.0f;
    private View rootView;
    private String spuserId;
	private SlideDateTimeListener toDateListner,fromDateListner;

    /**
     * Inflates the layout, wires every listener, seeds the range from today at midnight until now,
     * and starts the first unfiltered report request, or opens the connectivity dialog when there
     * is no network.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.travel_summary_fragment, container, false);
		connection = new SocketConnection();
        pd = new MyProgressDialog(getActivity());
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.TravelSummary);
        travelReportMain = (RelativeLayout) rootView.findViewById(R.id.travelReportMain);
        filterPanel = (ViewGroup) rootView.findViewById(R.id.filterPanel);
        setHasOptionsMenu(true);
        // The four filter lists must exist before any task can clear or fill them.
        TravelSummaryReport.this.alCompanyName = new ArrayList<>();
        TravelSummaryReport.this.alCompanyId = new ArrayList<>();
        TravelSummaryReport.this.alGroupId = new ArrayList<>();
        TravelSummaryReport.this.alGroupName = new ArrayList<>();
        initializeVariable();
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

        spuserId = SessionHelper.getInstance(getActivity()).getUerID();
        setHasOptionsMenu(true);
        mSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        // Both formats must be set before the button text is set below, because validation and the
        // pickers parse that text back.
        mFromSimpleDateFormat = new SimpleDateFormat("dd-MM-yyyy 00:00:00", Locale.getDefault());
	    btnFromDate.setText(mFromSimpleDateFormat.format(new Date()));
        btnToDate.setText(mSimpleDateFormat.format(new Date()));
        // Each picker result is formatted with the full pattern and written to its button, which
        // is what later tokens read.
        toDateListner = new SlideDateTimeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                mTodate = mSimpleDateFormat.format(date);
                btnToDate.setText(mTodate);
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
        lvTravel.setOnItemClickListener(this);
        arrayListTSI = new ArrayList<>();
        // Unfiltered request shape: TravelSummary|userId|from|to| with the dates exactly as shown
        // on the buttons.
        String token =
                "TravelSummary" + "|" +
                        spuserId + "|" +
                        btnFromDate.getText().toString() + "|" +
                        btnToDate.getText().toString() + "|";
        if (InternetCheck.isNetworkAvailable(getActivity())) {
            new GetTravelDataTask().execute(token);
        } else {
            InternetCheck.openInternetDialog(getActivity());
        }
        return rootView;
    }

    /**
     * Looks up the search box, date buttons, progress bar and report list; the progress bar is
     * shown here and hidden again only when a report request finishes.
     */
    private void initializeVariable() {
        txtNoDataAvalable = (TextView) rootView.findViewById(R.id.txtNoDataAvalable);
        edSearch = (EditText) rootView.findViewById(R.id.edSearch);
	    btnFromDate = (Button) rootView.findViewById(R.id.btnFromDate);
        btnToDate = (Button) rootView.findViewById(R.id.btnToDate);
	    pb_travelSummary = (ProgressBar) rootView.findViewById(R.id.pb_travelSummary);
        lvTravel = (ListView) rootView.findViewById(R.id.travelList);
        pb_travelSummary.setVisibility(View.VISIBLE);
        Button btnApply = (Button) rootView.findViewById(R.id.btnApply);
        edSearch.addTextChangedListener(this);
        btnApply.setOnClickListener(this);
    }

    /**
     * Checks that the range in the date buttons runs forward and spans at most 7 days; on failure
     * it resets both buttons to today at midnight and now and returns false, so callers must skip
     * their request.
     */
    public boolean DateTimeValidationCheck() {
	    String fDate = btnFromDate.getText().toString();
        String tDate = btnToDate.getText().toString();
        // Only the dd-MM-yyyy part before the space is read, so the times on the buttons never
        // affect the result.
        int day = Integer.parseInt(fDate.split(" ")[0].split("-")[0]);
        int month = Integer.parseInt(fDate.split(" ")[0].split("-")[1]);
        int year = Integer.parseInt(fDate.split(" ")[0].split("-")[2]);
        Calendar fromdate = Calendar.getInstance();
        Calendar todate = (Calendar) fromdate.clone();
        // Calendar months are zero-based
        fromdate.set(year, month - 1, day);
        day = Integer.parseInt(tDate.split(" ")[0].split("-")[0]);
        month = Integer.parseInt(tDate.split(" ")[0].split("-")[1]);
        year = Integer.parseInt(tDate.split(" ")[0].split("-")[2]);
        // Both calendars keep the current time of day and change only the date, so their
        // difference is a whole number of days.
        todate.set(year, month - 1, day);
        long frommilis = fromdate.getTimeInMillis();
        long tomilis = todate.getTimeInMillis();
        // Milliseconds divided by one day, truncated: From on day 1 and To on day 9 gives 8, which
        // fails the check below, while To on day 8 gives 7 and passes.
        long diff =(tomilis-frommilis)/(24 * 60 * 60 * 1000);
	    if(diff < 0)
        {
	        Toast.makeText(getActivity(),"To Date : Must be greater than From Date",Toast.LENGTH_LONG).show();
	        btnFromDate.setText(mFromSimpleDateFormat.format(new Date()));
	        btnToDate.setText(mSimpleDateFormat.format(new Date()));
            return false;
        }
        if(diff > 7)
        {
	        btnFromDate.setText(mFromSimpleDateFormat.format(new Date()));
	        btnToDate.setText(mSimpleDateFormat.format(new Date()));
            Toast.makeText(getActivity(),"Date difference not allowed more than 7 day", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }



	/**
	 * Handles the date pickers, both Apply buttons, and the two buttons that open the company and
	 * group lists.
	 */
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
	        case R.id.btnFromDate:
		        String dtStart = btnFromDate.getText().toString();
		        // On a parse failure date stays null and is passed to the picker as its initial
		        // date.
		        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
		        Date date = null;
		        try {
			        date = format.parse(dtStart);
		        } catch (ParseException e) {
			        e.printStackTrace();
		        }
		        // The picker cannot go past the present; its choice returns through
		        // fromDateListner.
		        new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
				        .setListener(fromDateListner)
				        .setInitialDate(date)
				        .setMaxDate(new Date())
				        .setTheme(1)
				        .setIs24HourTime(true)
				        .setIndicatorColor(Color.parseColor("#1B9FCF"))
				        .build()
				        .show();

		        break;

            case R.id.btnToDate:
                String dtTo = btnToDate.getText().toString();
                SimpleDateFormat formatTo = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date dateTo = null;
                try {
                    dateTo = formatTo.parse(dtTo);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                new SlideDateTimePicker.Builder(getActivity().getSupportFragmentManager())
                        .setListener(toDateListner)
                        .setInitialDate(dateTo)
                        .setMaxDate(new Date())
                        .setTheme(1)
                        .setIs24HourTime(true)
                        .setIndicatorColor(Color.parseColor("#1B9FCF"))
                        .build()
                        .show();
                break;

            // Runs the unfiltered report for the current range once it passes validation.
            case R.id.btnApply:
                if (DateTimeValidationCheck()) {
                    String token = "TravelSummary" + "|" +
                            spuserId + "|" +
	                        btnFromDate.getText().toString() + "|" +
                            btnToDate.getText().toString() + "|";
                    new GetTravelDataTask().execute(token);
                    // The task is asynchronous, so this clearing happens before its reply and the
                    // list stays empty until onPostExecute rebuilds the adapter.
                    if(adapter != null) {
                        arrayListTSI.clear();
                        adapter.clear();
                    }
                }
                break;

            // Toggles the company list open or closed.
            case R.id.btnCompany:
                if(lvCompany.getVisibility() == View.VISIBLE)
                    lvCompany.setVisibility(View.GONE);
                else
                    lvCompany.setVisibility(View.VISIBLE);
                break;
            // Joins the ids of all checked company rows with commas; for example All plus rows
            // with ids 5 and 9 gives "0,5,9".
            case R.id.btnGroup:
                lvCompany.setVisibility(View.GONE);
                String COMPANYID=null;
                for(int i=0;lvCompany.getAdapter() != null && i<lvCompany.getAdapter().getCount();i++) {
                    if(lvCompany.isItemChecked(i))
                    {
                        if(COMPANYID==null)
                            COMPANYID=alCompanyId.get(i);
                        else
                            COMPANYID=COMPANYID+","+alCompanyId.get(i);
                    }
                }
                // With no company checked, no group request is sent and the company list is
                // reopened so the user can pick.
                if (COMPANYID != null)
                    new GetGroupTask().execute(COMPANYID);
                else{
                    Toast.makeText(getActivity(), "Please select Company.", Toast.LENGTH_SHORT).show();
	                lvCompany.setVisibility(View.VISIBLE);
                    lvGroup.setVisibility(View.INVISIBLE);
                }
                break;
            // alGroupId is non-empty only after a group reply listed real groups, so this choice
            // decides whether a group filter is possible at all.
            case R.id.btnFilterApply:
                if(alGroupId.size() != 0)
                {
                    String GROUPID=null;
                    for(int i=0;i<lvGroup.getAdapter().getCount();i++) {
                        if(lvGroup.isItemChecked(i))
                        {
                            if(GROUPID==null)
                                GROUPID=alGroupId.get(i);
                            else
                                GROUPID=GROUPID+","+alGroupId.get(i);
                        }
                    }

                    // Company ids are collected again because the request below needs both the
                    // company and the group slots.
                    COMPANYID = null;
                    for(int i=0;i<lvCompany.getAdapter().getCount();i++) {
                        if(lvCompany.isItemChecked(i))
                        {
                            if(COMPANYID==null)
                                COMPANYID=alCompanyId.get(i);
                            else
                                COMPANYID=COMPANYID+","+alCompanyId.get(i);
                        }
                    }

                    // Filtered request shape:
                    // TravelSummaryFilter|userId|from|to|companyIds|groupIds|.
                    if (GROUPID != null) {
                        Log.e("TokenFilter : ", "TravelSummaryFilter" + "|" +
                                spuserId + "|" +
                                btnFromDate.getText().toString() + "|" +
                                btnToDate.getText().toString() + "|" +
                                COMPANYID + "|" +
                                GROUPID + "|");
                        if (DateTimeValidationCheck()) {
                            new GetTravelDataTask().execute("TravelSummaryFilter" + "|" +
                                    spuserId + "|" +
                                    btnFromDate.getText().toString() + "|" +
                                    btnToDate.getText().toString() + "|" +
                                    COMPANYID + "|" +
                                    GROUPID + "|");
                            closeFilter();
                        }
                    }
                    else {
                        // Groups were loaded but none checked, so the unfiltered report is
                        // requested for a valid range and the panel closed.
                        String token =
                                "TravelSummary" + "|" +
                                        spuserId + "|" +
                                        btnFromDate.getText().toString() + "|" +
                                        btnToDate.getText().toString() + "|";
                        if (DateTimeValidationCheck()) {
                            new GetTravelDataTask().execute(token);
                            closeFilter();
                        }
                    }
                }
                else
                {
                    // No group list is loaded, so the filter can use companies only.
                    COMPANYID = null;
                    if(lvCompany.getAdapter() != null){
                        for(int i=0;i<lvCompany.getAdapter().getCount();i++) {
                            if(lvCompany.isItemChecked(i))
                            {
                                if(COMPANYID==null)
                                    COMPANYID=alCompanyId.get(i);
                                else
                                    COMPANYID=COMPANYID+","+alCompanyId.get(i);
                            }
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Please Select Company.", Toast.LENGTH_SHORT).show();
                    }
                    // The group slot carries "0", the same id as the All row, when filtering by
                    // company alone.
                    if (COMPANYID != null) {
                        if (DateTimeValidationCheck()) {
                            new GetTravelDataTask().execute("TravelSummaryFilter" + "|" +
                                    spuserId + "|" +
                                    btnFromDate.getText().toString() + "|" +
                                    btnToDate.getText().toString() + "|" +
                                    COMPANYID + "|" +
                                    "0" + "|");
                            closeFilter();
                        }
                    }
                    else {
                        String token =
                                "TravelSummary" + "|" +
                                        spuserId + "|" +
                                        btnFromDate.getText().toString() + "|" +
                                        btnToDate.getText().toString() + "|";
                        if (DateTimeValidationCheck()) {
                            new GetTravelDataTask().execute(token);
                            closeFilter();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Empties the shown rows, hides the filter panel and slides the main layout back to its
     * resting position.
     */
    private void closeFilter() {
        arrayListTSI.clear();
        if(adapter != null)
            adapter.notifyDataSetChanged();
        filterPanel.setVisibility(View.INVISIBLE);
        moveLayout(0);
    }

    /**
     * Keeps the All row at position 0 consistent with the others and starts report details from
     * the travel list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvCompany:

                // ListView has already toggled the clicked row before this runs, so unchecking All
                // clears every row and checking All checks every row.
                if (position == 0 && lvCompany.isItemChecked(0) == false) {
                    for (int i = 0; i < lvCompany.getAdapter().getCount(); i++) {
                        lvCompany.setItemChecked(i, false);
                    }
                }else if(position == 0){
                    for (int i = 0; i < lvCompany.getAdapter().getCount(); i++) {
                        lvCompany.setItemChecked(i, true);
                    }
                }else{
                    // Picking any single row removes the All tick.
                    lvCompany.setItemChecked(0,false);
                }
                // A new company choice makes the loaded groups stale, so they are hidden and
                // dropped and Apply falls back to the company-only branch until groups are fetched
                // again.
                if(lvGroup.getVisibility() == View.VISIBLE){
                    lvGroup.setVisibility(View.GONE);
                    alGroupId.clear();
                    alGroupName.clear();
                }
                break;
            case R.id.lvGroup:

                if (position == 0 && lvGroup.isItemChecked(0) == false) {
                    for (int i = 0; i < lvGroup.getAdapter().getCount(); i++) {
                        lvGroup.setItemChecked(i, false);
                    }
                }else if(position == 0){
                    for (int i = 0; i < lvGroup.getAdapter().getCount(); i++) {
                        lvGroup.setItemChecked(i, true);
                    }
                }else{
                    lvGroup.setItemChecked(0,false);
                }

                break;
            case R.id.travelList:
                // Opens the detail screen only for a valid range; it receives the same dates plus
                // the tapped vehicle's id and number.
                if (DateTimeValidationCheck()) {
                    if (InternetCheck.isNetworkAvailable(getActivity())) {
                        try {
                            // Reads from the adapter, so the position matches the filtered rows
                            // currently shown rather than the full list.
                            TravelSummaryItem model = (TravelSummaryItem) adapter.getItem(position);
                            Intent tDetail = new Intent(getActivity(), TravelDetail.class);
	                        tDetail.putExtra("fromdate", btnFromDate.getText().toString());
                            tDetail.putExtra("todate", btnToDate.getText().toString());
                            tDetail.putExtra("vehicle_id", model.getVehicleId());
                            tDetail.putExtra("vehicleNo", model.getVehicle());
                            startActivity(tDetail);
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
     * Filters the loaded rows by the lowercased search text and shows a no-match message when none
     * remain.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        txtNoDataAvalable.setVisibility(View.GONE);
        String text = edSearch.getText().toString().toLowerCase(Locale.getDefault());
        lvTravel.smoothScrollToPosition(0);
        // Before the first reply adapter is null, and the resulting exception is caught here so
        // typing cannot crash the screen.
        try {
            adapter.filter(text);
            if (adapter.getCount() == 0) {
                txtNoDataAvalable.setText("No match found for " + text);
                txtNoDataAvalable.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty query always hides the message, even when the list itself is empty.
        if (edSearch.getText().toString().equals("")) {

            txtNoDataAvalable.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * The action bar gets the filter item from the menu_livetracking resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_livetracking, menu);
    }

    /**
     * The filter item toggles the panel and slides the main layout aside to make room for it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter:
                if(filterPanel.getVisibility() == View.INVISIBLE){
                    filterPanel.setVisibility(View.VISIBLE);
                    // Negative offset moves the main layout left by the full panel width.
                    moveLayout(-filterPanel.getWidth());
                    // Companies are fetched only once; a non-empty id list means an earlier reply
                    // already filled it.
                    if(alCompanyId.size() == 0)
                        new GetCompanyDataTask().execute();
                }else{
                    filterPanel.setVisibility(View.INVISIBLE);
                    moveLayout(0);
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Shifts the main layout horizontally: newer platforms set translationX directly, while older
     * ones run a zero-length animation that holds its end position.
     */
    public void moveLayout(float moveFactor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            travelReportMain.setTranslationX(moveFactor);
        } else {
            // Starts from lastTranslate so the old-style animation begins where the layout
            // currently sits.
            TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
            anim.setDuration(0);
            anim.setFillAfter(true);
            travelReportMain.startAnimation(anim);
            lastTranslate = moveFactor;
        }
        lastTranslate = 0.0f;
    }
    /**
     * Clearing the search on return fires onTextChanged with empty text, so the full list shows
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (edSearch.getText() != null) {
                edSearch.setText("");
                edSearch.clearFocus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a report token and replaces the whole list with the reply; both unfiltered and
     * filtered tokens go through this task.
     */
    public class GetTravelDataTask extends AsyncTask<String, String, String> {
        String response = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_travelSummary.setVisibility(View.VISIBLE);
        }

        /**
         * The token is passed to the server unchanged on the background thread.
         */
        @Override
        protected String doInBackground(String... params) {
            String token;
            if(params[0].contains("filter"))
                 token = params[0];
            else
                 token = params[0];
            return connection.EstablishConnection(getActivity(),token);
        }

        /**
         * Runs on the UI thread: removes old rows, resets the search, then builds a fresh adapter
         * from the JSON array.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Clearing both the backing list and the adapter keeps them in step before the new
            // rows are added.
            if (arrayListTSI.size() > 0) {
                arrayListTSI.clear();
                adapter.clear();
            }
            // A leftover query would hide rows of the new result, so it is cleared first.
            if (edSearch.getText().length() > 0) {
                edSearch.setText("");
                edSearch.clearFocus();
                txtNoDataAvalable.setVisibility(View.INVISIBLE);
            }

            pb_travelSummary.setVisibility(View.INVISIBLE);
            // A null reply leaves the list empty with the progress bar hidden; a JSON error stops
            // the loop and shows nothing.
            if (result != null) {
                try {
                    lvTravel.setClickable(true);
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String company = object.getString("COMPANY");
                        String Vehicle = object.getString("VEHICLE_NUMBER");
                        String Distance = object.getString("RUNNINGDISTANCE");
                        String Running = object.getString("RUNNINGTIME");
                        String Idle = object.getString("IDLETIME");
                        String Stop = object.getString("STOPTIME");
                        String Inactive = object.getString("INACTIVETIME");
                        String Avg = object.getString("AVGSPEED");
                        String Max = object.getString("MAXSPEED");
                        String Alert = object.getString("ALERT");
                        // Each element must hold every key read here, with VEHICLE_ID as an
                        // integer, or the JSONException leaves the list empty.
                        int vehicle_id = object.getInt("VEHICLE_ID");
                        String Vehicle_type = object.getString("VEHICLETYPE");
                        TravelSummaryItem temp = new TravelSummaryItem(vehicle_id, company, Vehicle, Distance,
                                Running, Idle, Stop, Inactive, Avg, Max, Alert,Vehicle_type);
                        arrayListTSI.add(temp);
                    }
                    // A new adapter is created for each reply, replacing the one search and item
                    // clicks use.
                    adapter = new TravelSummaryAdapter(getActivity(), arrayListTSI);
                    lvTravel.setAdapter(adapter);
                    // A report that arrives while the panel is open also closes it.
                    if(filterPanel.getVisibility() == View.VISIBLE) {
                        filterPanel.setVisibility(View.INVISIBLE);
                        moveLayout(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Fetches the companies available to the user and fills the multiple-choice company list,
     * showing the blocking progress dialog meanwhile.
     */
    public class GetCompanyDataTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Company request shape: getCompany|userId|.
            String token = "getCompany" + "|" + spuserId + "|";
            return connection.EstablishConnection(getActivity(), token);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        /**
         * Rebuilds both company lists from COMPANYID and COMPANYNAME entries, with All first.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("company", result);
            pd.dismiss();
            try {
                JSONArray array = new JSONArray(result);
                alCompanyName.clear();
                alCompanyId.clear();
                // All is inserted with id "0" at index 0, which is why onItemClick treats position
                // 0 as select-all.
                alCompanyId.add("0");
                alCompanyName.add("All");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String companyID = object.getString("COMPANYID");
                    String companyName = object.getString("COMPANYNAME");
                    alCompanyName.add(companyName);
                    alCompanyId.add(companyID);
                }
                adapterFilter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, alCompanyName);
                // Multiple choice mode is what lets isItemChecked report each row independently
                // when ids are collected in onClick.
                lvCompany.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                lvCompany.setAdapter(adapterFilter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Fetches the groups of the checked companies and shows them as a multiple-choice list under
     * an All row.
     */
    public class GetGroupTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Here the comma-joined company ids come before the user id:
            // getGroup|companyIds|userId|.
            String token = "getGroup" + "|" + params[0] + "|" + spuserId + "|";
            return connection.EstablishConnection(getActivity(), token);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("company", result);
            pd.dismiss();
            try {
                JSONArray array = new JSONArray(result);
                alGroupId.clear();
                alGroupName.clear();
                alGroupId.add("0");
                alGroupName.add("All");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String GROUPID = object.getString("GROUPID");
                    String GROUPNAME = object.getString("GROUPNAME");
                    // Any entry with GROUPID "0" ends parsing, empties both group lists and leaves
                    // the group list hidden, so Apply then uses the company-only branch.
                    if(GROUPID.equals("0")){
                        Toast.makeText(getActivity(),"No group available",Toast.LENGTH_SHORT).show();
                        alGroupId.clear();
                        alGroupName.clear();
                        return ;
                    }
                    else {
                        alGroupName.add(GROUPNAME);
                        alGroupId.add(GROUPID);
                    }
                }
                // The list is shown only after a full reply; adapterFilter is reused here, so it
                // now points at the group adapter.
                lvGroup.setVisibility(View.VISIBLE);
                adapterFilter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, android.R.id.text1, alGroupName);
                lvGroup.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                lvGroup.setAdapter(adapterFilter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
