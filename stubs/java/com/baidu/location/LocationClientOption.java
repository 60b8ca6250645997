/*
 * Stand-in for Baidu location's LocationClientOption: whether GPS may be used.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps = true;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
