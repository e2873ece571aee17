/*
 * Static wrappers around android.util.Log that write every message as "tag: text" under one fixed
 * Android log tag. Each level method checks isEnabled, then calls format, which drops the message
 * when its level is below the threshold or the format string is empty, and runs String.format only
 * when arguments are given. isEnabled always returns true and the threshold is Verbose, so every
 * non-empty message is written. logLargeString splits long text into info lines of 1024
 * characters.
 */
package com.w2.logging;

import android.util.Log;

import com.w2.utils.Utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

public class LoggingHelper {


    public enum LOG_LEVEL {
        Error,
        Warning,
        Info,
        Debug,
        Verbose,
    }

    private static String format(LOG_LEVEL logLevel, String tag, String format, Object... vars) {

        // Lower ordinals are more severe, so a message passes when it is at least as severe as the
        // threshold; with a threshold of Info (2), Warning (1) would pass and Debug (3) would not.
        if (logLevel.ordinal() <= getLogLevel().ordinal()) {
            if (format != null && !Utils.isEmpty(format)) {
                return formatMessage(tag, format, vars);
            }
        }

        return null;
    }

    private static String formatMessage(String tag, String format, Object... vars) {
        // Without arguments the format string is used as is, so a '%' in it is never read as a
        // format specifier.
        if (vars != null && vars.length > 0) {
            return tag + ": " + String.format(format, vars);
        } else {
            return tag + ": " + format;
        }
    }


    private static String stackTraceToString(Throwable throwable) {

        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);

        return sw.toString();
    }

    /**
     * Only the INFO, DEBUG, ERROR and WARN constants log anything; any other value, Log.VERBOSE
     * included, is dropped.
     */
    private static void logAt(String tag, int logLevel, String  msg) {
        if (logLevel == Log.INFO) {
            i(tag, msg);
        } else if (logLevel == Log.DEBUG) {
            d(tag, msg);
        } else if (logLevel == Log.ERROR) {
            e(tag, msg);
        } else if (logLevel == Log.WARN) {
            w(tag, msg);
        }
    }


    private static boolean isEnabled() {
        return true;
    }

    private static LOG_LEVEL getLogLevel() {
        return LOG_LEVEL.Verbose;
    }

    public static void d(String tag, String format, Object... vars) {

        if (isEnabled()) {
            String msg = format(LOG_LEVEL.Debug, tag, format, vars);

            if (msg != null) {
                Log.d("BotLink_API", msg);
            }
        }
    }

    public static void e(String tag, String format, Object... vars) {
        if (isEnabled()) {
            String msg = format(LOG_LEVEL.Error, tag, format, vars);

            if (msg != null) {
                Log.e("BotLink_API", msg);
            }
        }
    }

    /**
     * Passing the throwable to Log.e adds its stack trace to the entry.
     */
    public static void e(Throwable et, String tag, String format, Object... vars) {
        if (isEnabled()) {
            String msg = format(LOG_LEVEL.Error, tag, format, vars);

            if (msg != null) {
                Log.e("BotLink_API", msg, et);
            }
        }
    }


    public static void i(String tag, String format, Object... vars) {
        if (isEnabled()) {
            String msg = format(LOG_LEVEL.Info, tag, format, vars);

            if (msg != null) {
                Log.i("BotLink_API", msg);
            }
        }
    }

    public static void logException(String exceptionType, String description, String title, String idType, String deviceId) {
        e("Exception", " %s, Action - %s, Title - %s", exceptionType, description, title);

        e("Exception body", " %s", idType);
    }

    public static void logException(Throwable et) {
        if (isEnabled()) {
            String exceptionBody = stackTraceToString(et);
            // The stack trace text is passed as a format with no arguments, so '%' characters in
            // it are left untouched.
            e(et, "Exception", exceptionBody);
        }
    }

    public static void logLargeString(String tag, int logLevel, String str) {
        if (isEnabled()) {
            // The isLoggable check uses the caller's tag at INFO, while the output goes under the
            // fixed tag.
            if (Log.isLoggable(tag, Log.INFO)) {
                byte[] utfBytes = str.getBytes(Charset.forName("UTF-8"));
                String str2 = str;

                do {
                    // Slices in 1024-character steps; a 2500-character string logs as 1024, 1024
                    // and 452 characters.
                    if (str2.length() > 1024) {
                        i(tag, str2.substring(0, 1024));
                        str2 = str2.substring(1024);
                    } else {
                        i(tag, str2);
                        str2 = null;
                    }
                } while (str2 != null);

                // The count is in UTF-8 bytes, so it exceeds the character count for non-ASCII
                // text; it is logged at the given level and then again at info.
                String msg = "UTF8 Length: " + utfBytes.length;
                logAt(tag, logLevel, msg);
                i(tag, msg);
            }
        }
    }

    public static void v(String tag, String format, Object... vars) {
        if (isEnabled()) {
            String msg = format(LOG_LEVEL.Verbose, tag, format, vars);

            if (msg != null) {
                Log.v("BotLink_API", msg);
            }
        }
    }

    public static void w(String tag, String format, Object... vars) {
        if (isEnabled()) {
            String msg = format(LOG_LEVEL.Warning, tag, format, vars);
            if (msg != null) {
                Log.w("BotLink_API", msg);
            }
        }
    }

    public static void w(Throwable et, String tag, String format, Object... vars) {
        if (isEnabled()) {
            String msg = format(LOG_LEVEL.Warning, tag, format, vars);
            if (msg != null) {
                Log.w("BotLink_API", msg, et);
            }
        }
    }
}
