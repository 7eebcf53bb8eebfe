/*
 * Holds one row of the KM report as it was passed in. The distances stay strings and are shown as
 * given, with no parsing or units added.
 */
package com.taltator.ancistech.vts.models;

/**
 * One vehicle's distances of the KM summary: this month, today and yesterday.
 */
public class KmsReportItem {
    /**
     * vehicleId and company have no getters, so code outside this package cannot read them.
     */
    int vehicleId;
    String company, vehicleType, vehicleNo, monthTravelDistance, todayTravelDistance, yesterdayTravelDistance;

    public KmsReportItem(int vehicleId, String company, String vehicleType, String vehicleNo, String monthTravelDistance, String todayTravelDistance, String yesterdayTravelDistance) {
        this.vehicleId = vehicleId;
        this.company = company;
        this.vehicleType = vehicleType;
        this.vehicleNo = vehicleNo;
        this.monthTravelDistance = monthTravelDistance;
        this.todayTravelDistance = todayTravelDistance;
        this.yesterdayTravelDistance = yesterdayTravelDistance;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public String getMonthTravelDistance() {
        return monthTravelDistance;
    }

    public String getTodayTravelDistance() {
        return todayTravelDistance;
    }

    public String getYesterdayTravelDistance() {
        return yesterdayTravelDistance;
    }
}
