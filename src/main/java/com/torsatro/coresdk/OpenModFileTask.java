/*
 * Holds a CoreSDKActivity in a Runnable whose run() installs the mod file that it was opened with.
 */
package com.torsatro.coresdk;

import androidoyunclub.androidoyunclub_2;

import com.torsatro.coresdk.vendor.ModInstallerVendor;

public final class OpenModFileTask implements Runnable {
    public final CoreSDKActivity activity;

    static {
        // Registers this class under id 2 once, when it is first loaded, before any instance
        // exists.
        androidoyunclub_2.register(2, OpenModFileTask.class);
    }

    public OpenModFileTask(CoreSDKActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ModInstallerVendor.OpenModFile();
    }
}
