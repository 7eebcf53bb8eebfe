/*
 * Holds one alert record as five strings. The constructor sets them all at once, and plain getters
 * and setters read or replace each one with no checking or conversion.
 */
package com.taltator.ancistech.vts.models;

public class AlertDetailItem {
    /**
     * These fields are package-private, so other classes in this package can read and write them
     * directly. All values stay as the given text, including the date-time.
     */
    String vehicle_number, alert_datetime, ignition_type, location, category_id;

    /**
     * All five parameters are Strings, so two swapped arguments still compile; callers must keep
     * this exact order.
     */
    public AlertDetailItem(String vehicle_number, String alert_datetime, String ignition_type, String location, String category_id) {
        this.vehicle_number = vehicle_number;
        this.alert_datetime = alert_datetime;
        this.ignition_type = ignition_type;
        this.location = location;
        this.category_id = category_id;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getAlert_datetime() {
        return alert_datetime;
    }

    public void setAlert_datetime(String alert_datetime) {
        this.alert_datetime = alert_datetime;
    }

    public String getIgnition_type() {
        return ignition_type;
    }

    public void setIgnition_type(String ignition_type) {
        this.ignition_type = ignition_type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }
}
