package com.zalvovan;

import java.util.TimeZone;

/**
 * Device helpers of the SDK.
 */
public class Util {
    /// The device's time zone id, e.g. "Asia/Seoul".
    public static String getTimeZone() {
        // The process default zone, which follows the device setting unless changed with
        // TimeZone.setDefault.
        return TimeZone.getDefault().getID();
    }
}
