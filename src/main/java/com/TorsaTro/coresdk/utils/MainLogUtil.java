/*
 * Exposes one native debug-logging entry point and passes number 7 to register at class
 * initialization.
 */
package com.torsatro.coresdk.utils;

import androidoyunclub.androidoyunclub_2;

public class MainLogUtil {

    static {
        androidoyunclub_2.register(7, MainLogUtil.class);
    }

    public static native void Debug(String msg);
}
