/*
 * Checks the Dashboard tiles that MainActivity shows first, using the MainScreenTest helpers. The
 * tests cover per-status counts for user 1 and user 2, the alert tile starting Alert with no
 * vehicle filter, and a status tile opening the Status list filtered to that status. They also
 * cover a zero-count tile answering with a snackbar and staying put, and the MetroDashboard tiles
 * doing the same job when that fragment is swapped in by hand.
 */
package com.taltator.ancistech.vts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.main.Alert;

import org.junit.Test;

public class DashboardTest extends MainScreenTest {

    @Test
    public void countsByStatusOpenStatusListAndAlerts() {
        loggedIn();
        start();
        // The tiles fill only after the counts arrive, so the test waits for the total before it
        // reads any tile.
        waitUntil(() -> text(R.id.txtTotal).startsWith("7"));
        // Each tile holds its count, a newline and a label. The status counts 2 + 2 + 1 + 1 + 1
        // add up to the total of 7.
        assertEquals("7\nTotal", text(R.id.txtTotal));
        assertEquals("2\nRunning", text(R.id.txtRunning));
        assertEquals("2\nStop", text(R.id.txtStop));
        assertEquals("1\nIdle", text(R.id.txtIdle));
        assertEquals("1\nInactive", text(R.id.txtInactive));
        assertEquals("1\nNo Data", text(R.id.txtNodata));
        assertEquals("4", text(R.id.txtDasAlert));

        view(R.id.txtDasAlert).performClick();
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals(Alert.class.getName(), alert.getComponent().getClassName());
        // Without a vehicle_id extra, Alert lists the alerts of every vehicle of the user, which
        // AlertTest shows to be four.
        assertNull(alert.getStringExtra("vehicle_id"));

        view(R.id.txtStop).performClick();
        waitForRows(2);
        assertEquals("KA-01-TR-1202", vehicleNo(0));
        assertEquals("KA-02-CR-1606", vehicleNo(1));
    }

    @Test
    public void zeroCountShowsNoDataAvailable() {
        // The stored login is replaced by user 2, whose fleet has two vehicles and none stopped.
        loggedIn().createLoginSession("2", "rivermanager", "river456");
        start();
        waitUntil(() -> text(R.id.txtTotal).startsWith("2"));
        assertEquals("0\nStop", text(R.id.txtStop));
        view(R.id.txtStop).performClick();
        // The snackbar appears only once the main looper has run the click's work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Data Available", text(android.support.design.R.id.snackbar_text));
        assertTrue(shown() instanceof Dashboard);
    }

    @Test
    public void metroDashboardTileOpensItsStatus() {
        loggedIn();
        start();
        // MetroDashboard has no drawer row in these tests, so it replaces the shown fragment
        // directly.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new MetroDashboard()).commit();
        // tvTotal does not exist until the transaction commits and the fragment view is inflated,
        // so the wait checks for null first.
        waitUntil(() -> view(R.id.tvTotal) != null && text(R.id.tvTotal).equals("7"));
        assertEquals("2", text(R.id.tvRunning));
        assertEquals("1", text(R.id.tvInactive));
        view(R.id.vgInactive).performClick();
        waitForRows(1);
        assertEquals("KA-01-BS-1404", vehicleNo(0));
    }
}
