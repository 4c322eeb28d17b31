/*
 * Forwards each call to the android.util.Log method of the same level, with the caller's tag.
 */
package com.belritix.smartmansions.utils;

import android.util.Log;

/**
 * App logging, handed on to android.util.Log.
 */
public class FileLog {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    /**
     * Log.e appends the throwable's stack trace to the message.
     */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
