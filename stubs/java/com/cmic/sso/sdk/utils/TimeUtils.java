/*
 * Stand-in for China Mobile one-key login's TimeUtils: the current time as yyyyMMddHHmmssSSS.
 */
package com.cmic.sso.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static String currentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
    }
}
