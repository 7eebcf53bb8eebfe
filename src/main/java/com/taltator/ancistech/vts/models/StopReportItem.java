package com.taltator.ancistech.vts.models;

/**
 * One vehicle's row of the stoppage summary report.
 */
public class StopReportItem {
    int vehicleID;
    String company, vehicle, distance, running, idle, stop, avg, max, alerts, totalstop, INACTIVETIME, vehicle_type;

    public StopReportItem(int vehicleID, String company, String vehicle, String distance, String running, String idle, String stop, String avg, String max, String alerts, String totalstop, String INACTIVETIME, String vehicle_type) {
        this.vehicleID = vehicleID;
        this.company = company;
        this.vehicle = vehicle;
        this.distance = distance;
        this.running = running;
        this.idle = idle;
        this.stop = stop;
        this.avg = avg;
        this.max = max;
        this.alerts = alerts;
        this.totalstop = totalstop;
        this.INACTIVETIME = INACTIVETIME;
        this.vehicle_type = vehicle_type;
    }

    public int getVehicleID() {
        return vehicleID;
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

    public String getAvg() {
        return avg;
    }

    public String getMax() {
        return max;
    }

    public String getAlerts() {
        return alerts;
    }

    public String getTotalstop() {
        return totalstop;
    }

    public String getINACTIVETIME() {
        return INACTIVETIME;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }
}
