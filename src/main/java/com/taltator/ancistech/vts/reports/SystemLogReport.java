/*
 * Shows the latest logged state of one tracking device in a fragment. When the network is up, it
 * looks up the views and starts a background request for the user's device list, and the reply
 * fills the search box's suggestions. Picking a suggestion stores it in IMEI and starts a second
 * request for that device. Its JSON reply is copied into the string fields and then shown by
 * setSystemLogData. Both requests share one SocketConnection, and the reply's leading text decides
 * which of the two kinds was received.
 */
package com.taltator.ancistech.vts.reports;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemLogReport extends Fragment implements AdapterView.OnItemClickListener {
    private View rootView;
    private AutoCompleteTextView actSearch;

    /**
     * Created once per view and shared by every request task this fragment starts.
     */
    private SocketConnection connection;
    /**
     * The request last started, cancelled when the view goes so that its reply never reaches a
     * fragment that has left its activity.
     */
    private AsyncTask<String, Integer, String> task;


    /**
     * Values from the last parsed device record. onPostExecute fills them and setSystemLogData
     * reads them, so if a later parse fails they keep the previous record's values.
     */
    private String COMPANY, VEHICLE, IGNITION,POWER,SPEED,ODOMETER, DEVICEMODEL,IMEI, IMEINO, LATITUDE, LONGITUDE,DATAACTUALTIME,DATARECEIVETIME,STATUS,BRANCH,SIMNO;

    private TextView txtcompany,txtbranch,txtvehicle,txtdevicemodel,txtsimno,txtimeino,txtlatitude,txtlongitude,txtignition,txtpower,txtspeed,txtodometer,txtdataactualtime,txtdatareceivetime,txtstatus;
    private ProgressBar pb_system;
    private  ScrollView scrollView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.system_log_fragmentnew, container, false);
        connection = new SocketConnection();
        // Without a network the views are never looked up and no request starts, so the fragment
        // shows only its inflated layout.
        if(InternetCheck.isNetworkAvailable(getActivity()))
        {initializeVariable();}
        return rootView;

    }

    private void initializeVariable()
    {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.SystemLog);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        // Kept hidden until a device record arrives, so empty labels are not visible while the
        // device list loads.
        scrollView.setVisibility(View.INVISIBLE);
        txtcompany = (TextView) rootView.findViewById(R.id.txtCompany);
        txtbranch = (TextView) rootView.findViewById(R.id.txtBranch);
        txtvehicle = (TextView) rootView.findViewById(R.id.txtVehicle);
        txtdevicemodel = (TextView) rootView.findViewById(R.id.txtDeviceModel);
        txtsimno = (TextView) rootView.findViewById(R.id.txtSimno);
        txtimeino = (TextView) rootView.findViewById(R.id.txtImei);
        txtlatitude = (TextView) rootView.findViewById(R.id.txtLatitude);
        txtlongitude = (TextView) rootView.findViewById(R.id.txtLongitute);
        txtignition = (TextView) rootView.findViewById(R.id.txtIgnition);
        txtpower = (TextView) rootView.findViewById(R.id.txtPower);
        txtspeed = (TextView) rootView.findViewById(R.id.txtSpeed);
        txtodometer = (TextView) rootView.findViewById(R.id.txtOdometer);
        txtdataactualtime = (TextView) rootView.findViewById(R.id.txtDataActualTime);
        txtdatareceivetime = (TextView) rootView.findViewById(R.id.txtDataReceiveTime);
        txtstatus = (TextView) rootView.findViewById(R.id.txtStatus);

        actSearch = (AutoCompleteTextView) rootView.findViewById(R.id.autoCompleteTextView);

        pb_system = (ProgressBar) rootView.findViewById(R.id.pb_system);
        pb_system.setVisibility(View.VISIBLE);

        // The first request asks for the device list. Its reply is told apart from a device record
        // by its leading "IMEI".
        if(InternetCheck.isNetworkAvailable(getActivity()))
            task = new getSystemlogdataTask().execute("getIMEI");
        // Only a picked suggestion triggers a lookup; typing alone never does.
        actSearch.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // After a pick the box holds the chosen entry. It is stored in a field because the
        // background task reads the device key from there, not from a parameter.
        IMEI = actSearch.getText().toString();
        if(InternetCheck.isNetworkAvailable(getActivity()))
            task = new getSystemlogdataTask().execute("IMEI");
        // Hides the soft keyboard after a pick; when nothing has focus, a null window token is
        // passed.
        InputMethodManager inputManager = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ?
                        null : getActivity().getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null)
            task.cancel(true);
    }

    public void setSystemLogData()
    {
        txtcompany.setText(COMPANY);
        txtbranch.setText(": "+BRANCH);
        txtvehicle.setText(": "+VEHICLE);
        txtdevicemodel.setText(": "+DEVICEMODEL);
        txtsimno.setText(": "+SIMNO);
        txtimeino.setText(": "+IMEINO);
        txtlatitude.setText(": "+LATITUDE);
        txtlongitude.setText(": "+LONGITUDE);
        txtignition.setText(": "+IGNITION);
        txtpower.setText(": "+POWER);
        txtspeed.setText(": "+SPEED);
        txtodometer.setText(": "+ODOMETER);
        txtdataactualtime.setText(": "+DATAACTUALTIME);
        txtdatareceivetime.setText(": "+DATARECEIVETIME);
        txtstatus.setText(": "+STATUS);
        scrollView.setVisibility(View.VISIBLE);
    }
    /**
     * Runs one socket request off the main thread, and its first argument picks the request.
     * "getIMEI" builds "getIMEI|<user id>|"; any other value builds "Systemlog|<IMEI>|" from the
     * field set in onItemClick.
     */
    public class getSystemlogdataTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String token;
            String userid = SessionHelper.getInstance(getActivity()).getUerID();
            if (params[0].equals("getIMEI"))
            {
                token = params[0] + "|" + userid + "|";
            }
            else
                token = "Systemlog"+"|"+IMEI+"|";
            return connection.EstablishConnection(getActivity(), token);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb_system.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pb_system.setVisibility(View.INVISIBLE);
            // The details are shown for any reply by default; a device-list reply or an unreadable
            // record hides them again below.
            scrollView.setVisibility(View.VISIBLE);
            if(result.startsWith("IMEI"))
            {
                scrollView.setVisibility(View.INVISIBLE);
                // The leading "IMEI" piece is left out of the suggestions, so "IMEI,123,456"
                // gives "123" and "456".
                String imeino[] = result.split("\\,");
                for(int i=0; i<imeino.length; i++){
                    Log.e(""+i, imeino[i]);
                }
                ArrayAdapter<String> adp  = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_dropdown_item_1line, Arrays.asList(imeino).subList(1, imeino.length));
                // Suggestions appear after one typed character.
                actSearch.setThreshold(1);//default is 2
                actSearch.setAdapter(adp);
            }else{
                Log.e("JSON", result);
                JSONArray arr;
                try {
                    arr = new JSONArray(result);
                    // Each object overwrites the same fields, so when the reply holds several
                    // records only the last one is shown.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject object = arr.getJSONObject(i);
                        COMPANY = object.getString("Company");
                        BRANCH = object.getString("Branch");
                        VEHICLE = object.getString("Vehicle");
                        DEVICEMODEL = object.getString("Device_model");
                        SIMNO = object.getString("Simno");
                        IMEINO = object.getString("Imei");
                        LATITUDE = object.getString("Latitude");
                        LONGITUDE = object.getString("Longitude");
                        IGNITION = object.getString("Ignition");
                        POWER = object.getString("Power");
                        SPEED = object.getString("Speed");
                        ODOMETER = object.getString("Odometer");
                        DATAACTUALTIME = object.getString("Data_actual_time");
                        DATARECEIVETIME = object.getString("Data_recived_time");
                        STATUS = object.getString("Status");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Exception",e.getMessage());
                    // An error text or an incomplete record hides the details rather than showing
                    // the previous device's values.
                    scrollView.setVisibility(View.INVISIBLE);
                    return;
                }
                setSystemLogData();
            }
        }
    }
}
