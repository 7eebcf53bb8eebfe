/*
 * Progress dialog that the user cannot cancel, showing either a fixed wait message or one the
 * caller passes in, so code must dismiss it.
 */
package com.taltator.ancistech.vts.widgets;

import android.app.ProgressDialog;
import android.content.Context;

public class MyProgressDialog extends ProgressDialog {

    public MyProgressDialog(Context context) {
        super(context);
        setCancelable(false);
        setMessage("Please wait.");
    }

    public MyProgressDialog(Context context, String message) {
        super(context);
        setCancelable(false);
        setMessage(message);
    }
}
