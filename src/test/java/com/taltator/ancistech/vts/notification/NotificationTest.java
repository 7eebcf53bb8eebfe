/*
 * Tests push notifications end to end. A broadcast with the cloud-messaging receive action starts
 * GcmIntentService, which posts a system notification and stores the text. The Notification
 * activity then lists stored texts newest first, and can refresh and delete them. The alert
 * switches in SettingActivity decide whether a push is delivered and whether sound and vibration
 * are used. A step before each test clears the DatabaseHelper singleton through reflection, so no
 * test reuses an instance another test built.
 */
package com.taltator.ancistech.vts.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.ancistech.vts.AppTest;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.main.SettingActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class NotificationTest extends AppTest {

    @Before
    public void freshMessageStore() throws Exception {
        // Clearing the static mdbh field drops the instance an earlier test left behind.
        Field shared = DatabaseHelper.class.getDeclaredField("mdbh");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /**
     * Sends the push as an ordered broadcast and idles the main looper so the receiver runs. It
     * returns the service the receiver started, or null when it started none.
     */
    private static Intent push(String text) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Notification", text);
        context().sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((android.app.Application) context()).getNextStartedService();
    }

    /** The alert switches of the settings screen, from its Alert row. */
    private static Dialog alertSwitches() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.tvAlert).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static SwitchCompat switchIn(Dialog dialog, int id) {
        return (SwitchCompat) dialog.findViewById(id);
    }

    private static String row(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_notification)).getText().toString();
    }

    @Test
    public void pushIsPostedSavedAndListedNewestFirst() {
        loggedIn();
        // One text is stored directly beforehand, so the list can show the pushed text above it.
        DatabaseHelper.getInstance(context()).insertNotification("Ignition On KA-01-CR-1101");
        // Vibration is switched off first, so the posted notification has no vibrate pattern but
        // still has a sound.
        switchIn(alertSwitches(), R.id.swVibrate).setChecked(false);
        // Settings reopened shows and keeps the stored state
        assertFalse(switchIn(alertSwitches(), R.id.swVibrate).isChecked());

        Intent service = push("Speeding KA-01-CR-1101 62 km/h");
        assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
        // as the platform starts it: onStartCommand, then onHandleIntent on the service's worker thread
        GcmIntentService running = Robolectric.buildIntentService(GcmIntentService.class, service).create().get();
        running.onStartCommand(service, 0, 1);
        waitUntil(() -> shadowOf(running).isStoppedBySelf());
        ShadowNotificationManager shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, shown.size());
        android.app.Notification posted = shown.getAllNotifications().get(0);
        assertEquals("Speeding KA-01-CR-1101 62 km/h", posted.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        assertNull(posted.vibrate);
        assertTrue(posted.sound != null);

        Notification screen = Robolectric.setupActivity(Notification.class);
        ListView list = (ListView) screen.findViewById(R.id.listView2);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Speeding KA-01-CR-1101 62 km/h", row(list, 0));
        assertEquals("Ignition On KA-01-CR-1101", row(list, 1));
    }

    @Test
    public void tappingTheNotificationOpensTheLatestText() throws Exception {
        loggedIn();
        // Two pushes arrive in order, and tapping the first listed notification must open the
        // screen with the second, newer text in the msg extra.
        for (String text : new String[]{"Ignition On KA-01-CR-1101", "Speeding KA-01-CR-1101 62 km/h"}) {
            Intent service = push(text);
            GcmIntentService running = Robolectric.buildIntentService(GcmIntentService.class, service).create().get();
            running.onStartCommand(service, 0, 1);
            waitUntil(() -> shadowOf(running).isStoppedBySelf());
        }
        ShadowNotificationManager shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE));
        shown.getAllNotifications().get(0).contentIntent.send();
        Intent opened = shadowOf((android.app.Application) context()).getNextStartedActivity();
        assertEquals(Notification.class.getName(), opened.getComponent().getClassName());
        assertEquals("Speeding KA-01-CR-1101 62 km/h", opened.getStringExtra("msg"));
    }

    @Test
    public void refreshAndDeleteAll() {
        DatabaseHelper store = DatabaseHelper.getInstance(context());
        store.insertNotification("Ignition On KA-01-CR-1101");
        Notification screen = Robolectric.setupActivity(Notification.class);
        ListView list = (ListView) screen.findViewById(R.id.listView2);
        // This text is inserted after the screen loaded, so its row appears only after onRefresh,
        // and it appears at the top.
        store.insertNotification("Over Stay KA-01-TR-1202");
        screen.onRefresh();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Over Stay KA-01-TR-1202", row(list, 0));

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_notificationdelete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Confirming empties both the store and the list, which then shows one placeholder row.
        confirm.findViewById(R.id.btnOk).performClick();
        assertFalse(confirm.isShowing());
        assertEquals("No New Notification", row(list, 0));
        assertTrue(store.selectRecord().isEmpty());

        // Refreshing an empty store keeps the placeholder, and asking to delete again only shows a
        // toast.
        screen.onRefresh();
        assertEquals("No New Notification", row(list, 0));
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_notificationdelete));
        assertEquals("No notification available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchOffOrLoggedOutStopsDelivery() {
        loggedIn();
        Dialog alerts = alertSwitches();
        assertTrue(switchIn(alerts, R.id.swSound).isChecked());
        // Turning notifications off also turns sound off and disables vibrate, and it is saved, so
        // a push then starts no service.
        switchIn(alerts, R.id.swNotification).setChecked(false);
        assertFalse(switchIn(alerts, R.id.swSound).isChecked());
        assertFalse(switchIn(alerts, R.id.swVibrate).isEnabled());
        SessionHelper helper = new SessionHelper(context());
        assertFalse(helper.getSwitchState());
        assertFalse(helper.isSound());
        assertNull(push("Speeding KA-01-CR-1101 62 km/h"));

        // Notifications are turned back on but the user detail is cleared, so the push is still
        // dropped because nobody is logged in.
        helper.notificationSwitchState(true);
        helper.cleareUserDetail();
        assertNull(push("Speeding KA-01-CR-1101 62 km/h"));
    }
}
