/*
 * Opens a map screen for one stop. The vehicle number and coordinates come from the launching
 * intent's extras, a single marker goes at that point, and the camera jumps there without
 * animation. The up arrow closes the screen.
 */
package com.taltator.ancistech.vts.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.taltator.ancistech.vts.R;

import pl.mg6.android.maps.extensions.GoogleMap;
import pl.mg6.android.maps.extensions.MarkerOptions;
import pl.mg6.android.maps.extensions.SupportMapFragment;

/**
 * Shows one stop of a vehicle on the map; the toolbar carries the vehicle number.
 */
public class StoppageMap extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stoppage_map);

        // Without the extra, the title is null. Without coordinates, the point falls back to 0, 0.
        String vehicleNo = getIntent().getStringExtra("VehicleNo");
        LatLng stop = new LatLng(getIntent().getDoubleExtra("Lat", 0), getIntent().getDoubleExtra("Lon", 0));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(vehicleNo);
        }

        // The map fragment must be declared in the layout under this id, or the cast call throws
        // NullPointerException.
        GoogleMap googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getExtendedMap();
        googleMap.addMarker(new MarkerOptions().position(stop));
        // Zoom 15 frames the area around the marker at street level.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(stop, 15.0f));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish returns to whichever screen started this one, rather than a fixed parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
