/*
 * Checks the alert report opened from drawer row 5. It covers today's alert types, another day's
 * alerts, the date rules with the no-data state, and the No Internet dialog shown after a recreate
 * without a network. It uses ReportTest's root view, its progress bar and its helpers for opening
 * a drawer row, picking dates and reading a list column.
 */
package com.taltator.ancistech.vts.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.main.MainActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AlertReportTest extends ReportTest {

    private List<String> alerts() {
        return column((ListView) root.findViewById(R.id.alertListview), R.id.tv_AlertType);
    }

    @Test
    public void alertsOfTodayThenOfAnotherRange() {
        openDrawerRow(5, R.id.pb_alertReport);
        List<String> today = alerts();
        // The order of today's alerts is not checked, so the types are sorted before comparing.
        today.sort(null);
        assertEquals(List.of("Idling over 10 minutes", "Ignition Off", "Over speed 48 km/h", "Power disconnected"), today);

        // 00:00 to 23:59 of one day ago covers that whole day and nothing else.
        pick(root.findViewById(R.id.btnFromDate), daysAgo(1), 0, 0);
        pick(root.findViewById(R.id.btnToDate), daysAgo(1), 23, 59);
        clickAndWait(root.findViewById(R.id.btnApply), progress);
        assertEquals(List.of("Door opened", "Passed East Industrial Park"), alerts());
        assertEquals(View.INVISIBLE, root.findViewById(R.id.txtNodata).getVisibility());
    }

    @Test
    public void dateRulesRefuseThenARangeWithoutAlertsShowsNoData() {
        openDrawerRow(5, R.id.pb_alertReport);
        refuseThenAcceptRanges("Date difference not allow more than 7 day", false);
        assertEquals(View.VISIBLE, root.findViewById(R.id.txtNodata).getVisibility());
        assertEquals(List.of(), alerts());
    }

    @Test
    public void rotatedWithoutNetworkShowsTheNoInternetDialog() {
        loggedIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        openRow(main.get(), 5);
        // The network is removed after the report has opened, so only the recreated screen finds
        // the connection missing.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.recreate();
        idle();
        assertEquals("No Internet", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
