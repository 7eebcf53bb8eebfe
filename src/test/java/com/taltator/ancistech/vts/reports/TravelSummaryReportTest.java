/*
 * Checks the travel summary screen at drawer row 3. A picked from date reloads the seven vehicle
 * rows with other inactive values, the search box filters them, and a row opens the travel detail
 * with one row per day of the range. The remaining tests run the shared date, filter and
 * failed-company-load checks from ReportTest against this screen.
 */
package com.taltator.ancistech.vts.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TravelSummaryReportTest extends ReportTest {

    /**
     * Uses the same pattern and locale as the day part of the date buttons, so the expected texts
     * match the button and detail texts.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    private ListView list() {
        return root.findViewById(R.id.travelList);
    }

    @Test
    public void pickedRangeGivesOtherRowsSearchAndDetailOneRowADay() {
        openDrawerRow(3, R.id.pb_travelSummary);
        assertEquals(List.of("KA-01-CR-1101", "KA-01-TR-1202", "KA-01-BK-1303", "KA-01-BS-1404", "KA-01-SH-1505",
                "KA-02-CR-1606", "KA-02-TR-1707"), column(list(), R.id.tv_vehicle));
        // Today's inactive times, kept to show that the new range changes them.
        List<String> today = column(list(), R.id.tv_inactiveValue);

        Button from = root.findViewById(R.id.btnFromDate);
        // From becomes yesterday at midnight and To is left alone, so the range runs up to today,
        // as the detail's two rows show below.
        pick(from, daysAgo(1), 0, 0);
        String yesterday = DAY.format(daysAgo(1).getTime());
        assertEquals(yesterday + " 00:00:00", from.getText().toString());
        clickAndWait(root.findViewById(R.id.btnApply), progress);
        // All seven vehicles remain after Apply; only their figures differ.
        assertEquals(7, list().getAdapter().getCount());
        assertNotEquals(today, column(list(), R.id.tv_inactiveValue));

        EditText search = root.findViewById(R.id.edSearch);
        TextView noMatch = root.findViewById(R.id.txtNoDataAvalable);
        search.setText("zz");
        assertEquals(View.VISIBLE, noMatch.getVisibility());
        assertEquals("No match found for zz", noMatch.getText().toString());
        // The lowercase "cr-1101" finds "KA-01-CR-1101", so the search ignores case.
        search.setText("cr-1101");
        assertEquals(List.of("KA-01-CR-1101"), column(list(), R.id.tv_vehicle));

        list().performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TravelDetail.class.getName(), detail.getComponent().getClassName());
        TravelDetail screen = Robolectric.buildActivity(TravelDetail.class, detail).setup().get();
        waitUntil(() -> screen.findViewById(R.id.pb_travelDetail).getVisibility() != View.VISIBLE);
        assertEquals("KA-01-CR-1101", screen.getSupportActionBar().getTitle());
        // One row per day from yesterday to today: two rows, yesterday first.
        assertEquals(List.of(yesterday, DAY.format(new Date())),
                column((ListView) screen.findViewById(R.id.lv_TravelDetailList), R.id.tv_DateValue));
    }

    @Test
    public void dateRulesRefuseToBeforeFromAndMoreThanSevenDays() {
        openDrawerRow(3, R.id.pb_travelSummary);
        // true, as on the stoppage screen: a refused range sends the from date back to today.
        refuseThenAcceptRanges("Date difference not allowed more than 7 day", true);
        // 28 Jan 00:00 to 4 Feb 00:00 is 7 × 24 = 168 hours for each of the seven rows.
        assertEquals(Collections.nCopies(7, "168:00"), column(list(), R.id.tv_inactiveValue));
    }

    @Test
    public void companyAndGroupFilterNarrowTheReport() {
        openDrawerRow(3, R.id.pb_travelSummary);
        filter(2, 0);
        assertEquals(List.of("KA-02-CR-1606", "KA-02-TR-1707"), column(list(), R.id.tv_vehicle));
        // Company row 1 with group row 2 leaves two of that company's vehicles.
        filter(1, 2);
        assertEquals(List.of("KA-01-TR-1202", "KA-01-BS-1404"), column(list(), R.id.tv_vehicle));
    }

    @Test
    public void groupAfterAFailedCompanyLoadAsksForACompany() {
        openDrawerRow(3, R.id.pb_travelSummary);
        tapGroupAfterAFailedCompanyLoad();
    }
}
