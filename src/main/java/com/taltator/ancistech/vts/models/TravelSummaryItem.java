/*
 * Holds one vehicle's travel totals as preformatted strings, set once in the constructor and read
 * through getters. Two subclasses reuse it: the stoppage summary adds a stop count, and the
 * per-day travel row adds a date.
 */
package com.taltator.ancistech.vts.models;

/**
 * One vehicle's row of the travel summary report.
 */
public class TravelSummaryItem {
    /**
     * Per-day rows from TravelItem always store 0 here.
     */
    int vehicleId;
    String company, vehicle, distance, running, idle, stop, inactive, avg, max, alert, vehicle_type;

    /**
     * inactive sits between stop and avg in this argument list. Subclasses must pass their values
     * in this order, since every value is a String and a swap still compiles.
     */
    public TravelSummaryItem(int vehicleId, String company, String vehicle, String distance, String running, String idle, String stop, String inactive, String avg, String max, String alert, String vehicle_type) {
        this.vehicleId = vehicleId;
        this.company = company;
        this.vehicle = vehicle;
        this.distance = distance;
        this.running = running;
        this.idle = idle;
        this.stop = stop;
        this.inactive = inactive;
        this.avg = avg;
        this.max = max;
        this.alert = alert;
        this.vehicle_type = vehicle_type;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public String getCompany() {
        return company;
    }

    public String getVehicle() {
        return vehicle;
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

    public String getVehicle_type() {
        return vehicle_type;
    }
}
