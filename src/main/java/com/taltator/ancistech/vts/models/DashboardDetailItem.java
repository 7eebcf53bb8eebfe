/*
 * Carries one vehicle's dashboard snapshot: an int id and twenty-one strings, all filled at once
 * by the constructor and then exposed one-to-one by getters and setters. No field is parsed,
 * validated or derived from another. Coordinates, port values and the receive time therefore stay
 * exactly the text the caller passed, and any conversion belongs to the code that reads them.
 */
package com.taltator.ancistech.vts.models;

public class DashboardDetailItem {
    /**
     * This is the only numeric field, and it is never derived from vehicle_number.
     */
    private int vehicleId;
    /**
     * Every one of these is kept as text, including lat and lon, so a caller that needs numbers
     * must parse them and handle null or non-numeric values itself.
     */
    private String vehicle_number, vehicle_status, location, vehicle_type,
            driver_no, lat, lon, imeiNo, ignPort, acPort, fuelPort, pwrPort, tankPort, doorPort, tempPort, gpsPort,
            immobilize, security, ISIMMOBILIZE, ISSECURITY, dataReceiveTime;


    /**
     * Twenty-one of the twenty-two parameters are Strings, so the compiler cannot catch two values
     * passed in the wrong slot. A caller must follow this exact order, for example lat before lon
     * and ISIMMOBILIZE right after security.
     */
    public DashboardDetailItem(int vehicleId, String vehicle_number, String vehicle_status, String location, String vehicle_type, String driver_no, String lat, String lon, String imeiNo, String ignPort, String acPort, String fuelPort, String pwrPort, String tankPort, String doorPort, String tempPort, String gpsPort, String immobilize, String security,String ISIMMOBILIZE, String ISSECURITY, String dataReceiveTime) {
        this.vehicleId = vehicleId;
        this.vehicle_number = vehicle_number;
        this.vehicle_status = vehicle_status;
        this.location = location;
        this.vehicle_type = vehicle_type;
        this.driver_no = driver_no;
        this.lat = lat;
        this.lon = lon;
        this.imeiNo = imeiNo;
        this.ignPort = ignPort;
        this.acPort = acPort;
        this.fuelPort = fuelPort;
        this.pwrPort = pwrPort;
        this.tankPort = tankPort;
        this.doorPort = doorPort;
        this.tempPort = tempPort;
        this.gpsPort = gpsPort;
        // immobilize and ISIMMOBILIZE are separate fields with no link between them here, as are
        // security and ISSECURITY; setting one never changes the other.
        this.immobilize = immobilize;
        this.security = security;
        this.ISIMMOBILIZE = ISIMMOBILIZE;
        this.ISSECURITY = ISSECURITY;
        // The receive time is stored unparsed, so any formatting or time-zone handling happens in
        // the code that reads it.
        this.dataReceiveTime = dataReceiveTime;
    }

    public int getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(int vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getVehicle_status() {
        return vehicle_status;
    }

    public void setVehicle_status(String vehicle_status) {
        this.vehicle_status = vehicle_status;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getVehicle_type() {
        return vehicle_type;
    }

    public void setVehicle_type(String vehicle_type) {
        this.vehicle_type = vehicle_type;
    }

    public String getDriver_no() {
        return driver_no;
    }

    public void setDriver_no(String driver_no) {
        this.driver_no = driver_no;
    }

    /**
     * Returns the latitude text untouched: null stays null and nothing checks that it is a number.
     */
    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getImeiNo() {
        return imeiNo;
    }

    public void setImeiNo(String imeiNo) {
        this.imeiNo = imeiNo;
    }

    public String getIgnPort() {
        return ignPort;
    }

    public void setIgnPort(String ignPort) {
        this.ignPort = ignPort;
    }

    public String getAcPort() {
        return acPort;
    }

    public void setAcPort(String acPort) {
        this.acPort = acPort;
    }

    public String getFuelPort() {
        return fuelPort;
    }

    public void setFuelPort(String fuelPort) {
        this.fuelPort = fuelPort;
    }

    public String getPwrPort() {
        return pwrPort;
    }

    public void setPwrPort(String pwrPort) {
        this.pwrPort = pwrPort;
    }

    public String getTankPort() {
        return tankPort;
    }

    public void setTankPort(String tankPort) {
        this.tankPort = tankPort;
    }

    public String getDoorPort() {
        return doorPort;
    }

    public void setDoorPort(String doorPort) {
        this.doorPort = doorPort;
    }

    public String getTempPort() {
        return tempPort;
    }

    public void setTempPort(String tempPort) {
        this.tempPort = tempPort;
    }

    public String getGpsPort() {
        return gpsPort;
    }

    public void setGpsPort(String gpsPort) {
        this.gpsPort = gpsPort;
    }

    public String getImmobilize() {
        return immobilize;
    }

    public void setImmobilize(String immobilize) {
        this.immobilize = immobilize;
    }

    public String getSecurity() {
        return security;
    }

    public void setSecurity(String security) {
        this.security = security;
    }

    /**
     * Reads only the ISIMMOBILIZE field; the value from getImmobilize may differ.
     */
    public String getISIMMOBILIZE() {
        return ISIMMOBILIZE;
    }

    public void setISIMMOBILIZE(String ISIMMOBILIZE) {
        this.ISIMMOBILIZE = ISIMMOBILIZE;
    }

    public String getISSECURITY() {
        return ISSECURITY;
    }

    public void setISSECURITY(String ISSECURITY) {
        this.ISSECURITY = ISSECURITY;
    }

    public String getDataReceiveTime() {
        return dataReceiveTime;
    }

    public void setDataReceiveTime(String dataReceiveTime) {
        this.dataReceiveTime = dataReceiveTime;
    }
}
