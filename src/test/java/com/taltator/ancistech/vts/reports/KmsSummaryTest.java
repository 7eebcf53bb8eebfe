/*
 * Checks the distance summary opened from drawer row 6: seven vehicles with yesterday's
 * kilometres, today's column differing from it, and the vehicle-number search with its no-match
 * message.
 */
package com.taltator.ancistech.vts.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;

import java.util.List;

import org.junit.Test;

public class KmsSummaryTest extends ReportTest {

    @Test
    public void distancesPerVehicleAndSearch() {
        openDrawerRow(6, R.id.pbKms);
        ListView list = root.findViewById(R.id.lvKms);
        assertEquals(7, list.getAdapter().getCount());
        List<String> yesterday = column(list, R.id.tvYesterday);
        assertEquals(List.of("23.49", "9.54", "0.00", "0.00", "0.00", "0.00", "0.00"), yesterday);
        assertNotEquals(yesterday, column(list, R.id.tvToday));

        EditText search = root.findViewById(R.id.edSearch);
        // The list filters as the text changes: TR keeps the two vehicle numbers that contain it,
        // and zz keeps none, so the message repeats the query.
        search.setText("TR");
        assertEquals(List.of("KA-01-TR-1202", "KA-02-TR-1707"), column(list, R.id.txtV_No));
        search.setText("zz");
        assertEquals("No match found for zz", ((TextView) root.findViewById(R.id.tvNoDataAvailable)).getText().toString());
    }
}
