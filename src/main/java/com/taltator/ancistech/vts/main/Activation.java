/*
 * Lets a user unlock the app by sending an activation key to the server, storing the server name
 * and address it returns, and then handing over to LoginActivity. onCreate goes straight to login
 * when a server is already stored. For package names containing "indiantrucker" it activates
 * automatically with a fixed key. Otherwise a button click checks the key and either runs
 * UserActivationTask at once or first starts RegistrationIntentService, after which
 * sendActivationToken can run the task with the key kept in ActivationKey. The progress dialog
 * shown on click is dismissed when the task finishes.
 */
package com.taltator.ancistech.vts.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Activation extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate so getInstance returns the most recently created activity; it stays null
     * until the first onCreate.
     */
    static Activation mActivation;
    private EditText edActivationKey;
    /**
     * Trimmed key from the last accepted click; sendActivationToken reuses it, so onClick must set
     * it before that method is called.
     */
    private String ActivationKey;
    private SocketConnection connection;
    private MyProgressDialog progressDialog;
    private SessionHelper helper;

    public Activation() {
    }

    public static Activation getInstance() {
        return mActivation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activation_page);
        mActivation = this;
        connection = new SocketConnection();
        progressDialog = new MyProgressDialog(Activation.this, "Waiting for authentication.");
        helper = new SessionHelper(Activation.this);
        String packageName = this.getPackageName();

        edActivationKey = (EditText) findViewById(R.id.edActivationKey);

        ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
        ViewGroup imgActivation = (ViewGroup) findViewById(R.id.imgActivation);

        Button btnActive = (Button) findViewById(R.id.btnActive);
        btnActive.setOnClickListener(this);

        ChangeUi.changeLogo(false, packageName, imgLogo, imgActivation, Activation.this);

        // Fade in animation
        ViewGroup centerPanel = (ViewGroup) findViewById(R.id.relativeLogin);
        Utils.animationFadeIn(centerPanel);

        // A stored server means activation already succeeded, so the activity replaces itself with
        // the login screen and neither activation path below is reached.
        if (helper.isServerName()) {
            startActivity(new Intent(Activation.this, LoginActivity.class));
            finish();
        } else if (packageName.contains("indiantrucker")) {
            try {
                if (InternetCheck.isNetworkAvailable(Activation.this)) {
                    new UserActivationTask().execute("indiantruckers");
                } else {
                    Toast.makeText(getApplicationContext(), "No Internet available.", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception ignored) {

            }

        }

    }


    @Override
    public void onClick(View v) {
        // The emptiness test uses the untrimmed text, so a key made only of spaces passes here and
        // is sent as an empty string after trimming.
        if (edActivationKey.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), "Please enter activation key.", Toast.LENGTH_SHORT).show();
        } else {
            if (InternetCheck.isNetworkAvailable(Activation.this)) {
                ActivationKey = edActivationKey.getText().toString().trim();
                progressDialog.show();
                // Without a GCM registration the task is not started here, and the key is only
                // sent once sendActivationToken runs.
                if (!helper.isGcmRegister()) {
                    startService(new Intent(this, RegistrationIntentService.class));
                } else {
                    new UserActivationTask().execute(ActivationKey);
                }
            } else {
                InternetCheck.openInternetDialog(Activation.this);
            }
        }
    }

    /**
     * Runs the activation request with the key stored by the last click; any exception while
     * starting the task is printed and swallowed.
     */
    public void sendActivationToken() {
        try {
            new UserActivationTask().execute(ActivationKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends "getActivation|<key>|" over SocketConnection off the main thread; for the key ABC the
     * request is "getActivation|ABC|".
     */
    public class UserActivationTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            return connection.EstablishConnection(Activation.this.getApplicationContext(), "getActivation|" + params[0] + "|");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Log.e("JSON_activation", "" + result);

            // Dismissed before parsing so it closes on every outcome, including a null result,
            // where nothing else happens.
            progressDialog.dismiss();
            if (result != null) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("RESULT").equals("VALID")) {
                        // Locale.US keeps the upper-casing independent of the device language.
                        String SERVERNAME = object.getString("SERVERNAME").toUpperCase(Locale.US);
                        String IPADDRESS = object.getString("IPADDRESS");
                        // Saved before leaving so that the next onCreate finds a stored server and
                        // goes straight to login.
                        helper.addServerDetail(SERVERNAME, IPADDRESS);
                        startActivity(new Intent(Activation.this, LoginActivity.class));
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Invalid Activation Code.", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSON_EX_ACTIVATION", e.getMessage());
                }
            }

        }
    }

}
