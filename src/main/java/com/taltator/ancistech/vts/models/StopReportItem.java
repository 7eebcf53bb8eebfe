package com.taltator.ancistech.vts.models;

/**
 * One vehicle's row of the stoppage summary report: the travel summary's totals and the number of stops.
 */
public class StopReportItem extends TravelSummaryItem {

    String totalstop;

    public StopReportItem(int vehicleID, String company, String vehicle, String distance, String running, String idle, String stop, String avg, String max, String alerts, String totalstop, String INACTIVETIME, String vehicle_type) {
        super(vehicleID, company, vehicle, distance, running, idle, stop, INACTIVETIME, avg, max, alerts, vehicle_type);
        this.totalstop = totalstop;
    }

    public int getVehicleID() {
        return getVehicleId();
    }

    public String getAlerts() {
        return getAlert();
    }

    public String getTotalstop() {
        return totalstop;
    }

    public String getINACTIVETIME() {
        return getInactive();
    }
}
