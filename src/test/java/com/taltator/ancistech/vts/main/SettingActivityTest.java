/*
 * Checks the settings screen of a logged-in user. It covers password change checks ending in a
 * return to login, the start-up screen choice and its effect on MainActivity, and port selection
 * limited to four ports. It also checks how that selection shapes the status icons on the
 * dashboard detail rows, and that deactivation wipes stored preferences. Each test opens
 * SettingActivity first, which the click helper relies on, and reaches dialogs by clicking a row
 * and taking the latest dialog Robolectric recorded.
 */
package com.taltator.ancistech.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.taltator.ancistech.vts.AppTest;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.fragments.Dashboard;
import com.taltator.ancistech.vts.fragments.DashboardDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingActivityTest extends AppTest {

    private SettingActivity activity;

    private void open() {
        activity = Robolectric.setupActivity(SettingActivity.class);
    }

    /**
     * Clicks a settings row and idles the main looper so any dialog it posts is shown. It returns
     * the latest dialog, which may be a progress dialog when the row starts a request.
     */
    private Dialog click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the three password fields and clears earlier toasts, so an old message with the same
     * text cannot satisfy the wait, then presses Save and waits for the expected toast.
     */
    private void savePassword(Dialog dialog, String old, String next, String again, String toast) {
        ((EditText) dialog.findViewById(R.id.txtOldPass)).setText(old);
        ((EditText) dialog.findViewById(R.id.txtNewPass)).setText(next);
        ((EditText) dialog.findViewById(R.id.reyTypeNewPass)).setText(again);
        ShadowToast.reset();
        dialog.findViewById(R.id.btnSavePass).performClick();
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void changePasswordChecksThenBackToLogin() {
        loggedIn();
        open();
        Dialog dialog = click(R.id.tvChangePass);
        // Each refused case fails one check in turn: wrong old password, empty new password, empty
        // retype, and retype mismatch. The leading spaces are part of the expected messages.
        savePassword(dialog, "wrong", "admin123", "admin123", "Old password does'n match.!");
        savePassword(dialog, "admin123", "", "admin123", " Please enter new password.");
        savePassword(dialog, "admin123", "admin123", "", " Please Retype new password.");
        savePassword(dialog, "admin123", "admin123", "admin12", " Retype password does'n match.!");
        // None of the refusals leaves the settings screen.
        assertFalse(activity.isFinishing());
        // the stand-in keeps the new password: the same one keeps user 1's login for other tests
        savePassword(dialog, "admin123", "admin123", "admin123", "Password change Successfully..");
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new SessionHelper(context()).checkLogin());
    }

    @Test
    public void startUpScreenChosenInSettingsOpensFirst() {
        loggedIn();
        open();
        Dialog dialog = click(R.id.tvStartUp);
        // Picking the status option closes the dialog at once and stores start-up position 1,
        // which MainActivity then shows as DashboardDetail.
        dialog.findViewById(R.id.rbStatus).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, new SessionHelper(context()).getStartUpPosition());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof DashboardDetail);
        // the start-up screen counts as the drawer's last row, so the Dashboard row opens the Dashboard
        assertTrue(openRow(main, 0) instanceof Dashboard);
    }

    @Test
    public void portSettingsKeepAtMostFourPortsShownInStatusRows() {
        loggedIn();
        open();
        click(R.id.tvPort);
        // the port list request shows a progress dialog first
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView ports = (ListView) dialog.findViewById(R.id.lvSetting);
        // rows as getPortList names them: IGNITION, AC, FUEL, POWER, TANK, DOOR, TEMPRATURE, GPS
        boolean[] checked = {true, true, false, true, false, false, false, true};
        // The loaded selection has exactly four checks, at rows 0, 1, 3 and 7.
        for (int i = 0; i < checked.length; i++)
            assertEquals(checked[i], ((CheckBox) ports.getAdapter().getView(i, null, ports).findViewById(R.id.chkPort)).isChecked());
        assertEquals(checked.length, ports.getAdapter().getCount());
        // The port list is kept in the local vts.db database, which exists once the dialog has
        // loaded.
        assertTrue(activity.getDatabasePath("vts.db").exists());

        ((CheckBox) ports.getAdapter().getView(2, null, ports).findViewById(R.id.chkPort)).setChecked(true);
        // With FUEL also checked, five ports are selected, so saving is refused and the dialog
        // stays open.
        dialog.findViewById(R.id.btnSaveSetting).performClick();
        assertEquals("Please select 4 ports.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((CheckBox) ports.getAdapter().getView(1, null, ports).findViewById(R.id.chkPort)).setChecked(false);
        // Unchecking AC brings the count back to four, and saving now closes the dialog.
        dialog.findViewById(R.id.btnSaveSetting).performClick();
        assertFalse(dialog.isShowing());

        // Row 2 opens the dashboard detail, and the wait covers its asynchronous list load.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        openRow(main, 2);
        waitUntil(() -> main.findViewById(R.id.lvDashboardDetail) != null
                && ((ListView) main.findViewById(R.id.lvDashboardDetail)).getCount() > 0);
        ListView rows = (ListView) main.findViewById(R.id.lvDashboardDetail);
        LinearLayout icons = (LinearLayout) rows.getAdapter().getView(0, null, rows).findViewById(R.id.linearPort);
        // The first row shows one icon per saved port, in list order IGNITION, FUEL, POWER and
        // GPS, with FUEL gray and the rest green for that vehicle.
        int[] shown = {R.drawable.dd_ing_green, R.drawable.dd_fuel_gray, R.drawable.dd_pwr_green, R.drawable.dd_gps_green};
        assertEquals(shown.length, icons.getChildCount());
        for (int i = 0; i < shown.length; i++)
            assertEquals(shown[i], shadowOf(((ImageView) icons.getChildAt(i)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deactivateClearsEverythingAndOpensActivation() {
        // MainActivity is started first so the test can check that deactivation finishes it as
        // well as the settings screen.
        loggedIn().inserGCMID("token-1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        open();
        ((SwitchCompat) activity.findViewById(R.id.swDeactivate)).setChecked(true);
        // Turning the switch on asks for confirmation; confirming runs the deactivation, which the
        // test waits for through the settings screen finishing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> activity.isFinishing());

        // An empty map string means every stored preference, the push token included, was removed.
        assertEquals("{}", prefs().getAll().toString());
        assertTrue(main.isFinishing());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activation.class.getName(), next.getComponent().getClassName());
    }
}
