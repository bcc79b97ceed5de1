/*
 * A Runnable that carries one captured string and whose run shows it on the progress UI,
 * registered with number 12 at class initialization.
 */
package com.torsatro.coresdk.vendor;

import androidoyunclub.androidoyunclub_2;

public final class ShowProgressTask implements Runnable {

    /**
     * Set only by the constructor and final afterwards.
     */
    public final String label;

    static {
        androidoyunclub_2.register(12, ShowProgressTask.class);
    }

    public ShowProgressTask(String label) {
        this.label = label;
    }

    @Override
    public final void run() {
        ModInstallListener.showProgress(label);
    }
}
