package com.w2.utils;

public final class TimeFormatUtils {
    private TimeFormatUtils() {
    }

    /** Formats a duration as minutes, seconds and milliseconds, for example 61500 as "1:01.500". */
    public static String formatDuration(long millis) {
        // Minutes do not wrap into hours: 3600000 gives "60:00.000". A negative input gives
        // negative parts.
        return String.format("%d:%02d.%03d", millis / 60000, (millis / 1000) % 60, millis % 1000);
    }
}
