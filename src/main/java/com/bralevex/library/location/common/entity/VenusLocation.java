/*
 * A mutable holder for one fix: coordinates, two timestamps and address parts, each with a getter
 * and setter. Equality is by identity, since equals is not overridden. toString prints only the
 * coordinates and the two times.
 */
package com.bralevex.library.location.common.entity;

/**
 * One location fix as the app stores and reports it.
 */
public class VenusLocation {
    /**
     * Unset coordinates read as 0.0, not null, so an empty holder looks like a fix at 0,0.
     */
    private double latitude;
    private double longitude;
    /** Device clock when the fix arrived. */
    private long deviceTime;
    /** Time of the fix itself. */
    private long locationTime;
    /**
     * The address fields stay null unless set; TLocationManager's conversion fills only the
     * coordinates and the two times.
     */
    private String mark;
    private String district;
    private String town;
    private String aoiName;
    private String street;
    private String streetNum;
    private String cityCode;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public long getDeviceTime() { return deviceTime; }
    public void setDeviceTime(long deviceTime) { this.deviceTime = deviceTime; }
    public long getLocationTime() { return locationTime; }
    public void setLocationTime(long locationTime) { this.locationTime = locationTime; }
    public String getMark() { return mark; }
    public void setMark(String mark) { this.mark = mark; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getTown() { return town; }
    public void setTown(String town) { this.town = town; }
    public String getAoiName() { return aoiName; }
    public void setAoiName(String aoiName) { this.aoiName = aoiName; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getStreetNum() { return streetNum; }
    public void setStreetNum(String streetNum) { this.streetNum = streetNum; }
    public String getCityCode() { return cityCode; }
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }

    @Override
    public String toString() {
        // For example, this prints VenusLocation{30.5,114.3 t=<fix time> d=<device time>}, leaving
        // out every address field.
        return "VenusLocation{" + latitude + "," + longitude + " t=" + locationTime + " d=" + deviceTime + "}";
    }
}
