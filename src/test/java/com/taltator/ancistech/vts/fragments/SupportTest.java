/*
 * Checks the feedback form of the Support fragment, which openSupport reaches through drawer row 7
 * of MainActivity before each test. send fills in the mobile number and the feedback, clicks send
 * and returns the snackbar text. The tests cover valid input opening an SMS view intent with the
 * trimmed text, each validation message with no intent started, and the message shown when no app
 * takes the intent.
 */
package com.taltator.ancistech.vts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.taltator.ancistech.vts.AppTest;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.main.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SupportTest extends AppTest {

    private MainActivity activity;

    @Before
    public void openSupport() {
        loggedIn();
        activity = Robolectric.setupActivity(MainActivity.class);
        // openRow returns the fragment it shows, which must be Support.
        assertTrue(openRow(activity, 7) instanceof Support);
    }

    /** Fills the form, clicks send and returns the snackbar text then shown. */
    private String send(String mobile, String feedback) {
        // the shown snackbar times out first: one queued behind it is held only weakly and may be collected
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((EditText) activity.findViewById(R.id.edMobileNo)).setText(mobile);
        ((EditText) activity.findViewById(R.id.edFeedBack)).setText(feedback);
        activity.findViewById(R.id.btnSend).performClick();
        // The snackbar appears only once the main looper has run the click's work.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void feedbackOpensSmsWithText() {
        // The feedback " Map is slow " reaches the SMS as "Map is slow", so surrounding spaces are
        // trimmed.
        assertEquals("Sms send sucess.", send("9800000011", " Map is slow "));
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The number becomes the sms: URI of the intent data.
        assertEquals("sms:9800000011", sms.getDataString());
        assertEquals("Map is slow", sms.getStringExtra("sms_body"));
    }

    @Test
    public void numberAndFeedbackAreChecked() {
        // Only spaces count as an empty number, so the number is trimmed before it is checked.
        assertEquals("Please enter mobile no.", send("  ", "Map is slow"));
        // Five digits are refused as a number, while the ten-digit number used elsewhere is
        // accepted.
        assertEquals("Please enter valid mobile number.", send("98000", "Map is slow"));
        assertEquals("Please write feedback.", send("9800000011", " "));
        // None of the three refused sends started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void noMessagingAppIsToldNotCrashed() {
        // a tablet: no app takes the SMS intent
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("No messaging app found.", send("9800000011", "Map is slow"));
    }
}
