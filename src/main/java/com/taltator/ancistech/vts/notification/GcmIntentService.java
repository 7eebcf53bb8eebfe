/*
 * Handles each pushed message on the service's worker thread. It reads the message type, builds a
 * text for send errors, deleted messages or normal messages, and passes it to createNotification.
 * That method posts a notification that opens the Notification activity with the text and applies
 * the sound and vibration choices from SessionHelper. It also saves the text through
 * DatabaseHelper so the list can show it later.
 */
package com.taltator.ancistech.vts.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.taltator.ancistech.vts.extra.ChangeUi;
import com.taltator.ancistech.vts.extra.SessionHelper;

public class GcmIntentService extends IntentService {
    public static final String TAG = "GCM Demo";
    /**
     * Nothing in this class changes notify_no, so every notification is posted with id 0 and
     * replaces the one still shown.
     */
    public static int notify_no = 0;
    private String SERVER_NAME;

    NotificationCompat.Builder notification;
    private NotificationManager notificationManager;
    /**
     * sMsg is a field, so when a normal message lacks a "Notification" extra, the last text this
     * instance handled is shown again.
     */
    private String packageName, sMsg="";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        this.packageName = getPackageName();
        // onStart runs for each start request before that intent reaches onHandleIntent, so these
        // fields are set by the time createNotification reads them.
        notification = new NotificationCompat.Builder(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        SERVER_NAME = SessionHelper.getInstance(getApplicationContext()).getServerName();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            Log.e("Handle Event", "Handle Event");
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            String from = extras.getString("from");
            // Messages whose "from" is "google.com/iid" skip all handling here.
            if (!"google.com/iid".equals(from)) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    createNotification("Send error" + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    createNotification("Deleted messages on server " + extras.toString());
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                    /*
                     * This loop represents the service doing some work.
                     */
                    for (int i = 0; i < 1; i++) {
                        Log.e(TAG, "Working... " + (i + 1) + "/1 @ " + SystemClock.elapsedRealtime());
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                        }
                    }

                    if (extras.containsKey("Notification"))
                        sMsg = extras.getString("Notification");

                    Log.e("Push Notification", "PushNotification");
                    createNotification(sMsg);
                    Log.e(TAG, "Received: " + extras.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the wake lock that GcmBroadcastReceiver took when it started this
            // service, whatever became of the message.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    public void createNotification(final String msg) {
        /* Send Data to Notification Activity */

        Intent notificationIntent = new Intent(this, com.taltator.ancistech.vts.notification.Notification.class);
        notificationIntent.putExtra("msg", msg);
        // Tapping the notification opens the Notification activity with the text in the "msg"
        // extra.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        /* Notification Pattern */
        long pattern[] = {500, 500, 500, 500, 500};
        /* Creating and Building the Notification */

        notification.setSmallIcon(ChangeUi.getNotificationIcon(packageName));
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.setTicker("" + SERVER_NAME);
        notification.setWhen(System.currentTimeMillis());
        notification.setContentText(msg);
        notification.setContentTitle("Notification");
        if (SessionHelper.getInstance(getApplicationContext()).isSound()) {
            notification.setSound(alarmSound);
        }
        if (SessionHelper.getInstance(getApplicationContext()).isVibrate()) {
            notification.setVibrate(pattern);
        }

        notification.setAutoCancel(true);
        // BigTextStyle lets a long message expand beyond the single content line.
        notification.setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(msg));

        notification.setContentIntent(contentIntent);
        notificationManager.notify(notify_no, notification.build());

        /* Insert Notification to SQLite once Notification will be received */
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
        Log.e("GcmIntentActivity", msg);
        Log.e("Insert Data", msg);
        // Every posted message is also saved, so the Notification activity still lists it after
        // the notification is dismissed.
        dbHelper.insertNotification(msg);
    }
}
