/*
 * Exposes one debug-logging entry point that writes to the Android log, and passes number 7 to
 * register at class initialization.
 */
package com.torsatro.coresdk.utils;

import android.util.Log;

import androidoyunclub.androidoyunclub_2;

public class MainLogUtil {

    static {
        androidoyunclub_2.register(7, MainLogUtil.class);
    }

    private static final String TAG = "MainLogUtil";

    public static void Debug(String msg) {
        Log.d(TAG, msg);
    }
}
