/*
 * Checks which alerts the Alert screen lists. alertsShown stores a login, starts the screen with
 * the given intent, waits for its progress bar to hide, then reads each row's alert type and sorts
 * the result. Without a vehicle_id extra the list holds all four alerts of the user; with "11" it
 * holds the two alerts of that vehicle.
 */
package com.taltator.ancistech.vts.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.ancistech.vts.AppTest;
import com.taltator.ancistech.vts.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AlertTest extends AppTest {

    private static List<String> alertsShown(Intent intent) {
        loggedIn();
        Alert screen = Robolectric.buildActivity(Alert.class, intent).setup().get();
        // A progress bar that is no longer visible marks that loading has ended.
        waitUntil(() -> screen.findViewById(R.id.pb_alert).getVisibility() != View.VISIBLE);
        ListView list = (ListView) screen.findViewById(R.id.lvAlert);
        List<String> alerts = new ArrayList<>();
        // A list without an adapter gives an empty result instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            alerts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_AlertType)).getText().toString());
        // Sorting in natural order makes the comparison independent of the order the server
        // returns.
        alerts.sort(null);
        return alerts;
    }

    @Test
    public void alertsOfTheUserOrOfOneVehicle() {
        assertEquals(List.of("Idling over 10 minutes", "Ignition Off", "Over speed 48 km/h", "Power disconnected"),
                alertsShown(new Intent(context(), Alert.class)));
        assertEquals(List.of("Ignition Off", "Over speed 48 km/h"),
                alertsShown(new Intent(context(), Alert.class).putExtra("vehicle_id", "11")));
    }
}
