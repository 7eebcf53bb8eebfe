/*
 * Exercises the main screen of a logged-in session under Robolectric. One test walks every drawer
 * row and the notification menu item and checks which fragment or activity each opens. The other
 * follows logout through its confirmation dialog to the login screen. Both read results from the
 * activity's shadow, which records started activities, and the logout test then reads the session
 * back through a new SessionHelper to see what logout erased and what it kept for the next login.
 */
package com.taltator.ancistech.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.ancistech.vts.AppTest;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.fragments.Dashboard;
import com.taltator.ancistech.vts.fragments.DashboardDetail;
import com.taltator.ancistech.vts.fragments.LiveTracking;
import com.taltator.ancistech.vts.fragments.Support;
import com.taltator.ancistech.vts.notification.Notification;
import com.taltator.ancistech.vts.reports.AlertReport;
import com.taltator.ancistech.vts.reports.KmsSummary;
import com.taltator.ancistech.vts.reports.StoppageSummaryReport;
import com.taltator.ancistech.vts.reports.SystemLogReport;
import com.taltator.ancistech.vts.reports.TravelSummaryReport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void drawerRowsAndMenuOpenTheirScreens() {
        loggedIn();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(openRow(activity, 0) instanceof Dashboard);
        ListView drawer = (ListView) activity.findViewById(R.id.lvDrawer);
        // The drawer has ten rows but only nine fragment classes are listed below, because row 9
        // starts SettingActivity instead of showing a fragment.
        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals("System Log", ((TextView) drawer.getAdapter().getView(8, null, drawer)
                .findViewById(R.id.txtDrawer)).getText().toString());

        Class<?>[] screens = {Dashboard.class, LiveTracking.class, DashboardDetail.class, TravelSummaryReport.class,
                StoppageSummaryReport.class, AlertReport.class, KmsSummary.class, Support.class, SystemLogReport.class};
        // The loop runs rows 1 to 9 and takes each index modulo 9, so rows 1 to 8 are checked in
        // order and the last pass wraps to row 0, reopening the Dashboard after System Log; row 9
        // is left to the check that follows.
        for (int row = 1; row <= screens.length; row++)
            assertEquals(screens[row % screens.length], openRow(activity, row % screens.length).getClass());

        openRow(activity, 9);
        // getNextStartedActivity removes the intent it returns, so the menu check below sees only
        // the Notification start.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_notification));
        assertEquals(Notification.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutClearsSessionKeepsPushTokenForNextLogin() {
        // A push token stored before logout lets the test show that logout keeps it.
        loggedIn().inserGCMID("token-1");
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextView logout = (TextView) activity.findViewById(R.id.txtLogout);
        assertEquals("Logout FLEETADMIN", logout.getText().toString());
        logout.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted, so the finish and the
        // next start are recorded before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A helper built from the context reads what logout left in storage, not state held by the
        // finished activity.
        SessionHelper helper = new SessionHelper(context());
        assertFalse(helper.checkLogin());
        assertEquals("", helper.getUerID());
        assertEquals("token-1", helper.getGCMregID());
        assertEquals("VTS24", helper.getServerName());

        // The login screen is built from the very intent logout started, and its username field
        // starts empty.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("", ((TextView) login.findViewById(R.id.edUsername)).getText().toString());
        LoginActivityTest.login(login, "fleetadmin", "admin123");
        // Logging in again ends in the expired message LoginActivityTest defines, and no service
        // is started from the kept token.
        waitUntil(() -> LoginActivityTest.EXPIRED.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedService());
    }
}
