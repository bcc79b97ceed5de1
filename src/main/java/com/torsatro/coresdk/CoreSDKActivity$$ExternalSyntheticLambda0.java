/*
 * Holds a CoreSDKActivity in a Runnable whose run() sets up every vendor with it.
 */
package com.torsatro.coresdk;

import androidoyunclub.androidoyunclub_2;

import com.torsatro.coresdk.vendor.CrashVendor;
import com.torsatro.coresdk.vendor.FcmVendor;
import com.torsatro.coresdk.vendor.ModInstallerVendor;
import com.torsatro.coresdk.vendor.StoragePermissionVendor;

public final class CoreSDKActivity$$ExternalSyntheticLambda0 implements Runnable {
    public final CoreSDKActivity f$0;

    static {
        // Registers this class under id 1 once, when it is first loaded, before any instance
        // exists.
        androidoyunclub_2.register(1, CoreSDKActivity$$ExternalSyntheticLambda0.class);
    }

    public CoreSDKActivity$$ExternalSyntheticLambda0(CoreSDKActivity activity) {
        this.f$0 = activity;
    }

    @Override
    public final void run() {
        CrashVendor.Init(f$0);
        FcmVendor.Init(f$0);
        ModInstallerVendor.Init(f$0);
        StoragePermissionVendor.Init(f$0);
    }
}
