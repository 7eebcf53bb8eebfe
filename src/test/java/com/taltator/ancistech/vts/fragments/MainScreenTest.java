package com.taltator.ancistech.vts.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.ancistech.vts.AppTest;
import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.main.MainActivity;
import com.taltator.ancistech.vts.models.DashboardDetailItem;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.SupportMapFragment;

/** The fragments run inside MainActivity as in the app; each test ends the activity (and LiveTracking's Timer). */
public abstract class MainScreenTest extends AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ListView list;

    @After
    public void endActivity() {
        if (controller != null)
            controller.pause().stop().destroy();
    }

    /** The main screen of the stored login: the Dashboard first. */
    protected void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    protected void openDrawerRow(int row) {
        openRow(activity, row);
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected View view(int id) {
        return activity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Waits until the Status screen shows this many vehicle rows. */
    protected void waitForRows(int rows) {
        waitUntil(() -> shown() instanceof DashboardDetail && shown().getView() != null
                && ((ListView) shown().getView().findViewById(R.id.lvDashboardDetail)).getCount() == rows);
        list = (ListView) view(R.id.lvDashboardDetail);
    }

    protected String vehicleNo(int row) {
        return ((DashboardDetailItem) list.getAdapter().getItem(row)).getVehicle_number();
    }

    /** The map stand-in of the Live Tracking screen now shown. */
    protected GoogleMap map() {
        return ((SupportMapFragment) shown().getChildFragmentManager().findFragmentById(R.id.map)).getExtendedMap();
    }
}
