/*
 * Lists saved notification messages in reverse read order and lets the user refresh or delete
 * them. onCreate and refreshNotification both read every message through
 * DatabaseHelper.selectRecord and copy them into sNotificationArr from the last key down. They
 * feed each message to NotificationAdapter, and when nothing is stored they show the single entry
 * "No New Notification" instead. The delete menu item checks sNotificationArr[0] against that
 * placeholder before opening the confirm dialog, which empties the table and lists the placeholder.
 */
package com.taltator.ancistech.vts.notification;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.taltator.ancistech.vts.R;
import com.taltator.ancistech.vts.adapters.NotificationAdapter;
import com.taltator.ancistech.vts.extra.SessionHelper;

import java.util.Hashtable;

public class Notification extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    Dialog dialogDelete;
    ListView lv;
    NotificationAdapter adapter = null;
    /**
     * Messages keyed "0" to size-1 by read position, as returned by selectRecord.
     */
    Hashtable<String, String> htData = null;
    /**
     * Holds the messages in display order. Element 0 is either the first shown message or the
     * placeholder text that the delete action compares against.
     */
    String[] sNotificationArr = null;

    SwipeRefreshLayout swipeRefresh;
    SessionHelper helper;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        /* Set SwipeRefreshLayout Colors in a 4-step */
        swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
        if (swipeRefresh != null){
            swipeRefresh.setColorSchemeResources(R.color.mapBlue, R.color.mapGreen, R.color.mapYellow, R.color.mapRed);
            swipeRefresh.setOnRefreshListener(this);
        }

        helper = new SessionHelper(this);

        /* Declare Dialog */
        dialogDelete = new Dialog(this);
        dialogDelete.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDelete.setContentView(R.layout.dialog_delete);

        /* Set Toolbar as Action Bar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notification");

        Log.e("notification", "In Activity Notification");
        adapter = new NotificationAdapter(getApplicationContext());
        lv = (ListView) findViewById(R.id.listView2);

        /* Select Notification data from a sqdb */
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());

        htData = dbHelper.selectRecord();
        Log.e("htData", "" + htData);
        int Counter = htData.size(), j = 0;

        // An empty result means the table had no rows or the read failed; both cases show the
        // placeholder.
        if (htData.size() > 0) {
            sNotificationArr = new String[htData.size()];

            // Walks the keys from size-1 down to 0. With 3 rows, i=3 puts key "2" in slot 0 and
            // i=1 puts key "0" in slot 2.
            for (int i = Counter; i > 0; i--) {
                sNotificationArr[j] = htData.get("" + ((i - 1)));

                lv.setAdapter(adapter);
                adapter.addData("" + sNotificationArr[j]);
                Log.e("Array...value", "" + sNotificationArr[j]);
                j++;
            }
        } else {
            sNotificationArr = new String[1];
            sNotificationArr[0] = "No New Notification";
            lv.setAdapter(adapter);
            adapter.addData("" + sNotificationArr[0]);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_notificationdelete:
                Log.e(sNotificationArr[0], "delete");
                // Deletion is offered only when real messages are listed; the placeholder gives a
                // toast instead.
                if (!(sNotificationArr[0].equals("No New Notification"))) {
                    deleteNotification();
                } else {
                    Toast.makeText(this, "No notification available", Toast.LENGTH_LONG).show();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void deleteNotification() {
        /* Declare Buttons of the dialog */
        Button btnOk = (Button) dialogDelete.findViewById(R.id.btnOk);
        Button btnCancle = (Button) dialogDelete.findViewById(R.id.btnCancle);

        // Listeners are set again on every call, replacing those from the previous request on the
        // same dialog.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaching the adapter empties the visible list at once; the next line removes
                // the rows from SQLite.
                lv.setAdapter(null);
                DatabaseHelper dbHandler = DatabaseHelper.getInstance(getApplicationContext());
                dbHandler.deleteRecord();
                refreshNotification();
                dialogDelete.dismiss();
            }
        });
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogDelete.dismiss();
            }
        });
        dialogDelete.show();
    }
    public void refreshNotification() {
        htData = null;
        // Clearing first stops a refresh from appending the same messages after those already
        // listed.
        adapter.clear();
        /* Select Notification data from a sqdb */
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());

        htData = dbHelper.selectRecord();
        Log.e("htData", "" + htData);
        int Counter = htData.size(), j = 0;

        if (htData.size() > 0) {
            sNotificationArr = new String[htData.size()];

            for (int i = Counter; i > 0; i--) {
                sNotificationArr[j] = htData.get("" + ((i - 1)));

                lv.setAdapter(adapter);
                adapter.addData("" + sNotificationArr[j]);
                Log.e("Array...value", "" + sNotificationArr[j]);
                j++;
            }
        } else {
            sNotificationArr = new String[1];
            sNotificationArr[0] = "No New Notification";
            lv.setAdapter(adapter);
            adapter.addData("" + sNotificationArr[0]);
        }

        // Stops the swipe spinner once the list is rebuilt; without this the indicator keeps
        // turning.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // SwipeRefreshLayout calls this when the user pulls down, and the list is reloaded from
        // the database.
        refreshNotification();
    }
}
