/*
 * Tests LoginActivity against a device already activated. registeredDevice stores server details
 * and a push token and grants the phone-state permission. The login helper types a user and
 * password and clicks the form's last child. TrackingServer.billing is set in some tests to a
 * function answering true for every user. The tests cover a successful login storing the session,
 * empty-field errors, each refusal the server can give, a stored session being checked again, and
 * a login that waits for the push token before it is sent.
 */
package com.taltator.ancistech.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.taltator.ancistech.vts.AppTest;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.SessionHelper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.TrackingServer;

public class LoginActivityTest extends AppTest {

    /**
     * Shared by the tests that expect the non-payment refusal.
     */
    static final String EXPIRED = "Login Expired Due to Non Payment of Bill.";

    @Before
    public void registeredDevice() {
        SessionHelper helper = new SessionHelper(context());
        helper.addServerDetail("VTS24", "127.0.0.1");
        helper.inserGCMID("token-1");
        // Granted up front so that no permission request interrupts the login flow.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Types the user and password and clicks the login button the way its layout binds it. */
    static void login(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.edUsername)).setText(user);
        ((EditText) activity.findViewById(R.id.edPassword)).setText(password);
        ViewGroup form = (ViewGroup) activity.findViewById(R.id.relativeLogin);
        // The button is found by position, so moving it within relativeLogin breaks this helper.
        form.getChildAt(form.getChildCount() - 1).performClick();
    }

    private static void loginShowsToast(LoginActivity activity, String user, String password, String toast) {
        // Reset so that a toast with the same text from an earlier login cannot satisfy the wait.
        ShadowToast.reset();
        login(activity, user, password);
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void paidLoginOpensMainScreenWithSession() {
        TrackingServer.billing = user -> true;
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        login(activity, "fleetadmin", "admin123");
        waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SessionHelper helper = new SessionHelper(context());
        assertTrue(helper.checkLogin());
        // The session keeps the user id the server returned along with the typed name and
        // password.
        assertEquals("1", helper.getUerID());
        assertEquals("fleetadmin", helper.getUerName());
        assertEquals("admin123", helper.getUerPassword());
    }

    @Test
    public void emptyFieldsSetErrors() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        EditText user = (EditText) activity.findViewById(R.id.edUsername);
        EditText password = (EditText) activity.findViewById(R.id.edPassword);
        // A user name of only a space counts as empty; the password field gets no error on this
        // attempt.
        login(activity, " ", "admin123");
        assertEquals("Please enter user name", user.getError().toString());
        assertNull(password.getError());
        login(activity, "fleetadmin", "");
        assertEquals("Please enter password", password.getError().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedLoginsShowTheServerAnswer() {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        loginShowsToast(activity, "fleetadmin", "wrong", "Invalid user");
        loginShowsToast(activity, "fleetadmin", "admin123", EXPIRED);

        // This user is refused with a dialog rather than a toast.
        login(activity, "olduser", "old789");
        // the progress dialog is an AlertDialog too: wait for the answer's dialog that follows it
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your account payment is due,please contact supplier.", shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());
        // A refused login leaves the activity open and stores no session.
        assertFalse(new SessionHelper(context()).checkLogin());
    }

    @Test
    public void storedSessionRechecksLicenceAndIsRefused() {
        TrackingServer.billing = user -> true;
        loggedIn();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        // The stored user name is filled in, and the stored login is sent again without a click.
        assertEquals("fleetadmin", ((EditText) activity.findViewById(R.id.edUsername)).getText().toString());
        waitUntil(() -> EXPIRED.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void firstLoginSendsTheDeviceIdOnceThePushTokenArrives() throws Exception {
        // Removing GCM_ID leaves the first login without a push token, so the login waits for one.
        prefs().edit().remove("GCM_ID").commit();
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        login(activity, "fleetadmin", "admin123");
        // the push registration stores its token and hands the login back, as RegistrationIntentService does
        new SessionHelper(context()).inserGCMID("token-2");
        // Hands the pending login back, as RegistrationIntentService would, now that a token is
        // stored.
        activity.sendLoginFromGcm();
        waitUntil(() -> EXPIRED.equals(ShadowToast.getTextOfLatestToast()));
        // The private IMEI_NO field is read by reflection and must equal the device id the session
        // helper holds.
        Field deviceId = LoginActivity.class.getDeclaredField("IMEI_NO");
        deviceId.setAccessible(true);
        assertEquals(new SessionHelper(context()).getIMEI(), deviceId.get(activity));
    }
}
