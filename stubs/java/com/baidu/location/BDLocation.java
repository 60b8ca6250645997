/*
 * Stand-in for Baidu location's BDLocation: one fix as LocationClient reports it.
 * Types as in the Baidu SDK: 61 GPS fix, 161 network fix, 62 no fix could be made,
 * 167 location refused (no permission). Without a fix latitude/longitude are Double.MIN_VALUE.
 */
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeCriteriaException = 62;
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;

    public BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
