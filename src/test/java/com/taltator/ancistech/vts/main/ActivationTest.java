package com.taltator.ancistech.vts.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.taltator.ancistech.vts.AppTest;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.SessionHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActivationTest extends AppTest {

    @Test
    public void validKeyStoresServerAndOpensLogin() {
        new SessionHelper(context()).inserGCMID("token-1");
        Activation activity = Robolectric.setupActivity(Activation.class);
        ((EditText) activity.findViewById(R.id.edActivationKey)).setText("ACT-2024-DEMO");
        activity.findViewById(R.id.btnActive).performClick();
        waitUntil(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(activity.isFinishing());
        SessionHelper helper = new SessionHelper(context());
        assertEquals("VTS24", helper.getServerName());
        assertEquals("127.0.0.1", helper.getIpAddress());
    }
}
