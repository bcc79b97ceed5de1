/*
 * Holds a CoreSDKActivity in a Runnable whose run() installs the mod file that it was opened with.
 */
package com.torsatro.coresdk;

import androidoyunclub.androidoyunclub_2;

import com.torsatro.coresdk.vendor.ModInstallerVendor;

public final class CoreSDKActivity$$ExternalSyntheticLambda1 implements Runnable {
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
    public final void run() {
        ModInstallerVendor.OpenModFile();
    }
}
