/*
 * Shows a list of drivers passed in as JSON through the "DRIVER_INFO" intent extra, using a
 * RecyclerView and DriverAdapter; the floating button closes the screen.
 */
package com.taltator.ancistech.vts.main;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.adapters.DriverAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView rvDriver;
    /**
     * Parallel lists: index i in both describes the same driver, so entries are always appended to
     * both together.
     */
    private ArrayList<String> alDriverName;
    private ArrayList<String> alDriverNo;

    public DriverActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);

        alDriverName = new ArrayList<>();
        alDriverNo = new ArrayList<>();


        FloatingActionButton fabBack = (FloatingActionButton) findViewById(R.id.fabBack);
        rvDriver = (RecyclerView) findViewById(R.id.rvDriver);
        rvDriver.setLayoutManager(new LinearLayoutManager(this));

        setData(getIntent().getStringExtra("DRIVER_INFO"));

        //click listener
        fabBack.setOnClickListener(this);

    }

    /**
     * Parses an array of objects with DRIVER_NAME and DRIVER_NO; for example,
     * [{"DRIVER_NAME":"A","DRIVER_NO":"1"}] gives one row. The adapter is built only after every
     * element has been parsed, so any JSONException leaves the list without an adapter and only
     * logs the error.
     */
    private void setData(String DRIVER_INFO) {
        try {
            JSONArray array = new JSONArray(DRIVER_INFO);
            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.getJSONObject(i);
                String DRIVER_NAME = object.getString("DRIVER_NAME");
                String DRIVER_NO = object.getString("DRIVER_NO");


                alDriverName.add(DRIVER_NAME);
                alDriverNo.add(DRIVER_NO);

            }

            DriverAdapter adapter = new DriverAdapter(getApplicationContext(), alDriverName, alDriverNo);
            rvDriver.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("error_in_Driver", e.getMessage());
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.fabBack:
                finish();
                break;
        }
    }
}
