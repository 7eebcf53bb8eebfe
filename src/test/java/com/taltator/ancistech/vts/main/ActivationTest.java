/*
 * Tests the Activation screen, which turns an activation key into stored server details before the
 * login screen. activate builds the screen, types a key and clicks the activate button;
 * assertOpensLogin waits for the screen to finish and checks that LoginActivity started next. The
 * tests cover a valid key, an empty or wrong key, a stored server name skipping straight to login,
 * and a missing push token that starts RegistrationIntentService before activation completes.
 */
package com.taltator.ancistech.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.taltator.ancistech.vts.AppTest;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.notification.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActivationTest extends AppTest {

    private Activation activate(String key) {
        Activation activity = Robolectric.setupActivity(Activation.class);
        ((EditText) activity.findViewById(R.id.edActivationKey)).setText(key);
        activity.findViewById(R.id.btnActive).performClick();
        return activity;
    }

    private static void assertOpensLogin(Activation activity) {
        waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void validKeyStoresServerAndOpensLogin() {
        // A push token is stored first so that activation does not stop to register, unlike in the
        // last test.
        new SessionHelper(context()).inserGCMID("token-1");
        Activation activity = activate("ACT-2024-DEMO");
        assertOpensLogin(activity);
        SessionHelper helper = new SessionHelper(context());
        assertEquals("VTS24", helper.getServerName());
        // The key yields both the server name and its IP address, which are stored together.
        assertEquals("127.0.0.1", helper.getIpAddress());
    }

    @Test
    public void emptyOrWrongKeyIsRefused() {
        new SessionHelper(context()).inserGCMID("token-1");
        Activation activity = activate("");
        // An empty key is refused at once without a server call, so there is no wait here.
        assertEquals("Please enter activation key.", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.edActivationKey)).setText("ACT-WRONG");
        activity.findViewById(R.id.btnActive).performClick();
        // A wrong key is refused only after the server answers, so the test polls for the toast.
        waitUntil(() -> "Invalid Activation Code.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A refused key stores no server name, and the screen stays open.
        assertFalse(new SessionHelper(context()).isServerName());
    }

    @Test
    public void storedServerNameSkipsToLogin() {
        new SessionHelper(context()).addServerDetail("VTS24", "127.0.0.1");
        // No key is typed: a stored server name alone sends the user on to login.
        assertOpensLogin(Robolectric.setupActivity(Activation.class));
    }

    @Test
    public void withoutPushTokenRegistersThenActivates() {
        Activation activity = activate("ACT-2024-DEMO");
        // Without a token, the click starts the registration service first and stores nothing yet.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        assertFalse(new SessionHelper(context()).isServerName());

        // Robolectric does not run started services, so the queued intent is handled by hand. This
        // stores a token, after which activation finishes.
        Robolectric.buildIntentService(RegistrationIntentService.class, service).create().handleIntent();
        SessionHelper helper = new SessionHelper(context());
        assertFalse(helper.getGCMregID().isEmpty());
        assertOpensLogin(activity);
        assertEquals("VTS24", helper.getServerName());
    }
}
