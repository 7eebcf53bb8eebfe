package com.taltator.ancistech.vts.models;

/**
 * One day's row of a vehicle's travel detail.
 */
public class TravelItem {
    String date, distance, running, idle, stop, inactive, avg, max, alert, VEHICLE_NUMBER, COMPANY, vehicle_type;

    public TravelItem(String date, String distance, String running, String idle, String stop, String inactive, String avg, String max, String alert, String VEHICLE_NUMBER, String COMPANY, String vehicle_type) {
        this.date = date;
        this.distance = distance;
        this.running = running;
        this.idle = idle;
        this.stop = stop;
        this.inactive = inactive;
        this.avg = avg;
        this.max = max;
        this.alert = alert;
        this.VEHICLE_NUMBER = VEHICLE_NUMBER;
        this.COMPANY = COMPANY;
        this.vehicle_type = vehicle_type;
    }

    public String getDate() {
        return date;
    }

    public String getDistance() {
        return distance;
    }

    public String getRunning() {
        return running;
    }

    public String getIdle() {
        return idle;
    }

    public String getStop() {
        return stop;
    }

    public String getInactive() {
        return inactive;
    }

    public String getAvg() {
        return avg;
    }

    public String getMax() {
        return max;
    }

    public String getAlert() {
        return alert;
    }

    public String getCOMPANY() {
        return COMPANY;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }
}
