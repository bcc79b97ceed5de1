/*
 * Listener for mod install start and finish events that keeps the Activity it was built with. Its
 * onStarted returns a FileOps.Progress, and it registers with number 11.
 */
package com.torsatro.coresdk.vendor;

import android.app.Activity;
import android.widget.Toast;

import androidoyunclub.androidoyunclub_2;

import com.torsatro.modinstaller.FileOps;
import com.torsatro.modinstaller.ModInstaller;

class ModInstallListener implements ModInstaller.Listener {

    final Activity activity;

    static {
        androidoyunclub_2.register(11, ModInstallListener.class);
    }

    ModInstallListener(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows label on the shared ModInstallerVendor.progressUi and throws NullPointerException if
     * that field is still null.
     */
    static void showProgress(String label) {
        ModInstallerVendor.progressUi.show(label);
    }

    @Override
    public void onFinished(String message) {
        ModInstallerVendor.progressUi.dismiss();
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public FileOps.Progress onStarted(String label) {
        activity.runOnUiThread(new ShowProgressTask(label));
        return ModInstallerVendor.progressUi;
    }
}
