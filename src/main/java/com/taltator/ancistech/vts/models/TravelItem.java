package com.taltator.ancistech.vts.models;

/**
 * One day's row of a vehicle's travel detail: the travel summary's totals for that date.
 */
public class TravelItem extends TravelSummaryItem {

    String date;

    public TravelItem(String date, String distance, String running, String idle, String stop, String inactive, String avg, String max, String alert, String VEHICLE_NUMBER, String COMPANY, String vehicle_type) {
        super(0, COMPANY, VEHICLE_NUMBER, distance, running, idle, stop, inactive, avg, max, alert, vehicle_type);
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public String getCOMPANY() {
        return getCompany();
    }
}
