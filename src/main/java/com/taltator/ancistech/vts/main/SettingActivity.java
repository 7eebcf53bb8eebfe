/*
 * Runs the settings screen, where the user can change the password, deactivate the device, choose
 * a start-up screen, toggle alert sound, vibration and notifications, and choose which ports to
 * show. onCreate reads the session values once and builds the reusable dialogs. Row clicks,
 * switches, the show-password checkbox and the start-up radio group all report back to this
 * activity's listener methods, which dispatch on the view id. Password change, port-list download
 * and deactivation each send a pipe-separated token through SocketConnection on an AsyncTask, and
 * the two tasks that show progress share one ProgressDialog. Preferences go to SessionHelper, and
 * port choices go to MyDatabase through the PortSettingAdapter.
 */
package com.taltator.ancistech.vts.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.adapters.PortSettingAdapter;
import com.taltator.ancistech.vts.database.MyDatabase;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.models.PortSettingModel;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener,View.OnFocusChangeListener,RadioGroup.OnCheckedChangeListener {

    /**
     * swDeactivate sits on the screen itself, while the other three are found inside the alert
     * dialog built in onCreate.
     */
    private SwitchCompat swDeactivate,swSound,swVibrate,swNotification;
    private EditText edOldPass,edNewPass,edReNewPass;
    /**
     * Built once and shown again on every click, so its fields keep their text between openings
     * until the tvChangePass click clears them.
     */
    Dialog dlChangePass;
    private SessionHelper helper;
    /**
     * Copied from SessionHelper once in onCreate, so the tokens sent later use these values even
     * if the session changes meanwhile.
     */
    private String userid,userName,GcmKey,IMEI_NO;
    /**
     * Shared by ChangePasswordTask and GetPortListTask, which show it in onPreExecute and dismiss
     * it in onPostExecute.
     */
    private ProgressDialog pDialog;
    private SocketConnection connection;
    /**
     * dAlert is built once, but dStartUp and dialogSetting are created fresh on each click of
     * their rows.
     */
    private Dialog dAlert,dStartUp,dialogSetting;
    private MyDatabase db;
    /**
     * One adapter serves every port dialog for the life of the activity and is filled from the
     * database each time.
     */
    private PortSettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        connection=new SocketConnection();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null){
            ActionBar  ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.Setting);
        }

        adapter=new PortSettingAdapter(this);
        db=new MyDatabase(this);
        helper=new SessionHelper(this);
        userid=helper.getUerID();
        userName=helper.getUserName();
        GcmKey=helper.getGCMregID();
        IMEI_NO=helper.getIMEI();
        pDialog=new ProgressDialog(this);
        // The deactivation row is hidden when the package name contains this substring; INVISIBLE
        // keeps its space in the layout.
        if (getPackageName().contains("indiantrucker")){
            findViewById(R.id.viewDeactivate).setVisibility(View.INVISIBLE);
            findViewById(R.id.tvDeactivation).setVisibility(View.INVISIBLE);
        }

        swDeactivate= (SwitchCompat) findViewById(R.id.swDeactivate);
        ViewGroup tvChangePass= (ViewGroup) findViewById(R.id.tvChangePass);
        swDeactivate.setOnCheckedChangeListener(this);
        tvChangePass.setOnClickListener(this);

        ViewGroup tvStartUp= (ViewGroup) findViewById(R.id.tvStartUp);
        tvStartUp.setOnClickListener(this);

        ViewGroup tvPort= (ViewGroup) findViewById(R.id.tvPort);
        tvPort.setOnClickListener(this);

        // requestWindowFeature must be called before setContentView, which is why this dialog's
        // content view is set further down.
        dlChangePass=new Dialog(this);
        dlChangePass.requestWindowFeature(Window.FEATURE_NO_TITLE);


        ViewGroup tvAlert= (ViewGroup) findViewById(R.id.tvAlert);
        tvAlert.setOnClickListener(this);
        dAlert=new Dialog(this);
        dAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dAlert.setContentView(R.layout.dialog_alert);
        swSound= (SwitchCompat) dAlert.findViewById(R.id.swSound);
        swVibrate= (SwitchCompat) dAlert.findViewById(R.id.swVibrate);
        swNotification= (SwitchCompat) dAlert.findViewById(R.id.swNotification);
        // The stored states are restored before the listeners are attached, so restoring stores nothing.
        setNotificationSwitchState();
        swSound.setOnCheckedChangeListener(this);
        swVibrate.setOnCheckedChangeListener(this);
        swNotification.setOnCheckedChangeListener(this);

        // The width is set to MATCH_PARENT, and copying the current attributes first keeps all the
        // other window settings unchanged.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window windowChangePass = dlChangePass.getWindow();
        lp.copyFrom(windowChangePass.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowChangePass.setAttributes(lp);
        dlChangePass.setContentView(R.layout.dialog_change_password);
        edOldPass= (EditText) dlChangePass.findViewById(R.id.txtOldPass);
        edNewPass= (EditText) dlChangePass.findViewById(R.id.txtNewPass);
        edReNewPass= (EditText) dlChangePass.findViewById(R.id.reyTypeNewPass);
        Button btnSave= (Button) dlChangePass.findViewById(R.id.btnSavePass);
        Button btnCanPass= (Button) dlChangePass.findViewById(R.id.btnCanPass);
        AppCompatCheckBox chShowPassword= (AppCompatCheckBox) dlChangePass.findViewById(R.id.chShowPassword);
        chShowPassword.setOnCheckedChangeListener(this);
        btnSave.setOnClickListener(this);
        btnCanPass.setOnClickListener(this);
        edOldPass.setOnFocusChangeListener(this);
    }

    /**
     * Every menu item, including the up arrow, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()){

            // Only switching on asks for confirmation. The No button switches it back off, which
            // calls this method again with false and does nothing.
            case R.id.swDeactivate:
                if (isChecked){
                    DialogDeactivation();
                }
                break;

            // Switching notifications off also unchecks and disables sound and vibrate. Their
            // listeners are already attached, so those setChecked calls come back here and store
            // false for each. Switching on re-enables both and stores true for both.
            case R.id.swNotification:
                if (isChecked){
                    swSound.setEnabled(true);swVibrate.setEnabled(true);swSound.setChecked(true);swVibrate.setChecked(true);
                    helper.notificationSwitchState(true);
                }else{
                    swSound.setEnabled(false);swVibrate.setEnabled(false);swSound.setChecked(false);swVibrate.setChecked(false);
                    helper.notificationSwitchState(false);
                }
                break;

            case R.id.swVibrate:
                if (isChecked){
                    helper.setVibrate(true);
                }else{
                    helper.setVibrate(false);
                }
                break;

            case R.id.swSound:
                if (isChecked){
                    helper.setSound(true);
                }else{
                    helper.setSound(false);
                }
                break;

                case R.id.chShowPassword:
                    if (!isChecked) {
                        // IF NOT SELECTED, HIDE PASSWORD AT ONCE
                        edOldPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        edNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        edReNewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        // IF SELECTED, SHOW PASSWORD AS PLAIN TEXT
                        edOldPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        edNewPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        edReNewPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            // The dialog is reused, so any text left from a previous attempt is wiped before it
            // opens again.
            case R.id.tvChangePass:
                if (edOldPass.length()>0||edReNewPass.length()>0||edNewPass.length()>0) {
                    edOldPass.setCursorVisible(true);
                    edOldPass.setText("");edNewPass.setText("");edReNewPass.setText("");
                }
                dlChangePass.show();
                break;

            case R.id.tvStartUp:
                // checkedRadioButton runs before the listener is attached, so pre-selecting the
                // saved choice neither stores a value nor dismisses the dialog.
                dStartUp=new Dialog(this);
                dStartUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dStartUp.setContentView(R.layout.dialog_start_up);
                checkedRadioButton();
                RadioGroup rgStartUp= (RadioGroup) dStartUp.findViewById(R.id.rgStartUp);
                rgStartUp.setOnCheckedChangeListener(this);
                dStartUp.show();

                break;

            case R.id.tvAlert:
                dAlert.show();
                break;

            case R.id.tvPort:
                dialogSetting=new Dialog(this);
                dialogSetting.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSetting.setContentView(R.layout.dialog_setting);
                ListView lvSetting= (ListView) dialogSetting.findViewById(R.id.lvSetting);
                lvSetting.setAdapter(adapter);
                Button btnSaveSetting= (Button) dialogSetting.findViewById(R.id.btnSaveSetting);
                Button btnCancelSetting= (Button) dialogSetting.findViewById(R.id.btnCancelSetting);
                btnSaveSetting.setOnClickListener(this);
                btnCancelSetting.setOnClickListener(this);

                // Whether the vts.db file exists decides where the ports come from. Without the
                // file, they are fetched from the server and GetPortListTask shows the dialog once
                // the rows are inserted. With the file, the rows are read locally and the dialog
                // opens at once.
                File database = getDatabasePath("vts.db");
                if (!database.exists()){
                    new GetPortListTask().execute("getPortList|"+userid+"|");
                    Log.i("Database", "Not Found");
                }else{
                    ArrayList<PortSettingModel> pm=db.getPortInformation();
                    adapter.addData(pm);
                    dialogSetting.show();
                }

                break;

            // The checks run in order, and the first failure shows a toast and stops. The old
            // password is compared trimmed against the stored one. Each new field must then be
            // non-empty, untrimmed, and the trimmed values must match. For example, "abc " and
            // "abc" pass, and "abc" is sent.
            case R.id.btnSavePass:
                String oldPass=helper.getUerPassword();
                if (!oldPass.equals(edOldPass.getText().toString().trim())){
                    Toast.makeText(getApplicationContext(), "Old password does'n match.!", Toast.LENGTH_SHORT).show();
                }else if (edNewPass.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), " Please enter new password.", Toast.LENGTH_SHORT).show();
                }else if (edReNewPass.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(), " Please Retype new password.", Toast.LENGTH_SHORT).show();
                }else if (!edNewPass.getText().toString().trim().equals(edReNewPass.getText().toString().trim())){
                    Toast.makeText(getApplicationContext(), " Retype password does'n match.!", Toast.LENGTH_SHORT).show();
                }else {
                    new ChangePasswordTask().execute(edReNewPass.getText().toString().trim());
                }
                break;

            case R.id.btnCanPass:
                dlChangePass.dismiss();
                break;

            case R.id.btnSaveSetting:
                // Saving is allowed when four or fewer ports are checked. For example, 3 checked
                // saves and closes the dialog, while 5 checked shows the toast and keeps it open.
                if (adapter.getCheckedCount()<=4){
                    adapter.updateData(db);
                    dialogSetting.dismiss();
                }else {
                    Toast.makeText(getApplicationContext(), "Please select " + 4 + " ports.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btnCancelSetting:
                dialogSetting.dismiss();
                break;
        }

    }
    /**
     * This listener is registered only on edOldPass, so it runs when the old-password field loses
     * focus and gives early feedback. The save button repeats the match check on its own.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus){
            String oldPass=helper.getUerPassword();
            if (edOldPass.getText().toString().trim().equals("")){
                Toast.makeText(getApplicationContext(), "Please Enter old password", Toast.LENGTH_SHORT).show();
            }else if (!oldPass.equals(edOldPass.getText().toString().trim())){
                Toast.makeText(getApplicationContext(), "Old password does'n match.!", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rbDashboard:
                helper.setDashboardChecked(0);
                break;
            case R.id.rbStatus:
                helper.setStatusChecked(1);
                break;
            case R.id.rbLiveTracking:
                helper.setTrackingChecked(2);
                break;
        }
        dStartUp.dismiss();
    }


    /**
     * Pre-selects the saved start-up choice. A stored value other than 0, 1 or 2 leaves all three
     * buttons unchecked.
     */
    private void checkedRadioButton(){
        AppCompatRadioButton rbDashboard= (AppCompatRadioButton) dStartUp.findViewById(R.id.rbDashboard);
        AppCompatRadioButton rbStatus= (AppCompatRadioButton) dStartUp.findViewById(R.id.rbStatus);
        AppCompatRadioButton rbLiveTracking= (AppCompatRadioButton) dStartUp.findViewById(R.id.rbLiveTracking);

        switch (helper.getStartUpPosition()) {
            case 0:
                rbDashboard.setChecked(true);
                break;
            case 1:
                rbStatus.setChecked(true);
                break;
            case 2:
                rbLiveTracking.setChecked(true);
                break;
        }
    }

    /**
     * Only switches whose stored value is on get set here. The others keep the state the layout
     * gives them.
     */
    private void setNotificationSwitchState(){
        if (helper.isSound()){
            swSound.setChecked(true);
        }
        if (helper.isVibrate()){
            swVibrate.setChecked(true);
        }
        if (helper.getSwitchState()){
            swNotification.setChecked(true);
        }
    }

    /**
     * Sends "changePassword|<userid>|<userName>|<new password>|", and onPostExecute treats the
     * reply "1" as success.
     */
    public class ChangePasswordTask extends AsyncTask<String,Integer,String>{

        @Override
        protected String doInBackground(String... params) {
            String token="changePassword|" + userid + "|" + userName+"|"+params[0]+"|";
            String response=connection.EstablishConnection(getApplicationContext(), token);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Please wait..");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
           // On success, the stored user details are cleared, this screen closes and the login
           // screen opens. Any other reply shows an error and leaves the dialog open for another
           // try.
           if (result.equals("1")) {
               dlChangePass.dismiss();
               helper.cleareUserDetail();
               finish();
               startActivity(new Intent(getApplicationContext(), LoginActivity.class));
               Toast.makeText(getApplicationContext(), "Password change Successfully..", Toast.LENGTH_LONG).show();
           }else {
               Toast.makeText(getApplicationContext(), "Something went to wrong try again later.", Toast.LENGTH_LONG).show();
           }

        }
    }

    /**
     * Runs only when no local database file exists. It downloads the port list and seeds the
     * database before the port dialog is shown.
     */
    private class GetPortListTask extends AsyncTask<String,Integer,String>{
        @Override
        protected String doInBackground(String... params) {
            String result=connection.EstablishConnection(SettingActivity.this,params[0]);
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("JSON_PORTINFO",result);
            pDialog.dismiss();
            try{
                // Each port name found anywhere in the reply inserts one row with a default flag:
                // 1 for ignition, AC, power and GPS, and 0 for fuel, tank, door and temperature.
                // For example, a reply naming only IGNITIONPORT and GPSPORT stores two rows.
                if (result.contains("IGNITIONPORT")){
                    db.insertData("IGNITIONPORT",1);
                }

                if (result.contains("ACPORT")){
                    db.insertData("ACPORT",1);
                }

                if (result.contains("FUELPORT")) {
                    db.insertData("FUELPORT", 0);
                }

                if (result.contains("POWERPORT")) {
                    db.insertData("POWERPORT", 1);
                }

                if (result.contains("TANKPORT")) {
                    db.insertData("TANKPORT", 0);
                }

                if (result.contains("DOORPORT")) {
                    db.insertData("DOORPORT", 0);
                }

                if (result.contains("TEMPRATUREPORT")) {
                    db.insertData("TEMPRATUREPORT", 0);
                }

                // GPSPORT is checked last, so the rows read back include every insert above. If
                // the reply lacks GPSPORT, the port dialog is not shown for this click.
                if (result.contains("GPSPORT")) {
                    db.insertData("GPSPORT", 1);
                    ArrayList<PortSettingModel> pm=db.getPortInformation();
                    adapter.addData(pm);
                    dialogSetting.show();
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * The dialog can't be cancelled, so only the Yes or No buttons close it, and each one settles
     * the switch: logout or switched back off.
     */
    public void DialogDeactivation(){
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.deactiveTitle)
                .setMessage(R.string.deactiveMsg)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new logout().execute();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        swDeactivate.setChecked(false);
                    }
                })
                .show();
    }

    /**
     * Builds "LogOut|<GcmKey>|<IMEI_NO>|" and sends it on a new connection. Any exception is
     * printed, which leaves the logged response null.
     */
    public class logout extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                SocketConnection socketConnection=new SocketConnection();
                String token="LogOut|"+GcmKey+"|"+IMEI_NO+"|";
                response=socketConnection.EstablishConnection(getApplicationContext(),token);
            }catch (Exception e){
                e.printStackTrace();
            }
            Log.e("response",""+response);
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs whatever the reply, even null: it clears all session details, finishes
            // MainActivity through its static instance, and opens the Activation screen.
            helper.clearAllDetail();
            MainActivity.getInstance().finish();
            startActivity(new Intent(SettingActivity.this,Activation.class));
            finish();
        }
    }

}
