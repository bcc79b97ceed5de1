/*
 * Holds a CoreSDKActivity in a Runnable whose run() sets up every vendor with it.
 */
package com.torsatro.coresdk;

import androidoyunclub.androidoyunclub_2;

import com.torsatro.coresdk.vendor.CrashVendor;
import com.torsatro.coresdk.vendor.FcmVendor;
import com.torsatro.coresdk.vendor.ModInstallerVendor;
import com.torsatro.coresdk.vendor.StoragePermissionVendor;

public final class InitVendorsTask implements Runnable {
    public final CoreSDKActivity activity;

    static {
        // Registers this class under id 1 once, when it is first loaded, before any instance
        // exists.
        androidoyunclub_2.register(1, InitVendorsTask.class);
    }

    public InitVendorsTask(CoreSDKActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        CrashVendor.Init(activity);
        FcmVendor.Init(activity);
        ModInstallerVendor.Init(activity);
        StoragePermissionVendor.Init(activity);
    }
}
