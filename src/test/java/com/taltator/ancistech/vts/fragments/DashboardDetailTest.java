/*
 * Exercises the Status list screen (DashboardDetail) inside MainActivity using the shared
 * MainScreenTest helpers. openStatus reaches the list through the drawer, search types into the
 * search box, and assertRed checks the one red highlight span. The tests cover three cases: a row
 * tap opening LiveTracking for that one vehicle, search highlighting with an empty-result message
 * that refresh clears, and a no-data row that does not navigate away. The list fills after
 * loading, so each step polls with waitUntil instead of asserting at once.
 */
package com.taltator.ancistech.vts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.SessionHelper;

import org.junit.Test;

public class DashboardDetailTest extends MainScreenTest {

    /** Main screen, then the drawer's Status row: all 7 vehicles of user 1. */
    private void openStatus() {
        loggedIn();
        start();
        openDrawerRow(2);
        // waitForRows also assigns the list field that search, vehicleNo and the tests read, so
        // openStatus must run before any of them.
        waitForRows(7);
    }

    private void search(String text, int rows) {
        ((EditText) view(R.id.edSearch)).setText(text);
        // The adapter count is polled because the filtered count is not ready yet when setText
        // returns; rows is 0 when nothing matches.
        waitUntil(() -> list.getCount() == rows);
    }

    private static void assertRed(CharSequence text, int start, int end) {
        // Exactly one ForegroundColorSpan must cover the text. Start is inclusive and end
        // exclusive, so (0, 5) marks the five characters "KA-02" of "KA-02-CR-1606".
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(Color.RED, spans[0].getForegroundColor());
        assertEquals(start, ((Spanned) text).getSpanStart(spans[0]));
        assertEquals(end, ((Spanned) text).getSpanEnd(spans[0]));
    }

    @Test
    public void vehicleRowOpensLiveTrackingOfThatVehicle() {
        openStatus();
        assertEquals("KA-01-TR-1202", vehicleNo(1));
        // Position 1 and id 1 select the second row, whose vehicle number was just checked; the
        // listener gets no row view.
        list.performItemClick(null, 1, 1);
        // A single marker shows that only the tapped vehicle is tracked, not the whole fleet.
        waitUntil(() -> shown() instanceof LiveTracking && map().getMarkers().size() == 1);
        assertEquals("12", String.valueOf(map().getMarkers().get(0).getData()));
        assertEquals("KA-01-TR-1202", activity.getSupportActionBar().getTitle());
        assertTrue(new SessionHelper(context()).isSingleVehicle());
    }

    @Test
    public void searchHighlightsMatchesAndNamesMisses() {
        openStatus();
        // The lower-case query still matches upper-case numbers, so matching ignores case.
        search("ka-02", 2);
        assertEquals("KA-02-CR-1606", vehicleNo(0));
        assertEquals("KA-02-TR-1707", vehicleNo(1));
        View row = list.getAdapter().getView(0, null, list);
        assertRed(((TextView) row.findViewById(R.id.txtV_No)).getText(), 0, 5);

        // "harbour" matches a location rather than a number, so search also covers the location
        // field.
        search("harbour", 2);
        row = list.getAdapter().getView(1, null, list);
        assertEquals("Harbour Gate", ((TextView) row.findViewById(R.id.txtLocation)).getText().toString());
        assertRed(((TextView) row.findViewById(R.id.txtLocation)).getText(), 0, 7);

        search("zzz", 0);
        TextView empty = (TextView) view(R.id.txtNoDataAvalable);
        assertEquals("No match found for zzz", empty.getText().toString());
        // "No match found for " is 19 characters long, so the query "zzz" spans 19 to 22.
        assertRed(empty.getText(), 19, 22);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Refresh reloads all seven rows and also empties the search box.
        shadowOf(activity).clickMenuItem(R.id.optionRefresh);
        waitUntil(() -> list.getCount() == 7);
        assertEquals("", ((EditText) view(R.id.edSearch)).getText().toString());
    }

    @Test
    public void noDataRowsDoNotOpenTracking() {
        loggedIn();
        start();
        // The No Data tile shows its count first, so "1" means one vehicle without data.
        waitUntil(() -> text(R.id.txtNodata).startsWith("1"));
        view(R.id.txtNodata).performClick();
        waitForRows(1);
        assertEquals("KA-01-SH-1505", vehicleNo(0));
        list.performItemClick(null, 0, 0);
        // The main looper is drained so that any fragment change the click queued has run before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown() instanceof DashboardDetail);
        assertFalse(new SessionHelper(context()).isSingleVehicle());
    }
}
