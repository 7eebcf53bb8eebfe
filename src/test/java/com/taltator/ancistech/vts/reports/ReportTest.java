package com.taltator.ancistech.vts.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.taltator.ancistech.vts.AppTest;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Report screens as the drawer of the main screen opens them, behind a stored login. */
abstract class ReportTest extends AppTest {

    MainActivity activity;
    View root;
    View progress;

    /** Opens the drawer row and waits for the screen's first reply (its progress bar hidden). */
    void openDrawerRow(int row, int progressId) {
        loggedIn();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        root = openRow(activity, row).getView();
        progress = root.findViewById(progressId);
        waitUntil(() -> progress.getVisibility() != View.VISIBLE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and waits until the progress bar it shows is hidden again by the reply. */
    static void clickAndWait(View view, View progress) {
        view.performClick();
        waitUntil(() -> progress.getVisibility() != View.VISIBLE);
    }

    static Calendar daysAgo(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -days);
        return day;
    }

    static Calendar date(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        date.set(year, month - 1, day);
        return date;
    }

    /** Opens the app's date-time picker from the button and answers it with that day at hour:minute. */
    static void pick(View button, Calendar day, int hour, int minute) {
        button.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.sdtDatePicker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        TimePicker time = dialog.findViewById(R.id.sdtTimePicker);
        time.setHour(hour);
        time.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The date rules on Apply: to before from and more than 7 days are refused with a toast (and the
     * range put back to today when the screen resets it), across a month end too; exactly 7 days is sent.
     */
    void refuseThenAcceptRanges(String moreThanSevenDays, boolean resets) {
        Button from = root.findViewById(R.id.btnFromDate), to = root.findViewById(R.id.btnToDate);
        View apply = root.findViewById(R.id.btnApply);
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date()) + " 00:00:00";
        pick(from, date(2024, 1, 11), 0, 0);
        pick(to, date(2024, 1, 10), 0, 0);
        apply.performClick();
        assertEquals("To Date : Must be greater than From Date", ShadowToast.getTextOfLatestToast());
        assertEquals(resets ? today : "11-01-2024 00:00:00", from.getText().toString());
        pick(from, date(2024, 1, 28), 0, 0);
        pick(to, date(2024, 2, 5), 0, 0);
        apply.performClick();
        assertEquals(moreThanSevenDays, ShadowToast.getTextOfLatestToast());
        assertEquals(resets ? today : "28-01-2024 00:00:00", from.getText().toString());
        ShadowToast.reset();
        pick(to, date(2024, 2, 4), 0, 0);
        if (resets)
            pick(from, date(2024, 1, 28), 0, 0);
        clickAndWait(apply, progress);
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** Opens the filter panel, ticks one company row and, when group is above 0, one group row, and applies. */
    void filter(int company, int group) {
        shadowOf(activity).clickMenuItem(R.id.filter);
        ListView companies = root.findViewById(R.id.lvCompany), groups = root.findViewById(R.id.lvGroup);
        waitUntil(() -> companies.getAdapter() != null);
        companies.clearChoices();
        companies.performItemClick(null, company, company);
        root.findViewById(R.id.btnGroup).performClick();
        if (group > 0) {
            waitUntil(() -> groups.getVisibility() == View.VISIBLE);
            groups.performItemClick(null, group, group);
        } else {
            waitUntil(() -> "No group available".equals(ShadowToast.getTextOfLatestToast()));
        }
        clickAndWait(root.findViewById(R.id.btnFilterApply), progress);
    }

    /** The company list fails to load (no server at the address); Group then asks for a company. */
    void tapGroupAfterAFailedCompanyLoad() {
        prefs().edit().putString("IPADDRESS", "127.0.0.2").commit();
        shadowOf(activity).clickMenuItem(R.id.filter);
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        root.findViewById(R.id.btnGroup).performClick();
        assertEquals("Please select Company.", ShadowToast.getTextOfLatestToast());
    }

    /** The text of one view in every row the list shows. */
    static List<String> column(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return texts;
    }
}
