/*
 * Hosts the signed-in screen: a toolbar, a side drawer of menu rows and a frame container whose
 * fragment is swapped as rows are tapped. onCreate picks the first fragment from the package name
 * and the stored start-up choice, and records which drawer row that fragment belongs to in
 * lastPosition. onItemClick reads and updates lastPosition so that tapping the current row only
 * closes the drawer. The logout link asks for confirmation, sends a logout token over a socket on
 * a background task, clears the session and opens the login screen. Back presses close the drawer
 * first, then pop the fragment back stack, and leave the task once the stack is empty.
 */
package com.taltator.ancistech.vts.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.adapters.DrawerAdapter;
import com.taltator.ancistech.vts.extra.ChangeUi;
import com.taltator.ancistech.vts.extra.ContextURL;
import com.taltator.ancistech.vts.extra.InternetCheck;
import com.taltator.ancistech.vts.extra.SessionHelper;
import com.taltator.ancistech.vts.extra.SocketConnection;
import com.taltator.ancistech.vts.fragments.AditiDashboard;
import com.taltator.ancistech.vts.fragments.Dashboard;
import com.taltator.ancistech.vts.fragments.DashboardDetail;
import com.taltator.ancistech.vts.fragments.LiveTracking;
import com.taltator.ancistech.vts.fragments.MetroDashboard;
import com.taltator.ancistech.vts.fragments.Support;
import com.taltator.ancistech.vts.notification.Notification;
import com.taltator.ancistech.vts.reports.AlertReport;
import com.taltator.ancistech.vts.reports.KmsSummary;
import com.taltator.ancistech.vts.reports.StoppageSummaryReport;
import com.taltator.ancistech.vts.reports.SystemLogReport;
import com.taltator.ancistech.vts.reports.TravelSummaryReport;

import java.util.Locale;

/**
 * Serves as its own drawer row listener and logout link listener, so onItemClick and onClick below
 * handle all drawer and logout input.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Drawer row index of the fragment now shown; 100 matches none of the row positions handled
     * below, so the next tap on any row loads its item.
     */
    private int lastPosition = 0;
    /**
     * Set in onCreate to the most recently created instance, so it is null until the first
     * onCreate runs.
     */
    static MainActivity mainActivity;
    /**
     * userID is read in onCreate and IMEI in onClick; both are later joined into the logout token
     * built on a background thread.
     */
    private String packageName, userID, IMEI;
    private SessionHelper helper;
    private LinearLayout lvMain;
    private ListView mDrawerListView;
    private FragmentManager fragmentManager;
    private DrawerLayout mDrawerLayout;
    private Fragment fragment;
    /**
     * Used only before Honeycomb, where each zero-length animation must start from the offset the
     * previous one ended at.
     */
    private float lastTranslate = 0.0f;
    /**
     * Tags let removeOldFragmentIfAvailable find the fragment a row added earlier.
     */
    private static final String TAG_LIVE_TRACKING = "LiveTracking", TAG_DASHBOARD = "Dashboard", TAG_DASHBOARD_DETAIL = "DashboardDetail",
            TAG_TRAVEL_SUMMERY = "TravelSummary", TAG_STOPPAGE_SUMMERY = "StoppageSummary", TAG_ALERT_REPORT = "AlertReport",
            TAG_KMS_SUMMARY = "KmsSummary", TAG_SUPPORT = "Support", TAG_SYSTEM_LOG = "SystemLog";

    /**
     * Returns whatever onCreate last stored, with no check that that activity is still alive.
     */
    public static MainActivity getInstance() {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        helper = new SessionHelper(MainActivity.this);
        userID = helper.getUerID();

        // Publishes this instance for getInstance only after the session helper and user ID are
        // ready.
        mainActivity = this;


        packageName = getPackageName();

        fragmentManager = getSupportFragmentManager();


        ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);

        ChangeUi.changeLogo(true, packageName, imgLogo, null, MainActivity.this);

        lvMain = (LinearLayout) findViewById(R.id.lvMain);


        TextView txtLogout = (TextView) findViewById(R.id.txtLogout);

        // The user name is upper-cased in the device's default locale, so letters map by that
        // locale's rules.
        final String logoutLabel = "Logout " + helper.getUerName().toUpperCase(Locale.getDefault());
        txtLogout.setText(logoutLabel);

        txtLogout.setOnClickListener(this);

        mDrawerListView = (ListView) findViewById(R.id.lvDrawer);

        DrawerAdapter dAdapter = new DrawerAdapter(MainActivity.this);
        mDrawerListView.setAdapter(dAdapter);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(Color.WHITE);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer);

        // The same string resource serves as both the open and the close accessibility
        // description.
        ActionBarDrawerToggle mActionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,R.string.app_name,R.string.app_name)
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

                // Any keyboard still open for a focused field is hidden as soon as the drawer
                // starts to move.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = getCurrentFocus();

                if (v != null)
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Slide the main content along with the drawer
                final float moveFactor = (mDrawerListView.getWidth() * slideOffset);
                // Newer platforms shift the view directly; older ones fake the shift with an
                // animation that keeps its end state, e.g. a 600 px list at offset 0.5 moves the
                // content 300 px.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    lvMain.setTranslationX(moveFactor);
                } else {
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    lvMain.startAnimation(anim);
                    lastTranslate = moveFactor;
                }
            }
        };
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);
        mActionBarDrawerToggle.syncState();

        mDrawerListView.setOnItemClickListener(this);

        // One package name always opens live tracking; every other package follows the start-up
        // position saved in the session.
        if (packageName.equals(ContextURL.RETAIL)) {
            fragment = new LiveTracking();
            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
        } else {
            // A stored value other than 0, 1 or 2 matches no case, so no fragment is placed and
            // lastPosition stays 0.
            switch (helper.getStartUpPosition()) {
                case 0:
                    if (packageName.contains("fleetsecure"))
                        fragment = new MetroDashboard();
                    else if (packageName.contains("aditi"))
                        fragment = new AditiDashboard();
                    else
                        fragment = new Dashboard();
                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    break;

                case 1:
                    fragment = new DashboardDetail();
                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    // Row 2 of the drawer is the detail dashboard, so the drawer treats that row
                    // as already open.
                    lastPosition = 2;
                    break;

                case 2:
                    fragment = new LiveTracking();
                    fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
                    // Row 1 of the drawer is live tracking, matching this start-up fragment.
                    lastPosition = 1;
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the notification item is handled here; the super call still runs for every item,
        // this one included.
        if (id == R.id.action_notification) {
            Intent notificationIntent = new Intent(this, Notification.class);
            startActivity(notificationIntent);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 9, and position 8 where it opens settings, always resets lastPosition to 0
        // first, so tapping it never just closes the drawer as a repeat of the current item.
        if (position == 9 || (position == 8 && packageName.equals("com.taltator.pacetrak.vts")))
            lastPosition = 0;

        // A tap on the row already shown only closes the drawer and reloads nothing.
        if (position == lastPosition)
            mDrawerLayout.closeDrawers();
        else {

            // Without a network connection no row loads anything.
            if (InternetCheck.isNetworkAvailable(this)) {

                // This package's drawer only handles positions 0 and 1; any other position loads
                // nothing but still becomes lastPosition.
                if (packageName.equals(ContextURL.RETAIL)) {
                    switch (position) {
                        case 0:
                            helper.removeTrackingToken();
                            helper.addSingleVehicle(false);
                            fragment = new LiveTracking();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, TAG_LIVE_TRACKING).addToBackStack(null).commit();
                            break;

                        case 1:
                            fragment = new AlertReport();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, TAG_ALERT_REPORT).addToBackStack(null).commit();
                            break;

                    }
                } else {
                    switch (position) {

                        case 0:
                            // The earlier fragment with this tag, if still added, is removed in
                            // its own transaction queued ahead of the replace that adds the new
                            // one.
                            removeOldFragmentIfAvailable(TAG_DASHBOARD);

                            if (packageName.contains("fleetsecure"))
                                fragment = new MetroDashboard();
                            else if (packageName.contains("aditi"))
                                fragment = new AditiDashboard();
                            else
                                fragment = new Dashboard();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, TAG_DASHBOARD).addToBackStack(null).commit();
                            break;

                        case 1:
                            removeOldFragmentIfAvailable(TAG_LIVE_TRACKING);

                            // The stored tracking token and single-vehicle flag are reset so live
                            // tracking opens on the general view rather than a vehicle picked
                            // earlier.
                            helper.removeTrackingToken();
                            helper.addSingleVehicle(false);
                            fragment = new LiveTracking();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, TAG_LIVE_TRACKING).addToBackStack(null).commit();
                            break;

                        case 2:
                            removeOldFragmentIfAvailable(TAG_DASHBOARD_DETAIL);
                            fragment = new DashboardDetail();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, TAG_DASHBOARD_DETAIL).addToBackStack(null).commit();
                            break;

                        case 3:
                            removeOldFragmentIfAvailable(TAG_TRAVEL_SUMMERY);
                            fragment = new TravelSummaryReport();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, TAG_TRAVEL_SUMMERY).addToBackStack(null).commit();
                            break;

                        case 4:
                            removeOldFragmentIfAvailable(TAG_STOPPAGE_SUMMERY);
                            fragment = new StoppageSummaryReport();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, TAG_STOPPAGE_SUMMERY).addToBackStack(null).commit();
                            break;

                        case 5:
                            removeOldFragmentIfAvailable(TAG_ALERT_REPORT);
                            fragment = new AlertReport();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, TAG_ALERT_REPORT).addToBackStack(null).commit();
                            break;

                        case 6:
                            removeOldFragmentIfAvailable(TAG_KMS_SUMMARY);
                            fragment = new KmsSummary();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, TAG_KMS_SUMMARY).addToBackStack(null).commit();
                            break;

                        case 7:
                            removeOldFragmentIfAvailable(TAG_SUPPORT);
                            fragment = new Support();
                            fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, TAG_SUPPORT).addToBackStack(null).commit();
                            break;

                        case 8:
                            // For this one package, row 8 opens settings as a separate activity
                            // and leaves the frame untouched; other packages get the system log
                            // report.
                            if (packageName.equals("com.taltator.pacetrak.vts")) {
                                Intent settingsIntent = new Intent(MainActivity.this, SettingActivity.class);
                                startActivity(settingsIntent);
                            } else {
                                removeOldFragmentIfAvailable(TAG_SYSTEM_LOG);
                                fragment = new SystemLogReport();
                                fragmentManager.beginTransaction().replace(R.id.frame_container, fragment, TAG_SYSTEM_LOG).addToBackStack(null).commit();
                                break;
                            }
                            break;

                        case 9:
                            Intent settingsIntent = new Intent(MainActivity.this, SettingActivity.class);
                            startActivity(settingsIntent);
                            break;
                    }
                }
                // Recorded even when the row opened an activity; the reset at the top makes that
                // row load again on its next tap.
                lastPosition = position;
            } else {
                // Nothing was loaded, so the next tap on any row, this one too, opens its item.
                lastPosition = 100;
            }

            // A subtitle set by the previous fragment is cleared so it is not shown over the newly
            // loaded one.
            if (getSupportActionBar().getSubtitle() != null)
                getSupportActionBar().setSubtitle(null);

            mDrawerLayout.closeDrawers();
        }

    }

    /**
     * Only a fragment that is still added is removed; a tagged fragment that is only on the back
     * stack is left alone.
     */
    private void removeOldFragmentIfAvailable(String TAG) {
        Fragment oldFragment = fragmentManager.findFragmentByTag(TAG);
        if (oldFragment != null && oldFragment.isAdded())
            fragmentManager.beginTransaction().remove(oldFragment).commit();
    }

    /**
     * Lets code holding this activity force the next row tap to reload, e.g. after the shown
     * content has changed without a drawer tap.
     */
    public void changeLastPosition() {
        lastPosition = 100;
    }

    @Override
    public void onClick(View v) {
        // Without a network connection the logout link does nothing, so the session is never
        // cleared offline.
        if (InternetCheck.isNetworkAvailable(MainActivity.this)) {
            IMEI = helper.getIMEI();
            logoutDialog();
        }
    }

    /**
     * Runs the logout request off the main thread; its result is only logged and is not used by
     * the caller.
     */
    public class logoutTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String response = null;
            try {
                SocketConnection socketConnection = new SocketConnection();
                // The token is the literal LogOut and the user ID and IMEI, each followed by a
                // pipe.
                String token = "LogOut|" + userID + "|" + IMEI + "|";
                response = socketConnection.EstablishConnection(getApplicationContext(), token);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed connection leaves the response null, which is logged as the text null.
            Log.e("response", "" + response);
            return response;
        }
    }

    /**
     * Any exception while building or showing the dialog is caught and dropped, so no dialog
     * appears.
     */
    public void logoutDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Log out");
            builder.setMessage("Are you sure,you want to logout ?");
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The task is started before the session is cleared; it reads the userID and
                    // IMEI fields of this activity, which the clear call below does not change.
                    new logoutTask().execute();
                    // With the session cleared and this activity finished, the login screen
                    // becomes the only screen left.
                    helper.cleareUserDetail();
                    Intent iLogin = new Intent(getApplicationContext(), LoginActivity.class);
                    startActivity(iLogin);
                    finish();
                    dialog.dismiss();
                }
            });

            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            // The window size is set before show so the dialog wraps its content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.show();

        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Logs the back stack depth before deciding whether to pop or to leave.
        Log.e("COUNT", "" + fragmentManager.getBackStackEntryCount());
        try {

            if (getSupportActionBar().getSubtitle() != null)
                getSupportActionBar().setSubtitle(null);

            // An open drawer takes the back press, and no fragment is popped.
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
                mDrawerLayout.closeDrawer(GravityCompat.START);
            else {
                // With nothing on the back stack, the task is sent to the background and this
                // activity is finished instead of staying on an empty frame.
                if (fragmentManager.getBackStackEntryCount() == 0) {
                    moveTaskToBack(true);
                    finish();
                } else
                    super.onBackPressed();
            }
            // After any back press the drawer no longer knows which row is shown, so the next tap
            // on any row loads its item.
            lastPosition = 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
