/*
 * Identifies the running device by comparing the build's manufacturer and product names with fixed
 * pairs, ignoring case; each named check just calls isDevice with one pair.
 */
package biz.calnovan;

import android.os.Build;

public class DeviceUtil {

    public static boolean isDevice(String manufacturer, String product) {
        return Build.MANUFACTURER.equalsIgnoreCase(manufacturer) && Build.PRODUCT.equalsIgnoreCase(product);
    }

    public static boolean isHtcM7() {
        return isDevice("HTC", "m7");
    }

    public static boolean isNexus7() {
        return isDevice("asus", "nakasi");
    }

    public static boolean isHtcVolantis() {
        return isDevice("htc", "volantis");
    }
}
