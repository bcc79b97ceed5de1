/*
 * A Runnable that carries one captured string and whose run shows it on the progress UI,
 * registered with number 12 at class initialization.
 */
package com.torsatro.coresdk.vendor;

import androidoyunclub.androidoyunclub_2;

public final /* synthetic */ class ModInstallerVendor$1$$ExternalSyntheticLambda0 implements Runnable {

    /**
     * Set only by the constructor and final afterwards.
     */
    public final String f$0;

    static {
        androidoyunclub_2.register(12, ModInstallerVendor$1$$ExternalSyntheticLambda0.class);
    }

    public ModInstallerVendor$1$$ExternalSyntheticLambda0(String s) {
        f$0 = s;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ModInstallerVendor$1._lambda$onStarted$0(f$0);
    }
}
