/*
 * Checks the stoppage summary screen at drawer row 4 from start to finish. It covers the
 * per-vehicle total-stop list, the search box, the stop detail screen that a row opens and the map
 * that a detail row opens. It then runs the shared date-range, company/group filter and
 * failed-company-load checks from ReportTest against this screen. Each test opens the screen
 * afresh through openDrawerRow, which logs in and waits for the first reply before any assertion.
 * Robolectric only records the activities the screen starts, so the test builds each one itself
 * from the recorded intent.
 */
package com.taltator.ancistech.vts.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.main.StoppageMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import pl.mg6.android.maps.extensions.Marker;
import pl.mg6.android.maps.extensions.SupportMapFragment;

public class StoppageSummaryReportTest extends ReportTest {

    private ListView list() {
        return root.findViewById(R.id.lv_Stopreportlist);
    }

    @Test
    public void totalStopsThenStopDetailThenTheStopOnTheMap() {
        openDrawerRow(4, R.id.pb_stopReport);
        // One total-stop count per vehicle: seven rows, in the order the list shows them.
        assertEquals(List.of("2", "1", "0", "0", "0", "0", "0"), column(list(), R.id.tv_total_stop));
        EditText search = root.findViewById(R.id.edSearch);
        search.setText("zz");
        // A query that matches nothing replaces the list with a message that names the query.
        assertEquals("No match found for zz", ((TextView) root.findViewById(R.id.txtNoDataAvalable)).getText().toString());
        // vehicle number and company (Green Tours) both match: each row once
        search.setText("r");
        assertEquals(List.of("KA-01-CR-1101", "KA-01-TR-1202", "KA-02-CR-1606", "KA-02-TR-1707"), column(list(), R.id.tv_vehicle));
        search.setText("1101");
        // The query 1101 leaves a single row, so the click below opens that vehicle.
        assertEquals(List.of("KA-01-CR-1101"), column(list(), R.id.tv_vehicle));

        list().performItemClick(null, 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        StopDetail detail = Robolectric.buildActivity(StopDetail.class, intent).setup().get();
        // The detail screen fetches its stops itself, so wait for its progress bar to go before
        // reading the list.
        waitUntil(() -> detail.findViewById(R.id.pb_stopDetail).getVisibility() != View.VISIBLE);
        ListView stops = (ListView) detail.findViewById(R.id.lv_StopDetailList);
        assertEquals("KA-01-CR-1101", detail.getSupportActionBar().getTitle());
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < stops.getAdapter().getCount(); i++) {
            ImageView icon = stops.getAdapter().getView(i, null, stops).findViewById(R.id.imgStop);
            // Records the drawable resource that each row's icon was made from, row by row.
            icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Four stops: the start flag first, the end flag last, and red1 and red2 for the stops
        // between, in order.
        assertEquals(List.of(R.drawable.start_flag, R.drawable.red1, R.drawable.red2, R.drawable.end_flag), icons);
        assertEquals("Market Square", column(stops, R.id.tv_LocationValue).get(1));
        assertEquals("-", column(stops, R.id.tv_DepTimeValue).get(3));

        // Row 1 is the Market Square stop; the map it opens must carry that one stop as a single
        // marker.
        stops.performItemClick(null, 1, 1);
        StoppageMap map = Robolectric.buildActivity(StoppageMap.class, shadowOf(detail).getNextStartedActivity())
                .setup().get();
        assertEquals("KA-01-CR-1101", map.getSupportActionBar().getTitle());
        List<Marker> markers = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getExtendedMap().getMarkers();
        assertEquals(1, markers.size());
        LatLng stop = markers.get(0).getPosition();
        // The 1e-9 tolerance only absorbs double rounding; the marker must sit at the stop's own
        // coordinates.
        assertEquals(18.54, stop.latitude, 1e-9);
        assertEquals(73.84, stop.longitude, 1e-9);
    }

    @Test
    public void dateRulesRefuseToBeforeFromAndMoreThanSevenDays() {
        openDrawerRow(4, R.id.pb_stopReport);
        // true because this screen puts the from date back to today after a refusal, so the helper
        // picks 28 Jan again before the accepted Apply.
        refuseThenAcceptRanges("Date difference not allowed more than 7 day", true);
        // The accepted range, 28 Jan 00:00 to 4 Feb 00:00, is 7 × 24 = 168 hours, and each of the
        // seven rows shows all of it as inactive.
        assertEquals(Collections.nCopies(7, "168:00"), column(list(), R.id.tv_inactiveValue));
    }

    @Test
    public void companyAndGroupFilterNarrowTheReport() {
        openDrawerRow(4, R.id.pb_stopReport);
        // Company row 2 has no groups, so filter waits for the "No group available" toast and
        // applies the company alone.
        filter(2, 0);
        assertEquals(List.of("KA-02-CR-1606", "KA-02-TR-1707"), column(list(), R.id.tv_vehicle));
        // Company row 1 narrowed further by group row 1.
        filter(1, 1);
        assertEquals(List.of("KA-01-CR-1101", "KA-01-BK-1303", "KA-01-SH-1505"), column(list(), R.id.tv_vehicle));
    }

    @Test
    public void groupAfterAFailedCompanyLoadAsksForACompany() {
        openDrawerRow(4, R.id.pb_stopReport);
        tapGroupAfterAFailedCompanyLoad();
    }
}
