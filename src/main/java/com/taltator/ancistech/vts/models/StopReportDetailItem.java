/*
 * Holds one stop's details exactly as the caller passes them. The times, distances and speed stay
 * preformatted strings. The icon is kept as a drawable resource id, and the position as plain
 * latitude and longitude doubles. Nothing is checked or converted, and the fields are not changed
 * after construction.
 */
package com.taltator.ancistech.vts.models;

/**
 * One stop of a vehicle: its times, distances, location, the drawable id of its icon and its
 * position.
 */
public class StopReportDetailItem {
    String vehicleno, alert, arrival, departure, parkingtime, duration, distance, speed, location;
    /**
     * A drawable resource id, ready for setImageResource, not an image.
     */
    int img;
    /**
     * Degrees as received. This pair is the kind StoppageMap reads from its "Lat" and "Lon"
     * extras.
     */
    double lat, lon;

    /**
     * The three string slots next to parkingtime take values in this exact order. Swapped
     * arguments compile and store the wrong texts.
     */
    public StopReportDetailItem(String vehicleno, String alert, String arrival, String departure, String parkingtime, String duration, String distance, String speed, String location, int img, double lat, double lon) {
        this.vehicleno = vehicleno;
        this.alert = alert;
        this.arrival = arrival;
        this.departure = departure;
        this.parkingtime = parkingtime;
        this.duration = duration;
        this.distance = distance;
        this.speed = speed;
        this.location = location;
        this.img = img;
        this.lat = lat;
        this.lon = lon;
    }

    public String getVehicleno() {
        return vehicleno;
    }

    public String getAlert() {
        return alert;
    }

    public String getArrival() {
        return arrival;
    }

    public String getDeparture() {
        return departure;
    }

    public String getParkingtime() {
        return parkingtime;
    }

    public String getDuration() {
        return duration;
    }

    public String getDistance() {
        return distance;
    }

    public String getSpeed() {
        return speed;
    }

    public String getLocation() {
        return location;
    }

    public int getImg() {
        return img;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
