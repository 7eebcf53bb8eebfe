/*
 * Shows a date picker and a time picker in one AlertDialog. A Builder fills the fragment's fields
 * before show, and each field is read when the dialog is created. OK combines the two pickers into
 * one Date to the minute, clamps it to the max date, and passes it to the listener. Cancel, back
 * or a touch outside reports a cancel instead. Button colours are applied in onStart, once the
 * dialog exists.
 */
package com.taltator.ancistech.vts.slideDatePicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.taltator.ancistech.vts.R;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog picking a date and a time, not later than the max date, answered through
 * SlideDateTimeListener. The theme is one of android.app.AlertDialog's THEME_* values; the
 * indicator colour tints the dialog's buttons.
 */
@SuppressWarnings("deprecation")
public class SlideDateTimePicker extends DialogFragment {

    /**
     * These live only in plain fields, not in fragment arguments. If the system recreates the
     * fragment, they start over at their defaults.
     */
    private FragmentManager fragmentManager;
    private SlideDateTimeListener listener;
    private Date initialDate, maxDate;
    private int theme, indicatorColor;
    private boolean is24HourTime, isIndicatorColor;

    public void show() {
        // Needs a Builder-built picker, since fragmentManager is set only there.
        show(fragmentManager, "SlideDateTimePicker");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.slide_date_time_picker, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.sdtDatePicker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.sdtTimePicker);

        Calendar calendar = Calendar.getInstance();
        // With no initial date, the pickers start at the current time.
        if (initialDate != null) calendar.setTime(initialDate);
        // The max date is set before init, so the starting day is checked against it.
        if (maxDate != null) datePicker.setMaxDate(maxDate.getTime());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker.setIs24HourView(is24HourTime);
        // The Integer setters used here are deprecated, hence the class-level SuppressWarnings.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        return new AlertDialog.Builder(getActivity(), theme)
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        // clear zeroes seconds and milliseconds, so the result is exact to the
                        // minute.
                        picked.clear();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        Date date = picked.getTime();
                        // The date picker blocks later days but not later times that day. With a
                        // max of 10:30 and 11:00 picked on that day, maxDate itself is returned.
                        if (maxDate != null && date.after(maxDate)) date = maxDate;
                        // Without a listener, the choice is dropped.
                        if (listener != null) listener.onDateTimeSet(date);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A button click dismisses rather than cancels, so onCancel does not also
                        // fire here and the listener hears one cancel.
                        if (listener != null) listener.onDateTimeCancel();
                    }
                })
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is shown in super.onStart, and its buttons exist only after that, so tinting
        // must follow that call.
        if (isIndicatorColor) {
            AlertDialog dialog = (AlertDialog) getDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(indicatorColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(indicatorColor);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back and touches outside the dialog arrive here, not through the Cancel button.
        if (listener != null) listener.onDateTimeCancel();
    }

    public static class Builder {
        /**
         * The builder wraps one instance, so calling build twice returns the same fragment.
         */
        private final SlideDateTimePicker picker = new SlideDateTimePicker();

        public Builder(FragmentManager fragmentManager) {
            picker.fragmentManager = fragmentManager;
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.listener = listener;
            return this;
        }

        /**
         * A null date starts the picker at the current time.
         */
        public Builder setInitialDate(Date initialDate) {
            picker.initialDate = initialDate;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            picker.maxDate = maxDate;
            return this;
        }

        /**
         * Left at 0, AlertDialog.Builder uses its default dialog theme.
         */
        public Builder setTheme(int theme) {
            picker.theme = theme;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            picker.is24HourTime = is24HourTime;
            return this;
        }

        public Builder setIndicatorColor(int indicatorColor) {
            picker.indicatorColor = indicatorColor;
            // A separate flag is needed because 0 is itself a valid colour.
            picker.isIndicatorColor = true;
            return this;
        }

        public SlideDateTimePicker build() {
            return picker;
        }
    }
}
