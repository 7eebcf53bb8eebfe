/*
 * Shows each vehicle's distance for this month, today and yesterday, with a search box that
 * narrows the list. onCreateView fetches the data once through kmsSummaryTask, which sends a
 * TravelKilometerSummary request for the session user. The task builds a new KmsAdapter from the
 * parsed rows. Every edit of the search box passes the trimmed lower-case text to the adapter's
 * filter and shows a no-match message when no rows are left.
 */
package com.taltator.ancistech.vts.reports;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.adapters.KmsAdapter;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.models.KmsReportItem;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KmsSummary extends Fragment implements TextWatcher{

    /**
     * Holds the rows given to each new KmsAdapter; it is cleared and refilled on every load.
     */
    ArrayList<KmsReportItem> arrayList;
    private KmsAdapter adapter;
    private ListView lvKms;
    private ProgressBar pbKms;
    private EditText edSearch;
    private TextView tvNoDataAvailable;
    private SocketConnection connection;
    private String userid;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kms_report, container, false);
        connection = new SocketConnection();
        userid = SessionHelper.getInstance(getActivity()).getUerID();
        lvKms = (ListView) rootView.findViewById(R.id.lvKms);
        edSearch = (EditText) rootView.findViewById(R.id.edSearch);
        tvNoDataAvailable = (TextView) rootView.findViewById(R.id.tvNoDataAvailable);
        pbKms = (ProgressBar) rootView.findViewById(R.id.pbKms);
        // The fragment itself is the watcher, so onTextChanged runs on every edit.
        edSearch.addTextChangedListener(this);

        arrayList=new ArrayList<KmsReportItem>();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.kmSummary);
        if (InternetCheck.isNetworkAvailable(getActivity())) {
            new kmsSummaryTask().execute();
        } else {
            InternetCheck.openInternetDialog(getActivity());
        }


        return rootView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Hides any earlier message first, so it comes back only if this filter leaves zero rows.
        tvNoDataAvailable.setVisibility(View.GONE);
        String charText = edSearch.getText().toString().trim().toLowerCase(Locale.getDefault());

        // Before the first load finishes, adapter is null; the resulting exception is caught
        // below, so typing then only hides the message.
        try {

            lvKms.smoothScrollToPosition(0);
            adapter.filter(charText);
            if (adapter.getCount() == 0) {
                tvNoDataAvailable.setVisibility(View.VISIBLE);
                // Typing " AB12 " filters on "ab12" and, with no matches, shows "No match found
                // for ab12".
                String  errorString = "No match found for " + charText;
                tvNoDataAvailable.setText(errorString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public class kmsSummaryTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Any execute arguments are ignored; the request is always
            // TravelKilometerSummary|<user id>|.
            return connection.EstablishConnection(getActivity(),   "TravelKilometerSummary"+"|"+ userid + "|");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbKms.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pbKms.setVisibility(View.INVISIBLE);

            int iVehicleId =0;
            String sName=null,sVehicleNo=null,sVehicleModel=null;
            // On a reload, the old rows and the message are cleared before the reply is read, so a
            // null or unreadable reply then leaves an empty list.
            if(adapter!=null)
            {
                tvNoDataAvailable.setVisibility(View.INVISIBLE);
                arrayList.clear();
                adapter.clear();
            }

            // Clearing the search box fires onTextChanged, so the filter runs on the emptied
            // adapter before the fresh one replaces it.
            if (edSearch.length()>0){
                edSearch.setText("");

            }
            if (result != null) {
                try {
                    JSONArray array=new JSONArray(result);
                    for (int i=0;i<array.length();i++){
                        JSONObject object=array.getJSONObject(i);

                        sName=object.getString("COMPANY");
                        // VEHICLEID must be readable as a number; otherwise JSONException ends the
                        // loop and no new adapter is built.
                        iVehicleId=object.getInt("VEHICLEID");
                        sVehicleModel=object.getString("VEHICLETYPE");
                        sVehicleNo=object.getString("VEHICLENO");
                        String sDriventMonth=object.getString("MONTHTRAVELDISTANCE");
                        String sDrivenToday=object.getString("TODAYTRAVELDISTANCE");
                        String sDrivenYeesterDay=object.getString("YESTERDAYTRAVELDISTANCE");
                        arrayList.add(new KmsReportItem(iVehicleId,sName,sVehicleModel,sVehicleNo,sDriventMonth,sDrivenToday,sDrivenYeesterDay));
                    }
                    // A fresh adapter is set on each load, so a filter from before the reload does
                    // not carry over.
                    adapter=new KmsAdapter(getActivity(),arrayList);
                    lvKms.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
