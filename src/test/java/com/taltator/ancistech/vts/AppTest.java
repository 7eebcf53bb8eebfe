package com.taltator.ancistech.vts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.taltator.ancistech.vts.extra.ContextURL;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.main.MainActivity;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TrackingServer;

/** Starts the stand-in server on this machine and points the app at it before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    static TrackingServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = new TrackingServer(Paths.get("stubs/server/data.txt"));
            server.start();
        }
    }

    @Before
    public void storeServerAddress() throws Exception {
        TrackingServer.billing = userName -> false;
        prefs().edit().putString("IPADDRESS", "127.0.0.1").commit();
        // The design library keeps the snackbar on screen in a static manager that outlives a test.
        Field snackbars = Class.forName("android.support.design.widget.SnackbarManager").getDeclaredField("sSnackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return context().getSharedPreferences(ContextURL.SHARE_PREF, 0);
    }

    /** A stored login and server, as after a paid login: screens behind the login start here. */
    protected static SessionHelper loggedIn() {
        SessionHelper helper = new SessionHelper(context());
        helper.addServerDetail("VTS24", "127.0.0.1");
        helper.createLoginSession("1", "fleetadmin", "admin123");
        return helper;
    }

    /** Clicks a drawer row of the main screen and returns the screen then shown in the frame. */
    protected static Fragment openRow(MainActivity activity, int row) {
        ListView drawer = (ListView) activity.findViewById(R.id.lvDrawer);
        drawer.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** Runs the main looper until the condition holds (the server answers on background threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met in 15 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
