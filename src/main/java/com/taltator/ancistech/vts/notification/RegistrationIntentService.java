/*
 * Fetches a push token for the sender id from ContextURL on a worker thread and stores it through
 * SessionHelper. It then calls LoginActivity.sendLoginFromGcm when the package name contains
 * "indiantrucker", and Activation.sendActivationToken otherwise.
 */
package com.taltator.ancistech.vts.notification;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.taltator.ancistech.vts.extra.ContextURL;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.main.Activation;
import com.taltator.ancistech.vts.main.LoginActivity;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            String senderId = ContextURL.getSenderID(this);
            // getToken can block on network work, which is why it runs inside onHandleIntent, off
            // the main thread.
            String token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            SessionHelper.getInstance(this).inserGCMID(token);

            if(getPackageName().contains("indiantrucker"))
                LoginActivity.getInstance().sendLoginFromGcm();
            else
                Activation.getInstance().sendActivationToken();
            Log.e("token", "GCM token received");
        } catch (IOException e) {
            // When the token request fails, sendActivationToken is still called whatever the
            // package name, and no token is stored first.
            Activation.getInstance().sendActivationToken();
            Log.e("GCM_ERROR", e.getMessage());
        }
    }
}
