/*
 * Stand-in for China Mobile one-key login's DeviceUtils: a random device id, fixed for the run.
 */
package com.cmic.sso.sdk.utils;

import java.util.UUID;

public class DeviceUtils {
    private static final String DEVICE_ID = UUID.randomUUID().toString().replace("-", "");

    public static String getDeviceId() {
        return DEVICE_ID;
    }
}
