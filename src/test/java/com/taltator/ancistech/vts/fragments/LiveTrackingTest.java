/*
 * Drives the Live Tracking screen inside MainActivity. openLiveTracking opens it from drawer row 1
 * and keeps its map in the map field. vehiclesOnMap reads each marker's data as a vehicle id,
 * waitForVehicles polls until exactly the given ids are shown, and tapMarker fires the map's
 * stored marker listener and waits for the tooltip. The tests cover timer refresh, timer
 * cancelling on pause, the tooltip and its buttons, the company, group and vehicle filters, the
 * immobilizer dialog, and a failed connection. Every helper except start relies on
 * openLiveTracking having run first.
 */
package com.taltator.ancistech.vts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.main.Alert;
import com.taltator.ancistech.vts.main.DriverActivity;
import com.taltator.ancistech.vts.main.Playback;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;

public class LiveTrackingTest extends MainScreenTest {

    /** User 1's vehicles that have a position (15 never sent data). */
    private static final String[] ALL = {"11", "12", "13", "14", "16", "17"};

    /**
     * Null until openLiveTracking runs; the helpers below read it without a check.
     */
    private GoogleMap map;

    /** Main screen with a stored login, then the drawer's Live Tracking row. */
    private void openLiveTracking() {
        start();
        openDrawerRow(1);
        map = map();
    }

    private Set<String> vehiclesOnMap() {
        // Marker data is turned into strings so that ids compare whatever type the data holds; a
        // duplicate id collapses into one entry.
        Set<String> ids = new TreeSet<>();
        for (Marker marker : map.getMarkers())
            ids.add(String.valueOf(marker.getData()));
        return ids;
    }

    private void waitForVehicles(String... ids) {
        // Set.of throws on a repeated id, so each id must be passed once.
        Set<String> expected = new TreeSet<>(Set.of(ids));
        // Set equality fails on a missing marker and on an extra one. For example, after filtering
        // to one company only "16" and "17" may remain.
        waitUntil(() -> vehiclesOnMap().equals(expected));
    }

    private int drawable(int id) {
        // getCreatedFromResId gives the resource the drawable was loaded from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the vehicle's marker (the map's stored listener) and waits for its tooltip. */
    private void tapMarker(String id, String number) {
        // All six markers must be present so the loop below finds the wanted one. This also means
        // tapMarker assumes no filter is active.
        waitForVehicles(ALL);
        for (Marker marker : map.getMarkers())
            if (String.valueOf(marker.getData()).equals(id))
                map.getOnMarkerClickListener().onMarkerClick(marker);
        // The title check ties the visible tooltip to this vehicle rather than to one tapped
        // earlier.
        waitUntil(() -> view(R.id.rLoyoutTolltip).getVisibility() == View.VISIBLE
                && activity.getSupportActionBar().getTitle().equals(number));
    }

    private Intent clicked(int id) {
        view(id).performClick();
        // Each call takes the next queued intent from the activity, or null if none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A stored vehicle count of 0 must still give the refresh Timer a period above 0. */
    @Test
    public void vehiclesOnMapAreRefreshedByTimer() {
        // loggedIn returns the session helper, so the stored refresh value can be changed before
        // the screen opens.
        loggedIn().setRefreshInterval(0);
        openLiveTracking();
        waitForVehicles(ALL);
        // Index 1 holds vehicle 12; its position is checked to a tolerance of 1e-9.
        Marker marker = map.getMarkers().get(1);
        assertEquals("12", marker.getData());
        assertEquals(18.52, marker.getPosition().latitude, 1e-9);
        assertEquals(73.88, marker.getPosition().longitude, 1e-9);
        // The markers come back only through a later timer run. java.util.Timer throws for a
        // period of 0 or less, so this test passes only if the fragment scheduled a positive
        // period.
        map.clear();
        waitForVehicles(ALL);
    }

    @Test
    public void pauseAndResumeCancelsTheOldRefreshTimer() throws Exception {
        loggedIn();
        openLiveTracking();
        // The private timerLiveTrack field is read by reflection to get the Timer the first resume
        // created.
        Field timer = LiveTracking.class.getDeclaredField("timerLiveTrack");
        timer.setAccessible(true);
        Timer first = (Timer) timer.get(shown());
        // Pausing and resuming again replaces the timer; the old one must be cancelled.
        controller.pause().resume();
        // a cancelled Timer refuses new tasks
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {
            }
        }, 60000));
    }

    @Test
    public void markerTapShowsToolTipAndItsButtonsOpenPlaybackAlertsAndDrivers() {
        loggedIn();
        openLiveTracking();
        tapMarker("12", "KA-01-TR-1202");
        assertEquals("0", text(R.id.ttSpeed));
        assertEquals("88000", text(R.id.ttOdometer));
        assertEquals("Harbour Gate", text(R.id.ttLocation));
        assertEquals("120", text(R.id.txtFual));
        assertEquals("1", text(R.id.badge));
        // Icons are compared by the resource they were created from, not by their pixels.
        assertEquals(R.drawable.ing_red, drawable(R.id.ttIGN));
        assertEquals(R.drawable.pwr_green, drawable(R.id.ttPWR));
        assertEquals(R.drawable.fuel_green, drawable(R.id.ttFual));

        // Each tooltip button starts one activity that carries the tapped vehicle's id, which
        // clicked returns in turn.
        Intent playback = clicked(R.id.ttPlayback);
        assertEquals(Playback.class.getName(), playback.getComponent().getClassName());
        assertEquals("12", playback.getStringExtra("vehicle_id"));
        Intent alert = clicked(R.id.ttAlert);
        assertEquals(Alert.class.getName(), alert.getComponent().getClassName());
        assertEquals("12", alert.getStringExtra("vehicle_id"));
        Intent drivers = clicked(R.id.ttDriver);
        assertEquals(DriverActivity.class.getName(), drivers.getComponent().getClassName());

        // DriverActivity is built from the tooltip's own intent so it sees the same extras.
        DriverActivity driverActivity = Robolectric.buildActivity(DriverActivity.class, drivers).setup().get();
        RecyclerView rows = (RecyclerView) driverActivity.findViewById(R.id.rvDriver);
        // A RecyclerView creates child rows only during layout, so it is measured and laid out by
        // hand at 480 by 800, which is room for both driver rows.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals(2, rows.getChildCount());
        assertEquals("Sunil Rao", ((TextView) rows.getChildAt(0).findViewById(R.id.tvDriverName)).getText().toString());
        assertEquals("9800000013", ((TextView) rows.getChildAt(1).findViewById(R.id.tvDriverNo)).getText().toString());
    }

    @Test
    public void toolTipButtonsWithoutDataOnlyToast() {
        loggedIn();
        openLiveTracking();
        // Vehicle 13 has no settings button, and its driver button without a number only shows a
        // toast.
        tapMarker("13", "KA-01-BK-1303");
        assertEquals(View.GONE, view(R.id.ttSetting).getVisibility());
        view(R.id.ttDriver).performClick();
        assertEquals("Driver number is not available.", ShadowToast.getTextOfLatestToast());

        // Vehicle 14 has no driver button and zero alerts, so its alert button toasts instead of
        // starting Alert.
        tapMarker("14", "KA-01-BS-1404");
        assertEquals(View.GONE, view(R.id.ttDriver).getVisibility());
        assertEquals("0", text(R.id.badge));
        view(R.id.ttAlert).performClick();
        assertEquals("No alert is available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void filterPanelRequestsCompanyGroupAndVehicles() {
        loggedIn();
        openLiveTracking();
        waitForVehicles(ALL);
        ListView companies = (ListView) view(R.id.lvCompany);

        shadowOf(activity).clickMenuItem(R.id.filter);
        // Opening the filter panel loads the company list; the test waits for its three entries.
        waitUntil(() -> companies.getAdapter().getCount() == 3);
        view(R.id.btnCompany).performClick();
        // Position 2 is the company whose vehicles are 16 and 17, which Done then shows on the
        // map.
        companies.performItemClick(null, 2, 2);
        view(R.id.btnDone).performClick();
        waitForVehicles("16", "17");

        shadowOf(activity).clickMenuItem(R.id.filter);
        view(R.id.btnCompany).performClick();
        companies.performItemClick(null, 1, 1);
        view(R.id.btnGroup).performClick();
        ListView groups = (ListView) view(R.id.lvGroup);
        // The group list may have no adapter until it has loaded, so the wait checks for null
        // first.
        waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 3);
        assertEquals("City Fleet", groups.getAdapter().getItem(1));
        groups.performItemClick(null, 1, 1);
        view(R.id.btnDone).performClick();
        // Group "City Fleet" of company 1 narrows the map to vehicles 11 and 13.
        waitForVehicles("11", "13");

        shadowOf(activity).clickMenuItem(R.id.filter);
        view(R.id.btnCompany).performClick();
        companies.performItemClick(null, 1, 1);
        view(R.id.btnVehicle).performClick();
        ListView vehicles = (ListView) view(R.id.lvVehicle);
        waitUntil(() -> vehicles.getAdapter() != null && vehicles.getAdapter().getCount() == 6);
        // no vehicle stored yet: nothing is pre-ticked, not even "All"
        assertEquals(0, vehicles.getCheckedItemCount());
        assertEquals("KA-01-TR-1202", vehicles.getAdapter().getItem(2));
        // Positions 2 and 4 are ticked; position 2 is KA-01-TR-1202, vehicle 12, and Done shows
        // vehicles 12 and 14.
        vehicles.performItemClick(null, 2, 2);
        vehicles.performItemClick(null, 4, 4);
        view(R.id.btnDone).performClick();
        waitForVehicles("12", "14");

        // the stored vehicles are ticked when the list is loaded again
        shadowOf(activity).clickMenuItem(R.id.filter);
        // The old adapter is kept so that the wait below accepts only a freshly loaded list, not
        // the previous one still on screen.
        Object shownBefore = vehicles.getAdapter();
        view(R.id.btnCompany).performClick();
        companies.performItemClick(null, 1, 1);
        view(R.id.btnVehicle).performClick();
        waitUntil(() -> vehicles.getAdapter() != shownBefore && vehicles.getCheckedItemCount() > 0);
        assertTrue(vehicles.isItemChecked(2) && vehicles.isItemChecked(4));
        // Exactly the two stored vehicles are ticked, with nothing else.
        assertEquals(2, vehicles.getCheckedItemCount());
    }

    @Test
    public void immobilizerSwitchSendsCommandThatGetCommandAnswers() {
        loggedIn();
        openLiveTracking();
        tapMarker("11", "KA-01-CR-1101");
        view(R.id.ttSetting).performClick();
        // The dialog opens only after the command state has been fetched, so the wait looks for
        // the one holding the switch.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.swImmobilize) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("KA-01-CR-1101", ((TextView) dialog.findViewById(R.id.dialogNumber)).getText().toString());
        SwitchButton immobilize = (SwitchButton) dialog.findViewById(R.id.swImmobilize);
        // a device never commanded answers Off and SUCCESS
        assertFalse(immobilize.isChecked());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.panel_SEC).getVisibility());

        // Clicking the switch turns it On and submits the command, which a toast confirms.
        immobilize.performClick();
        waitForToast("Immobilize command On submitted for KA-01-CR-1101");

        dialog.findViewById(R.id.dialogExit).performClick();
        // The switch is set Off without firing its listener, so only the next fetched answer can
        // turn it On again.
        immobilize.setCheckedNoEvent(false);
        view(R.id.ttSetting).performClick();
        waitUntil(() -> dialog.isShowing());
        // Reopening fetches the state again, and the server now reports On.
        assertTrue(immobilize.isChecked());

        // vehicle 12 takes the immobilizer command only: the Security panel of vehicle 11 is hidden
        dialog.findViewById(R.id.dialogExit).performClick();
        // The same dialog instance is reused for the next vehicle, so its views are read again
        // after reopening.
        tapMarker("12", "KA-01-TR-1202");
        view(R.id.ttSetting).performClick();
        waitUntil(() -> dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.panel_IMB).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.panel_SEC).getVisibility());
        // Vehicle 12 was never commanded, so its switch shows Off.
        assertFalse(immobilize.isChecked());
    }

    @Test
    public void failedConnectionToastsAndLeavesMapEmpty() {
        loggedIn().addServerDetail("VTS24", "127.0.0.2");
        openLiveTracking();
        waitForToast("Fail to connect internet.");
        // After the failure the map gets no markers at all.
        assertTrue(map.getMarkers().isEmpty());
    }
}
