package com.w2.utils;

import android.os.Handler;
import android.os.Looper;

public final class Utils {
    private Utils() {
    }

    /**
     * Null counts as empty; whitespace does not.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Runs the task on the main thread: at once when called there, otherwise posted to it. */
    public static void runOnUIThread(Runnable task) {
        // On the main thread the task runs before this returns; from any other thread it runs
        // later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /** Hex digits of each byte, separated by spaces; "null" for null. */
    public static String byteArrayToString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            if (builder.length() > 0) {
                builder.append(' ');
            }
            // b & 0xFF gives 0 to 255, so {1, -1} prints as "01 FF".
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
