/*
 * Holds a CoreSDKActivity in a Runnable whose run() body is native, so its work is not in Java.
 */
package com.torsatro.coresdk;

import androidoyunclub.androidoyunclub_2;

public final class CoreSDKActivity$$ExternalSyntheticLambda1 implements Runnable {
    // Read by name from the native run() implementation.
    public final CoreSDKActivity f$0;

    static {
        // Registers this class under id 2 once, when it is first loaded, before any instance
        // exists.
        androidoyunclub_2.register(2, CoreSDKActivity$$ExternalSyntheticLambda1.class);
    }

    public CoreSDKActivity$$ExternalSyntheticLambda1(CoreSDKActivity activity) {
        this.f$0 = activity;
    }

    @Override
    public final native void run();
}
