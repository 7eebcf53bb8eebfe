/*
 * Checks the system log screen at drawer row 8, driven directly through AppTest rather than the
 * ReportTest helpers. It covers the device suggestions the screen loads, the details a picked
 * device shows, a failed reply, and Back pressed while the device list is still on its way. The
 * details scroll view stays INVISIBLE until a pick fills it, and two tests use that as the sign
 * that no details were shown.
 */
package com.taltator.ancistech.vts.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taltator.ancistech.vts.AppTest;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.fragments.Dashboard;
import com.taltator.ancistech.vts.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SystemLogReportTest extends AppTest {

    @Test
    public void pickedDeviceShowsItsLog() {
        loggedIn();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(openRow(activity, 8) instanceof SystemLogReport);
        AutoCompleteTextView search = (AutoCompleteTextView) activity.findViewById(R.id.autoCompleteTextView);
        // The suggestion adapter is set only once the device list arrives, so wait for it before
        // counting.
        waitUntil(() -> search.getAdapter() != null);
        ListAdapter devices = search.getAdapter();
        assertEquals(7, devices.getCount());
        // The suggestion entries are device IMEIs; entry 1 is the device whose details are checked
        // below.
        assertEquals("356000000000012", devices.getItem(1));
        View log = activity.findViewById(R.id.scrollView);
        assertEquals(View.INVISIBLE, log.getVisibility());

        // a pick from the suggestions: the widget puts the entry in the box, then tells the listener
        search.setText((String) devices.getItem(1));
        // The test calls the listener directly with position 1; the dropdown is never shown.
        search.getOnItemClickListener().onItemClick(null, null, 1, 1);
        waitUntil(() -> log.getVisibility() == View.VISIBLE);
        assertEquals("Blue Line Logistics", text(activity, R.id.txtCompany));
        // Every detail except the company carries a ": " prefix.
        assertEquals(": KA-01-TR-1202", text(activity, R.id.txtVehicle));
        assertEquals(": TK-200", text(activity, R.id.txtDeviceModel));
        assertEquals(": 9000000012", text(activity, R.id.txtSimno));
        assertEquals(": 356000000000012", text(activity, R.id.txtImei));
        assertEquals(": STOP", text(activity, R.id.txtStatus));
    }

    @Test
    public void failedReplyShowsNoDeviceDetails() {
        loggedIn().addServerDetail("VTS24", "127.0.0.2");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        openRow(activity, 8);
        View progress = activity.findViewById(R.id.pb_system);
        waitUntil(() -> progress.getVisibility() != View.VISIBLE);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void backBeforeTheDeviceListArrivesLeavesTheScreen() {
        PausedExecutorService background = new PausedExecutorService();
        // From here on, AsyncTask background work queues on this executor and runs only when
        // runAll is called.
        ShadowPausedAsyncTask.overrideExecutor(background);
        loggedIn();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        openRow(activity, 8);
        // Runs the queued fetch; its result is posted to the main looper, which is not idled yet,
        // so Back comes before the list reaches the screen.
        background.runAll();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the pending reply is delivered, the frame holds the Dashboard again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Dashboard);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
