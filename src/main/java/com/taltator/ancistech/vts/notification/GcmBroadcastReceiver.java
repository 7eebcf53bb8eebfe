/*
 * Receives incoming push intents and forwards them only when the stored switch state and the login
 * check both pass. It redirects the same intent to GcmIntentService as a wakeful service;
 * otherwise the message is dropped with a log entry.
 */
package com.taltator.ancistech.vts.notification;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.taltator.ancistech.vts.extra.SessionHelper;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.e("Call Broadcast", "Call Broadcast");
            SessionHelper helper = new SessionHelper(context);

            if (helper.getSwitchState() && helper.checkLogin()) { //check for switch and login status
                ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
                // startWakefulService holds a wake lock until the service calls
                // completeWakefulIntent, keeping the device awake while the message is handled.
                startWakefulService(context, (intent.setComponent(comp)));
                setResultCode(Activity.RESULT_OK);
            }else
                Log.d("Log_Notification", "NOTIFICATION_OFF");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
