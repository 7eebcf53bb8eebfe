package com.taltator.ancistech.vts.slideDatePicker;

import java.util.Date;

/**
 * Callback class called when the user interacts with the SlideDateTimePicker
 */
public abstract class SlideDateTimeListener {

    /**
     * Required in every subclass; onDateTimeCancel defaults to doing nothing.
     */
    public abstract void onDateTimeSet(Date date);

    /**
     * The user has cancelled the Picker/Dialog
     */
    public void onDateTimeCancel() {};

}
