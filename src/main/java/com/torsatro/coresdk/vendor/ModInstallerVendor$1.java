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

class ModInstallerVendor$1 implements ModInstaller.Listener {

    final /* synthetic */ Activity val$activity;

    static {
        androidoyunclub_2.register(11, ModInstallerVendor$1.class);
    }

    ModInstallerVendor$1(Activity activity) {
        val$activity = activity;
    }

    /**
     * Shows s on the shared ModInstallerVendor.progressUi and throws NullPointerException if that
     * field is still null.
     */
    static void _lambda$onStarted$0(String s) {
        ModInstallerVendor.progressUi.show(s);
    }

    @Override
    public void onFinished(String modName) {
        ModInstallerVendor.progressUi.dismiss();
        Toast.makeText(val$activity, modName, Toast.LENGTH_LONG).show();
    }

    @Override
    public FileOps.Progress onStarted(String modName) {
        val$activity.runOnUiThread(new ModInstallerVendor$1$$ExternalSyntheticLambda0(modName));
        return ModInstallerVendor.progressUi;
    }
}
