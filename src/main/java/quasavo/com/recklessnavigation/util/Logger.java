package quasavo.com.recklessnavigation.util;

import android.util.Log;

import java.util.Locale;

/**
 * Writes to android.util.Log under one tag, each message led by the calling class and method.
 * A message without arguments is written as it is.
 */
public final class Logger {
    private static final String TAG = "RecklessNavigation";

    private Logger() {
    }

    public static void v(String format, Object... args) {
        Log.v(TAG, message(format, args));
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, message(format, args));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, message(format, args));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, message(""), throwable);
    }

    private static String message(String format, Object... args) {
        // [0] is this method, [1] the Logger method, [2] its caller.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String className = caller.getClassName();
        String text = (args.length == 0) ? format : String.format(Locale.US, format, args);
        return className.substring(className.lastIndexOf('.') + 1) + "." + caller.getMethodName() + ": " + text;
    }
}
