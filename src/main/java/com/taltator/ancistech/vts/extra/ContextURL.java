/*
 * Holds server settings in static fields and resolves, from a server name saved in shared
 * preferences, a sender id and a server address. getSenderID reads the name from the "spVTS"
 * preferences into the static SERVER_NAME; getServerIP reads only that field, so it must run after
 * getSenderID or it sees the initial value, which matches no case and yields the default address.
 * Each method overwrites its static result field on every call and returns it.
 */
package com.taltator.ancistech.vts.extra;

import android.content.Context;
import android.content.SharedPreferences;

public class ContextURL {

    public static final int SERVER_PORT = 2129;

    public static String SHARE_PREF = "spVTS", SERVER_NAME = "";
    public static String RETAIL = "com.taltator.Temp.vts";
    /**
     * Stays null until getServerIP has run once.
     */
    public static String SERVER_IP = null;
    /**
     * Package-private and overwritten on every getSenderID call, so it holds the id for the server
     * name read most recently.
     */
    static String SENDER_ID = null;

    /**
     * Reads the server name from shared preferences and returns its sender id
     */

    public static String getSenderID(Context context) {

        SharedPreferences preferences = context.getSharedPreferences(SHARE_PREF, Context.MODE_PRIVATE);
        // Falls back to "VTS24" when no name is stored, which maps to code 0 below. getServerIP
        // has no case for that name, so it gets that method's default address.
        SERVER_NAME = preferences.getString("SERVERNAME", "VTS24");

        int serverCode = -1;
        // Unrecognised names leave serverCode at -1 and reach the default sender id.
        switch (SERVER_NAME) {
            case "VTS24":
                serverCode = 0;
                break;
            case "ABJ":
                serverCode = 1;
                break;
            case "ANS":
                serverCode = 2;
                break;
            case "PENETRATEMONT":
                serverCode = 3;
                break;
            case "IOCL":
                serverCode = 4;
                break;
            case "TEST":
                serverCode = 5;
                break;
            case "TACMAC":
                serverCode = 6;
                break;
            case "NTPL":
                serverCode = 7;
                break;
            case "SATCOP1":
                serverCode = 8;
                break;
            case "SATCOP2":
                serverCode = 9;
                break;
            case "SATCOP3":
                serverCode = 10;
                break;
            case "UFFIZIO":
                serverCode = 11;
                break;
            case "MYCARCITY":
                serverCode = 12;
                break;
            case "BALINTRACK":
                serverCode = 13;
                break;
        }
        // Codes 0, 1, 4, 5, 8, 9, 10, 11 and 13 get the same value as the default branch; only
        // codes 2, 3, 6, 7 and 12 get their own sender ids.
        switch (serverCode) {
            case 0:
                SENDER_ID = "YOUR_SENDER_ID_DEFAULT";     //VTS24
                break;
            case 1:
                SENDER_ID = "YOUR_SENDER_ID_DEFAULT";     //ABJ
                break;
            case 2:
                SENDER_ID = "YOUR_SENDER_ID_ANS";     //ANS
                break;

            case 3:
                SENDER_ID = "YOUR_SENDER_ID_PENETRATEMONT";     //PENETRATEMONT
                break;

            case 4:
                SENDER_ID = "YOUR_SENDER_ID_DEFAULT";     //IOCL
                break;

            case 5:
                SENDER_ID = "YOUR_SENDER_ID_DEFAULT";     //TEST
                break;

            case 6:
                SENDER_ID = "YOUR_SENDER_ID_TACMAC";    //TACMAC
                break;

            case 7:
                SENDER_ID = "YOUR_SENDER_ID_NTPL";     //NTPL
                break;

            case 8:
                SENDER_ID = "YOUR_SENDER_ID_DEFAULT";     //SATCOP1
                break;

            case 9:
                SENDER_ID = "YOUR_SENDER_ID_DEFAULT";     //SATCOP2
                break;

            case 10:
                SENDER_ID = "YOUR_SENDER_ID_DEFAULT";     //SATCOP3
                break;

            case 11:
                SENDER_ID = "YOUR_SENDER_ID_DEFAULT";     //UFFIZIO
                break;

            case 12:
                SENDER_ID = "YOUR_SENDER_ID_MYCARCITY";     //MYCARCITY
                break;

            case 13:
                SENDER_ID = "YOUR_SENDER_ID_DEFAULT";     //BALINTRACK
                break;

            default:
                SENDER_ID = "YOUR_SENDER_ID_DEFAULT";
                break;
        }
        return SENDER_ID;
    }

    /**
     * Set Server IP
     */

    public static String getServerIP() {

        // These names differ from getSenderID's set: FLITRACK, VTS and KLONEC appear only here,
        // and VTS24 only there. Any name not listed, including the preference fallback VTS24, gets
        // the same address as the VTS case.
        switch (SERVER_NAME) {
            case "FLITRACK":
                SERVER_IP = "203.0.113.1";
                break;
            case "MYCARCITY":
                SERVER_IP = "203.0.113.2";
                break;
            case "ANS":
                SERVER_IP = "203.0.113.3";
                break;
            case "TACMAC":
                SERVER_IP = "203.0.113.4";
                break;
            case "VTS":
                SERVER_IP = "203.0.113.5";
                break;
            case "PENETRATEMONT":
                SERVER_IP = "203.0.113.6";
                break;
            case "NTPL":
                SERVER_IP = "203.0.113.7";
                break;
            case "SATCOP1":
                SERVER_IP = "203.0.113.8";
                break;
            case "SATCOP2":
                SERVER_IP = "203.0.113.9";
                break;
            case "SATCOP3":
                SERVER_IP = "203.0.113.10";
                break;
            case "UFFIZIO":
                SERVER_IP = "203.0.113.11";
                break;
            case "IOCL":
                SERVER_IP = "203.0.113.12";
                break;

            case "KLONEC":
                SERVER_IP = "203.0.113.14";
                break;


            case "TEST":
                SERVER_IP = "192.168.0.67";
                break;

            case "BALINTRACK":
                SERVER_IP = "203.0.113.13";
                break;

            case "ABJ":
                SERVER_IP = "203.0.113.15";
                break;

            default:
                SERVER_IP = "203.0.113.5";
                break;
        }

        // The result also stays in the public SERVER_IP field until the next call.
        return SERVER_IP;
    }

}
