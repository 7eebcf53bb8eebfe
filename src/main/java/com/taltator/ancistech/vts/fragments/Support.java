/*
 * Collects a mobile number and feedback text and passes them to the device's messaging app. The
 * button handler checks for an empty number, then calls SessionHelper.isContactValid, then checks
 * for empty feedback, and shows a snackbar for the first check that fails. Only when all pass does
 * it open an SMS view intent with the text prefilled.
 */
package com.taltator.ancistech.vts.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.extra.SessionHelper;

public class Support extends Fragment implements View.OnClickListener {

    private EditText edMobileNo, edFeedback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View convertView = inflater.inflate(R.layout.suopport, container, false);

        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(R.string.Support);
            }
        }

        edMobileNo = (EditText) convertView.findViewById(R.id.edMobileNo);
        edFeedback = (EditText) convertView.findViewById(R.id.edFeedBack);

        Button btnSend = (Button) convertView.findViewById(R.id.btnSend);

        btnSend.setOnClickListener(this);

        return convertView;
    }

    @Override
    public void onClick(View v) {

        // The emptiness check trims spaces, but the validity check and the SMS number use the text
        // as entered, untrimmed.
        if (edMobileNo.getText().toString().trim().length() == 0) {
            Snackbar.make(v, "Please enter mobile no.", Snackbar.LENGTH_SHORT).show();
        } else if (SessionHelper.isContactValid(edMobileNo.getText().toString())) {

            if (edFeedback.getText().toString().trim().length() == 0) {
                Snackbar.make(v, "Please write feedback.", Snackbar.LENGTH_SHORT).show();
            } else {
                // The snackbar appears before the messaging app opens. The message is only
                // prefilled, and the user still sends it from that app.
                Snackbar.make(v, "Sms send sucess.", Snackbar.LENGTH_SHORT).show();
                sendSms(edMobileNo.getText().toString(), edFeedback.getText().toString().trim());
            }
        } else {
            Snackbar.make(v, "Please enter valid mobile number.", Snackbar.LENGTH_SHORT).show();
        }
    }

    private void sendSms(String mobileNumber, String msg) {

        // The "sms:" scheme with ACTION_VIEW opens a messaging app addressed to this number, and
        // "sms_body" supplies the draft text.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + mobileNumber));
        intent.putExtra("sms_body", msg);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Snackbar.make(edMobileNo, "No messaging app found.", Snackbar.LENGTH_SHORT).show();
        }
    }
}
