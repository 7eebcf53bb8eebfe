/*
 * Stores the login, server address, push token, device id and user settings as keys in one private
 * preferences file. Every instance, including each new one from getInstance, opens the same file,
 * so a write through one helper is seen by all. Writes use apply, so they show in memory at once
 * and reach disk later. Getters return a fixed default when a key is absent. The contains-based
 * checks tell an absent key apart from a stored default.
 */
package com.taltator.ancistech.vts.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Keeps the login, server details, push token and user settings in the ContextURL.SHARE_PREF
 * preferences file.
 */
public class SessionHelper {

    /**
     * These stored strings are the keys on disk. AppStart writes "IPADDRESS" directly, so renaming
     * a value breaks it and orphans values already saved.
     */
    private static final String IS_LOGIN = "IS_LOGIN", USER_ID = "USER_ID", USER_NAME = "USER_NAME",
            PASSWORD = "PASSWORD", SERVER_NAME = "SERVERNAME", IP_ADDRESS = "IPADDRESS", GCM_ID = "GCM_ID",
            DEVICE_ID = "DEVICE_ID", START_UP = "START_UP", NOTIFICATION = "NOTIFICATION", SOUND = "SOUND",
            VIBRATE = "VIBRATE", GEOFENCE = "GEOFENCE", STOPPAGE = "STOPPAGE", SINGLE_VEHICLE = "SINGLE_VEHICLE",
            VEHICLE_ID = "VEHICLE_ID", TRACKING_TOKEN = "TRACKING_TOKEN", VEHICLE_COUNT = "VEHICLE_COUNT";

    private Context context;
    private SharedPreferences preferences;

    public SessionHelper(Context context) {
        this.context = context;
        // No state is kept beyond this handle, so creating many helpers is cheap and consistent.
        preferences = context.getSharedPreferences(ContextURL.SHARE_PREF, Context.MODE_PRIVATE);
    }

    public static SessionHelper getInstance(Context context) {
        return new SessionHelper(context);
    }

    /**
     * A valid mobile number is exactly 10 digits.
     */
    public static boolean isContactValid(String mobile) {
        // The pattern must match the whole string. "9876543210" passes, while "+919876543210" and
        // "98765 43210" fail. A null argument throws NullPointerException.
        return mobile.matches("[0-9]{10}");
    }

    public void createLoginSession(String userId, String name, String password) {
        // All four keys go in one edit, so a reader never sees IS_LOGIN true without the user
        // fields.
        preferences.edit().putBoolean(IS_LOGIN, true).putString(USER_ID, userId).putString(USER_NAME, name)
                .putString(PASSWORD, password).apply();
    }

    public boolean checkLogin() {
        return preferences.getBoolean(IS_LOGIN, false);
    }

    /**
     * An empty string comes back when no login is stored.
     */
    public String getUerID() {
        return preferences.getString(USER_ID, "");
    }

    public String getUerName() {
        return preferences.getString(USER_NAME, "");
    }

    /**
     * Same value as getUerName.
     */
    public String getUserName() {
        return getUerName();
    }

    public String getUerPassword() {
        return preferences.getString(PASSWORD, "");
    }

    /**
     * The stored login in the form of the Login request: user|password|pushToken|IMEI|android|
     */
    public String getNewToken() {
        // With no push token stored, that field is empty, for example "u|p||d|android|". getIMEI
        // may also create and store a device id here.
        return getUerName() + "|" + getUerPassword() + "|" + getGCMregID() + "|" + getIMEI() + "|android|";
    }

    /**
     * Log out: the login goes, server details, push token and settings stay.
     */
    public void cleareUserDetail() {
        // checkLogin returns false afterwards, while getIMEI keeps returning the same stored id.
        preferences.edit().remove(IS_LOGIN).remove(USER_ID).remove(USER_NAME).remove(PASSWORD).apply();
    }

    public void clearAllDetail() {
        // This also removes DEVICE_ID, so the next getIMEI fallback creates a new random id.
        preferences.edit().clear().apply();
    }

    public void addServerDetail(String name, String ip) {
        preferences.edit().putString(SERVER_NAME, name).putString(IP_ADDRESS, ip).apply();
    }

    public boolean isServerName() {
        // True even when an empty name was stored.
        return preferences.contains(SERVER_NAME);
    }

    public String getServerName() {
        return preferences.getString(SERVER_NAME, "");
    }

    public String getIpAddress() {
        return preferences.getString(IP_ADDRESS, "");
    }

    public void inserGCMID(String token) {
        preferences.edit().putString(GCM_ID, token).apply();
    }

    public String getGCMregID() {
        return preferences.getString(GCM_ID, "");
    }

    public boolean isGcmRegister() {
        // Only presence is checked, so a stored empty token still counts as registered.
        return preferences.contains(GCM_ID);
    }

    /**
     * The device id where the platform gives it, else ANDROID_ID, else a random id kept in the
     * preferences.
     */
    public String getIMEI() {
        String id = null;
        try {
            // getDeviceId throws SecurityException without the phone permission. The catch sends
            // that case on to ANDROID_ID.
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) id = manager.getDeviceId();
        } catch (SecurityException ignored) {
        }
        if (id == null || id.isEmpty())
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            // The random id is written once and read back afterwards, so later calls return the
            // same value until clearAllDetail.
            id = preferences.getString(DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(DEVICE_ID, id).apply();
            }
        }
        return id;
    }

    /**
     * 0 dashboard, 1 status, 2 live tracking.
     */
    public int getStartUpPosition() {
        // Absent means 0, the dashboard.
        return preferences.getInt(START_UP, 0);
    }

    public void setDashboardChecked(int position) {
        preferences.edit().putInt(START_UP, position).apply();
    }

    public void setStatusChecked(int position) {
        // All three setters write the same key. The stored number, not the setter called, chooses
        // the screen.
        setDashboardChecked(position);
    }

    public void setTrackingChecked(int position) {
        setDashboardChecked(position);
    }

    public void notificationSwitchState(boolean state) {
        preferences.edit().putBoolean(NOTIFICATION, state).apply();
    }

    public boolean getSwitchState() {
        // Notifications, sound and vibration default to on. Geofence and single vehicle default to
        // off.
        return preferences.getBoolean(NOTIFICATION, true);
    }

    public void setSound(boolean sound) {
        preferences.edit().putBoolean(SOUND, sound).apply();
    }

    public boolean isSound() {
        return preferences.getBoolean(SOUND, true);
    }

    public void setVibrate(boolean vibrate) {
        preferences.edit().putBoolean(VIBRATE, vibrate).apply();
    }

    public boolean isVibrate() {
        return preferences.getBoolean(VIBRATE, true);
    }

    public void setGeofence(boolean geofence) {
        preferences.edit().putBoolean(GEOFENCE, geofence).apply();
    }

    public boolean isGeofence() {
        return preferences.getBoolean(GEOFENCE, false);
    }

    /**
     * Minimum stop length in minutes for Playback's stop markers.
     */
    public void addStoppage(String minutes) {
        preferences.edit().putString(STOPPAGE, minutes).apply();
    }

    public String getStoppage() {
        // Absent returns "0". isStooppage tells that apart from a stored "0".
        return preferences.getString(STOPPAGE, "0");
    }

    public boolean isStooppage() {
        return preferences.contains(STOPPAGE);
    }

    public void addSingleVehicle(boolean single) {
        preferences.edit().putBoolean(SINGLE_VEHICLE, single).apply();
    }

    public boolean isSingleVehicle() {
        return preferences.getBoolean(SINGLE_VEHICLE, false);
    }

    public void addVehicleID(String ids) {
        preferences.edit().putString(VEHICLE_ID, ids).apply();
    }

    public String getVehicleID() {
        return preferences.getString(VEHICLE_ID, "");
    }

    public void removeVehicleID() {
        preferences.edit().remove(VEHICLE_ID).apply();
    }

    public boolean isVehicleIdAvailable() {
        // Presence only: a stored empty string still counts as available.
        return preferences.contains(VEHICLE_ID);
    }

    public void addTrackingToken(String token) {
        preferences.edit().putString(TRACKING_TOKEN, token).apply();
    }

    public String getTrackingToken() {
        return preferences.getString(TRACKING_TOKEN, "");
    }

    public void removeTrackingToken() {
        preferences.edit().remove(TRACKING_TOKEN).apply();
    }

    public boolean isTrackingTokenAvailable() {
        return preferences.contains(TRACKING_TOKEN);
    }

    public void setRefreshInterval(int vehicleCount) {
        // Only the count is stored. The period is worked out on each read.
        preferences.edit().putInt(VEHICLE_COUNT, vehicleCount).apply();
    }

    /**
     * Live tracking refresh period in milliseconds: 10 s, plus 1 s for every 10 vehicles, at most 60 s.
     */
    public int getRefreshInterval() {
        // A negative stored count is treated as 0.
        int count = Math.max(preferences.getInt(VEHICLE_COUNT, 0), 0);
        // Integer division steps the period per whole ten. 0 or 9 vehicles give 10000, 25 give
        // 12000, 500 give 60000, and 1000 would give 110000, which is capped at 60000.
        return Math.min(10000 + (count / 10) * 1000, 60000);
    }

    public boolean isMobilFox() {
        // True only when the app runs under that exact package name.
        return context.getPackageName().equals("com.taltator.mobilfox.vts");
    }
}
