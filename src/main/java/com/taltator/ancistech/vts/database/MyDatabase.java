/*
 * Keeps port settings in a one-table SQLite database through SQLiteOpenHelper. Each public data
 * method opens the shared db handle with openDatabase before it works, and getPortInformation
 * turns each row into a PortSettingModel whose flag is true only when portValue is 1.
 */
package com.taltator.ancistech.vts.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltator.ancistech.vts.models.PortSettingModel;

import java.util.ArrayList;

public class MyDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "vts.db";
    private static final String TABLE_PORT= "tblPort";
    /**
     * Shared handle set by openDatabase. closeDatabase needs openDatabase to have run first, or db
     * is still null.
     */
    SQLiteDatabase db;

    public MyDatabase(Context context) {
        // Schema version 1. Raising it runs onUpgrade.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The id column is filled in by SQLite, because insertData leaves it out. portName has no
        // unique constraint.
        sqLiteDatabase.execSQL("create table tblPort(" +
                "id integer primary key," +
                "portName text," +
                "portValue integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading drops the table, so all stored port rows are lost before it is created again.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "+TABLE_PORT);
        onCreate(sqLiteDatabase);
    }

    public void openDatabase()
    {
        db = this.getWritableDatabase();
    }

    public void closeDatabase()
    {
        db.close();
    }

    /**
     * Each call adds a new row, even when that port name is already stored.
     */
    public void insertData(String portName,int value)
    {
        openDatabase();
        ContentValues cv=new ContentValues();
        cv.put("portName",portName);
        cv.put("portValue",value);
        db.insert(TABLE_PORT,null,cv);
        closeDatabase();
    }

    public void updateData(String portName,int value)
    {
        openDatabase();
        ContentValues cv=new ContentValues();
        cv.put("portValue",value);
        // Changes portValue on every row with this name, and does nothing if no row has it.
        db.update(TABLE_PORT,cv,"portName = ?",new String[]{portName});
    }


    public ArrayList<PortSettingModel> getPortInformation()
    {
        openDatabase();
        ArrayList<PortSettingModel> arrayList=new ArrayList<>();
        Cursor cursor=db.rawQuery("select * from "+TABLE_PORT,null);
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {

            String name=cursor.getString(cursor.getColumnIndex("portName"));
            int value =cursor.getInt(cursor.getColumnIndex("portValue"));
            // Any value other than 1, such as 0 or 2, maps to false.
            arrayList.add(new PortSettingModel(value==1,name));
            cursor.moveToNext();
        }
        cursor.close();
        closeDatabase();
        return arrayList;
    }

}
