/*
 * Drives the route playback screen for vehicle 11, waiting first for the route fetched on start.
 * It then checks how the stoppage setting redraws stop markers and a geofence circle, and how raw
 * touches on the play image move and freeze the vehicle marker. It also checks that a refetch
 * restarts replay and how the from and to date picks are validated. Map state is read through the
 * extended map of the screen's map fragment, where stop markers carry data and the moving vehicle
 * marker has none. The screen and map fields are set when a test opens the screen and are shared
 * by the helpers, so each test opens the screen before using them.
 */
package com.taltator.ancistech.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.taltator.ancistech.vts.AppTest;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.SessionHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.SupportMapFragment;

public class PlaybackTest extends AppTest {

    private Playback screen;
    private GoogleMap map;

    /** Playback of vehicle 11 as the Live Tracking tooltip opens it: today's route is fetched on start. */
    private void open() {
        loggedIn();
        Intent intent = new Intent(context(), Playback.class).putExtra("vehicle_id", "11");
        screen = Robolectric.buildActivity(Playback.class, intent).setup().get();
        map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getExtendedMap();
        // Polylines appear only after the asynchronous fetch draws the route, so waiting for them
        // marks the end of loading.
        waitUntil(() -> !map.getPolylines().isEmpty());
    }

    /**
     * Collects the first |-separated field of each stop marker's data, such as First, a stop
     * number or Last, and skips the vehicle marker, whose data is null.
     */
    private List<String> stopMarkers() {
        List<String> tags = new ArrayList<>();
        for (Marker marker : map.getMarkers())
            if (marker.getData() != null)
                tags.add(marker.getData().toString().split("\\|")[0]);
        return tags;
    }

    /**
     * Returns the first marker without data, taken to be the vehicle marker; returns null until
     * playback has placed it.
     */
    private Marker vehicleMarker() {
        for (Marker marker : map.getMarkers())
            if (marker.getData() == null)
                return marker;
        return null;
    }

    /**
     * Opens the settings dialog from the menu, sets the geofence box and the stoppage minutes, and
     * presses Apply. It returns the dialog so callers can check whether Apply closed it.
     */
    private Dialog applyStoppage(String minutes, boolean geofence) {
        shadowOf(screen).clickMenuItem(R.id.setting);
        Dialog settings = ShadowDialog.getLatestDialog();
        ((CompoundButton) settings.findViewById(R.id.chkGeofance)).setChecked(geofence);
        ((EditText) settings.findViewById(R.id.edStoppage)).setText(minutes);
        settings.findViewById(R.id.btnSettingApply).performClick();
        return settings;
    }

    @Test
    public void routeFlagsStopsThenStoppageThresholdGeofenceAndRefusalAbove120() {
        open();
        List<LatLng> line = map.getPolylines().get(0);
        // Before any setting is applied, the route shows two numbered stops between the First and
        // Last markers and no geofence circle.
        assertEquals(10, line.size());
        assertEquals(18.56, line.get(0).latitude, 1e-9);
        assertEquals(List.of("First", "1", "2", "Last"), stopMarkers().stream().distinct().toList());
        assertTrue(map.getCircles().isEmpty());

        // With a 120-minute threshold only the First marker remains, and the geofence box adds one
        // circle of radius 500 centred at longitude 73.84; the dialog closes on success.
        Dialog settings = applyStoppage("120", true);
        // the route drawn again keeps one replay heading a point
        assertEquals(line.size(), screen.arrAngle.size());
        assertEquals(List.of("First"), stopMarkers());
        assertEquals(1, map.getCircles().size());
        CircleOptions fence = map.getCircles().get(0);
        assertEquals(500, fence.getRadius(), 1e-9);
        assertEquals(73.84, fence.getCenter().longitude, 1e-9);
        assertFalse(settings.isShowing());

        // 121 is one above the accepted ceiling, so a toast refuses it. The dialog stays open, the
        // stored stoppage remains 120 and the markers are unchanged.
        settings = applyStoppage("121", true);
        assertEquals("Please select valid stoppage.", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isShowing());
        assertEquals("120", new SessionHelper(context()).getStoppage());
        assertEquals(List.of("First"), stopMarkers());
    }

    /**
     * Sends one touch event at the view's origin, using the current uptime as both down time and
     * event time; the play control is driven by these raw DOWN and UP events here.
     */
    private void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test
    public void playMovesTheVehicleMarkerAlongTheRouteAndPauseStopsIt() throws Exception {
        open();
        View play = screen.findViewById(R.id.imgPlay);
        // A DOWN then an UP starts playback and flips the tag to pause; a later lone UP flips it
        // back to play.
        touch(play, MotionEvent.ACTION_DOWN);
        touch(play, MotionEvent.ACTION_UP);
        assertEquals("pause", play.getTag());
        List<LatLng> line = map.getPolylines().get(0);
        waitUntil(() -> vehicleMarker() != null);
        // The marker must sit on a point of the drawn route, and the wait then shows that it
        // advances to a later index.
        int first = line.indexOf(vehicleMarker().getPosition());
        assertTrue(first >= 0);
        waitUntil(() -> line.indexOf(vehicleMarker().getPosition()) > first);

        touch(play, MotionEvent.ACTION_UP);
        assertEquals("play", play.getTag());
        // The short sleep lets a step already under way land before the paused position is read.
        // The 600 ms sleep afterwards gives a running replay time to move, so an unchanged marker
        // and camera target show that pause stopped it.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        LatLng paused = vehicleMarker().getPosition();
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, vehicleMarker().getPosition());
        assertEquals(paused, map.getCameraPosition().target);
    }

    @Test
    public void routeFetchedAgainAfterAPauseReplaysFromItsFirstPoint() {
        open();
        View play = screen.findViewById(R.id.imgPlay);
        touch(play, MotionEvent.ACTION_DOWN);
        touch(play, MotionEvent.ACTION_UP);
        List<LatLng> line = map.getPolylines().get(0);
        // Waiting until the marker reaches index 2 or later makes a restart from index 0
        // distinguishable.
        waitUntil(() -> vehicleMarker() != null && line.indexOf(vehicleMarker().getPosition()) >= 2);
        touch(play, MotionEvent.ACTION_UP);

        // The route button fetches again, and the hidden progress bar marks the reply as handled.
        screen.findViewById(R.id.imgRoute).performClick();
        waitUntil(() -> screen.pb_playback.getVisibility() != View.VISIBLE);
        screen.seekBar.setProgress(1);
        touch(play, MotionEvent.ACTION_DOWN);
        touch(play, MotionEvent.ACTION_UP);
        waitUntil(() -> vehicleMarker() != null);
        // Even with the seek bar moved to 1 before play, the refetched route replays from its
        // first point.
        assertEquals(line.get(0), vehicleMarker().getPosition());
    }

    @Test
    public void replyWithoutPerPointSpeedsStillDrawsTheRoute() {
        loggedIn();
        Intent intent = new Intent(context(), Playback.class).putExtra("vehicle_id", "11");
        // create() alone does not start the activity, so no route is fetched and the reply handed
        // in below is the only data drawn.
        screen = Robolectric.buildActivity(Playback.class, intent).create().get();
        map = ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getExtendedMap();
        // SPEED uses the same @-separated form as the stop fields instead of a list per point, and
        // the route is still drawn through both LATLON points.
        screen.new getPlaybackTask().onPostExecute("[{\"LATLON\":\"18.56,73.8>18.54,73.84\",\"LOCATION\":\"North Depot>Market Square\","
                + "\"PARKINGTIME\":\"00:10@00:00\",\"ARRIVAL\":\"-@-\",\"DEPARTURE\":\"-@-\",\"DURATION\":\"00:00@00:30\","
                + "\"DISTANCE\":\"0@4.5\",\"SPEED\":\"0@9\",\"VEHICLENO\":\"KA-01-CR-1101\",\"NOOFALERT\":\"0\"}]");
        assertEquals(2, map.getPolylines().get(0).size());
    }

    /**
     * Opens the date picker behind the given image and sets the date, converting the 1-based month
     * to the picker's 0-based one. It then confirms and idles the looper so the choice is applied.
     */
    private void pickDate(int imageId, int year, int month, int day) {
        screen.findViewById(imageId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.getDatePicker().updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dateRulesRefuseToBeforeFromAndMoreThanSevenDaysThenAcceptSeven() {
        open();
        View route = screen.findViewById(R.id.imgRoute);
        // 12 to 10 January is refused as reversed, and 10 to 18 January spans eight days and is
        // refused. 10 to 17 spans seven and is accepted, and because that range has no playback
        // data, the earlier route is cleared from the map.
        pickDate(R.id.imgFromdate, 2024, 1, 12);
        pickDate(R.id.imgTodate, 2024, 1, 10);
        route.performClick();
        assertEquals("To Date : Must be greater than From Date", ShadowToast.getTextOfLatestToast());
        pickDate(R.id.imgFromdate, 2024, 1, 10);
        pickDate(R.id.imgTodate, 2024, 1, 18);
        route.performClick();
        assertEquals("Date difference not allowed more than 7 day", ShadowToast.getTextOfLatestToast());

        pickDate(R.id.imgTodate, 2024, 1, 17);
        route.performClick();
        waitUntil(() -> "Playback data is not available.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map.getPolylines().isEmpty());
    }
}
