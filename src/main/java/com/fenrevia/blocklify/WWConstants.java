/*
 * Holds the shared RobotControl and a loaded flag as static state. It also converts "#RRGGBB" or
 * "RRGGBB" hex colours into three doubles from 0 to 1.
 */
package com.fenrevia.blocklify;

import controls.RobotControl;

/**
 * Just a class to hold some constants.
 */

public class WWConstants {
    public static RobotControl robotControl;
    public static Boolean controlLoaded = false;

    public static double [] getNormalizedRGB (String rgb) {
        String local_rgb = rgb;
        if (rgb.charAt(0) == '#') {
            local_rgb = rgb.substring(1);
        }

        double [] ret = new double [3];
        // For example, "#FF8000" gives 1.0, about 0.502, and 0.0; fewer than six hex digits
        // throws.
        ret[0] = Integer.valueOf(local_rgb.substring(0,2), 16) / 255.0;
        ret[1] = Integer.valueOf(local_rgb.substring(2,4), 16) / 255.0;
        ret[2] = Integer.valueOf(local_rgb.substring(4,6), 16) / 255.0;

        return ret;
    }
}
