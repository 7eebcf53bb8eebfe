/*
 * Stores received notification messages in a one-table SQLite database and reads them back.
 * getInstance hands out one shared instance built on the application context. insertNotification
 * adds one row, selectRecord returns every message keyed by its position in the read, and
 * deleteRecord empties the table. Each method opens the database, does its work and closes it
 * again.
 */
package com.taltator.ancistech.vts.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Hashtable;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLite call onUpgrade, which drops the table and builds it again
     * empty, so all stored messages are lost.
     */
    private static int DATABASE_VERSION = 2;
    /**
     * Lazily created instance shared by every caller of getInstance.
     */
    private static DatabaseHelper mdbh = null;

    /* Database Name and Table Name */
    private static final String DATABASE_NAME = "gps";
    private static final String TABLE_NAME = "notification";

    /**
     * Each method reassigns this to the database it just opened and closes it before returning on
     * the normal path.
     */
    SQLiteDatabase sqdb = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabaseHelper getInstance(Context context) {
        try {
            if (mdbh == null) {
                // Using the application context keeps the shared instance from holding on to an
                // activity.
                mdbh = new DatabaseHelper(context.getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("DatabaseHelper", "" + e.getMessage());
        }
        return mdbh;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            Log.e("DatabaseHelper", "onCreate");
            /* Create Notification table */
            String CREATE_NOTIFICATION_TABLE = "CREATE TABLE notification(notification_id INTEGER PRIMARY KEY autoincrement, message TEXT)";
            db.execSQL(CREATE_NOTIFICATION_TABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            Log.e("DatabaseHelper", "onUpgrade");
            /* Drop Table if table already exists & onCreate Table */
            db.execSQL("drop table if exists " + TABLE_NAME);
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* Insert Notification message */
    public void insertNotification(String msg) {
        try {
            Log.e("DatabaseHelper", "insertNotification");
            sqdb = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("message", msg);
            // notification_id is left out so SQLite assigns the next autoincrement value; the row
            // id returned by insert is not used.
            sqdb.insert("notification", null, cv);
            sqdb.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void deleteRecord() {
        try {
            Log.e("DatabaseHelper", "deleteNotification");
            sqdb = this.getWritableDatabase();
            // Removes every row but keeps the table. With AUTOINCREMENT, new ids continue after
            // the highest one ever used rather than restarting at 1.
            sqdb.execSQL("delete from "+TABLE_NAME);
            Log.e("delete value from table","delete value from table");
            sqdb.close();
        }catch(Exception e){
            Log.e("Error in deleteRecord",""+e.getMessage());
            e.printStackTrace();
        }
    }

    public Hashtable<String,String>selectRecord(){
        Hashtable<String,String> htData = new Hashtable<String, String>();
        try {
            Log.e("DatabaseHelper", "Select All Notification");
            sqdb = this.getReadableDatabase();
              // Null columns returns all of them in table order, so column 0 is notification_id
              // and column 1 is message.
              Cursor cursor = sqdb.query(TABLE_NAME, null, null, null, null, null, null);
            if(cursor!=null){
                int i=0;
                // On an empty table moveToFirst finds no row, so nothing is read and htData stays
                // empty. Callers treat that empty result as having no messages.
                if (cursor.moveToFirst()) do{
                    Log.e("Database Value..", "Id..." + cursor.getString(0) + "...Value..." + cursor.getString(1));
                    // Keys are read positions as strings ("0", "1", "2" ...), not the notification
                    // ids. A null message is stored as the text "null".
                    htData.put(""+i,""+cursor.getString(1));
                    i++;

                }while (cursor.moveToNext());

                cursor.close();
                sqdb.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  htData;
    }
}
