/*
 * Signs the user in against the server and opens MainActivity on success. When SessionHelper
 * already holds a login, onCreate refills the saved credentials and runs a licence check instead
 * of waiting for input; otherwise the form fades in and btnLogin drives the flow. btnLogin first
 * makes sure READ_PHONE_STATE is granted and a GCM registration exists, starting
 * RegistrationIntentService when there is none; sendLoginFromGcm continues with the stored
 * registration id. LoginTask builds a pipe-separated request from the userName, password and
 * IMEI_NO fields, so these must be set before it runs, and it maps the server's result string to
 * the next screen, a toast or a dialog.
 */
package com.taltator.ancistech.vts.main;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.ChangeUi;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.extra.Utils;
import com.taltator.ancistech.vts.notification.RegistrationIntentService;
import com.taltator.ancistech.vts.widgets.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final int TIME_INTERVAL = 3000; // # milliseconds, desired time passed between two back presses.
    /**
     * Set in onCreate; getInstance, isImeiPermission and the permission requests all use it, so
     * they assume onCreate has already run.
     */
    private static LoginActivity mLoginActivity;
    /**
     * Order matters, because onRequestPermissionsResult reads grantResults[0] as the
     * READ_PHONE_STATE result.
     */
    private static String[] PERMISSIONS_LIST = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int REQUEST_IMEI = 1;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * never exits.
     */
    private long mBackPressed;
    private SessionHelper helper;
    private EditText edUsername, edPassword;
    private String password, userName;
    private ProgressDialog progressDialog;
    /**
     * Sent as part of the Login request; it stays null until read from SessionHelper once the
     * permission is granted.
     */
    private String IMEI_NO;


    public LoginActivity() {
    }

    public static LoginActivity getInstance() {
        return mLoginActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mLoginActivity = this;
        helper = new SessionHelper(LoginActivity.this);
        progressDialog = new MyProgressDialog(LoginActivity.this, "Waiting for authentication.");
        String packageName = this.getPackageName();
        ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
        ViewGroup imgLogin = (ViewGroup) findViewById(R.id.imgLogin);


        try {
            ChangeUi.changeLogo(false, packageName, imgLogo, imgLogin, LoginActivity.this);
        } catch (Exception ignored) {

        }


        edUsername = (EditText) findViewById(R.id.edUsername);
        edPassword = (EditText) findViewById(R.id.edPassword);

        edPassword.setTransformationMethod(new PasswordTransformationMethod());
        // With a saved login, the "checkLicense" marker makes LoginTask send the licence request
        // instead of the credentials, and the fade-in is skipped on this path.
        if (helper.checkLogin()) {

            edUsername.setText(helper.getUerName());
            edPassword.setText(helper.getUerPassword());

            if (InternetCheck.isNetworkAvailable(LoginActivity.this)) {
                new LoginTask().execute("checkLicense");
            } else
                InternetCheck.openInternetDialog(LoginActivity.this);
        } else {
            ViewGroup relativeLogin = (ViewGroup) findViewById(R.id.relativeLogin);
            // Fade in animation
            Utils.animationFadeIn(relativeLogin);
        }
    }

    public void btnLogin(View view) {
        // Both fields are trimmed before the emptiness checks, so input made only of whitespace
        // counts as empty and gets a field error.
        userName = edUsername.getText().toString().trim();
        password = edPassword.getText().toString().trim();
        if (userName.equals(""))
            edUsername.setError("Please enter user name");
        else if (password.equals(""))
            edPassword.setError("Please enter password");
        else {
            if (InternetCheck.isNetworkAvailable(LoginActivity.this)) {

                // True means the permission is still missing. When the system says a rationale
                // should be shown, the app settings page opens; otherwise all three permissions
                // are requested and the answer arrives in onRequestPermissionsResult. Either way,
                // no login request is sent on this press.
                if (isImeiPermission()) {

                    // Show an expanded explanation or goto settings
                    if (ActivityCompat.shouldShowRequestPermissionRationale(mLoginActivity, Manifest.permission.READ_PHONE_STATE)) {

                        openAllPermissions();
                    } else {
                        ActivityCompat.requestPermissions(mLoginActivity, PERMISSIONS_LIST, REQUEST_IMEI);
                    }
                } else {

                    // Without a GCM registration the dialog is shown now and the service started,
                    // and the login request is not sent from here.
                    if (!helper.isGcmRegister()) {
                        progressDialog.show();
                        startService(new Intent(this, RegistrationIntentService.class));
                    } else {
                        IMEI_NO = helper.getIMEI();
                        // The registration id goes in as params[0] and becomes the fourth field of
                        // the Login request.
                        new LoginTask().execute(helper.getGCMregID());
                    }
                }
            } else
                InternetCheck.openInternetDialog(LoginActivity.this);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A grant only records the IMEI and does not start a LoginTask, so login has to be
        // triggered again.
        if (requestCode == REQUEST_IMEI) {

            // READ_PHONE_STATE is the first entry of PERMISSIONS_LIST
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                IMEI_NO = helper.getIMEI();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With TIME_INTERVAL 3000, a first press at t=10000 shows the toast and stores 10000. A
        // second press at 12000 passes, since 13000 > 12000, and exits, while one at 14000 shows
        // the toast again and restarts the window.
        if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            Toast.makeText(getBaseContext(), "Please  BACK again to exit", Toast.LENGTH_LONG).show();
            mBackPressed = System.currentTimeMillis();
        }
    }

    /**
     * Continues the login with the userName and password from the last btnLogin call; if the
     * permission is missing it only requests it. Exceptions are printed and swallowed.
     */
    public void sendLoginFromGcm() {
        try {
            if (isImeiPermission()) {
                ActivityCompat.requestPermissions(mLoginActivity, PERMISSIONS_LIST, REQUEST_IMEI);
            } else {
                IMEI_NO = helper.getIMEI();
                new LoginTask().execute(helper.getGCMregID());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when READ_PHONE_STATE is not granted, and false when it is.
     */
    public boolean isImeiPermission() {
        return ActivityCompat.checkSelfPermission(mLoginActivity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens this app's system settings page so the user can grant permissions by hand; NO_HISTORY
     * keeps that screen out of the back stack once the user leaves it.
     */
    public void openAllPermissions() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + this.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
    }

    public class LoginTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String token;
            String response = "";
            try {

                Log.e("register", params[0]);
                SocketConnection socketConnection = new SocketConnection();

                // "checkLicense" is compared against params[0], which otherwise carries the GCM
                // registration id. For user "u", password "p", id "R" and IMEI "I", the login
                // request is "Login|u|p|R|I|android|".
                if (params[0].equals("checkLicense")) {
                    token = "NewcheckLicense|" + helper.getNewToken();
                    response = socketConnection.EstablishConnection(LoginActivity.this.getApplicationContext(), token);

                } else {
                    token = "Login|" + userName + "|" + password + "|" + params[0] + "|" + IMEI_NO + "|android|";
                    response = socketConnection.EstablishConnection(LoginActivity.this.getApplicationContext(), token);
                }
            } catch (Exception ignored) {

            }
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // btnLogin may already have shown the dialog while registration ran, so it is
                // shown only if it is not already visible.
                if (!progressDialog.isShowing())
                    progressDialog.show();

            } catch (Exception ignored) {

            }
        }

        @Override
        protected void onPostExecute(String Result) {
            super.onPostExecute(Result);
            progressDialog.dismiss();
            Log.e("json_login", "" + Result);
            if (Result != null && !Result.isEmpty()) {
                try {
                    // The reply is expected to carry one extra character at each end; for example,
                    // [{"result":"Valid"}] becomes {"result":"Valid"} before parsing.
                    String data = Result.substring(1, Result.length() - 1);
                    JSONObject object = new JSONObject(data);
                    String validate = object.getString("result");

                    // Map the server result to a case number
                    int whichCase;
                    // Translates the result string into a number, with -1 for anything unknown,
                    // which the next switch uses to pick the reaction.
                    switch (validate) {
                        case "InActive":
                            whichCase = 3;
                            break;
                        case "Invalid":
                            whichCase = 1;
                            break;
                        case "Valid":
                            whichCase = 0;
                            break;
                        case "LicenseExpired":
                            whichCase = 2;
                            break;
                        default:
                            whichCase = -1;
                            break;
                    }
                    switch (whichCase) {
                        case 0: {
                            // The licence check also takes this path, so a Valid reply must
                            // include userid and username; otherwise a JSONException is logged and
                            // the user stays here.
                            String uId = object.getString("userid");
                            String Name = object.getString("username");

                            // The password is read again from the field rather than from the
                            // password member, so on the licence path it stores the saved password
                            // that onCreate put in the field.
                            helper.createLoginSession(uId, Name, edPassword.getText().toString().trim());
                            LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            LoginActivity.this.finish();
                            break;
                        }
                        case 1:
                            Toast.makeText(LoginActivity.this.getApplicationContext(), "Invalid user", Toast.LENGTH_LONG).show();
                            break;
                        case 2:
                            Toast.makeText(LoginActivity.this.getApplicationContext(), "Login Expired Due to Non Payment of Bill.", Toast.LENGTH_LONG).show();
                            break;
                        case 3: {

                            // Not cancelable, so only OK closes it; OK does nothing else, and the
                            // user stays on the login screen.
                            AlertDialog.Builder alBuilder = new AlertDialog.Builder(LoginActivity.this);
                            alBuilder.setTitle("Message");
                            alBuilder.setMessage("Your account payment is due,please contact supplier.");
                            alBuilder.setCancelable(false);
                            alBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            AlertDialog alertDialog = alBuilder.create();
                            alertDialog.show();
                            break;
                        }

                        default:
                            // Unknown results are shown to the user as their raw text.
                            Toast.makeText(LoginActivity.this.getApplicationContext(), validate, Toast.LENGTH_LONG).show();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("ExceptionLogin :", "" + e.getMessage());
                }
            }
        }
    }
}
