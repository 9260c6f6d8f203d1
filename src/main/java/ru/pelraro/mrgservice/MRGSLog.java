/*
 * Thin wrappers that send every SDK message to Android's log under a single tag; vp logs at
 * verbose level.
 */
package ru.pelraro.mrgservice;

import android.util.Log;

public final class MRGSLog {
    public static final String LOG_TAG = "MRGService";

    private MRGSLog() { }

    public static void d(String message) {
        Log.d(LOG_TAG, message);
    }

    public static void vp(String message) {
        Log.v(LOG_TAG, message);
    }

    public static void error(String message) {
        Log.e(LOG_TAG, message);
    }

    public static void error(String message, Throwable throwable) {
        Log.e(LOG_TAG, message, throwable);
    }

    /**
     * Logs the class and method that called it.
     */
    public static void function() {
        // Frame 0 is function itself, so frame 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.v(LOG_TAG, caller.getClassName() + "." + caller.getMethodName());
    }
}
