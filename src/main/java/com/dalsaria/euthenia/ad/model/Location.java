/*
 * Holds a location id with longitude and latitude, per the field comments, as boxed values that
 * stay null until set. It does not implement Serializable. LOCATION_KEY equals location, and the
 * other constants are key strings for the coordinates and id.
 */
package com.dalsaria.euthenia.ad.model;

public class Location {
    /**
     * 唯一id
     */
    private Integer locationId;
    /**
     * 经度
     */
    private Double lng;
    /**
     * 纬度
     */
    private Double lat;

    public static final String LOCATION_KEY = "location";

    public static final String LOCATION_LNG_KEY = "location_lng";
    public static final String LOCATION_LAT_KEY = "location_lat";


    public static final String ID_KEY = "id";

    public Integer getLocationId() {
        return locationId;
    }

    public void setLocationId(Integer locationId) {
        this.locationId = locationId;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }
}
