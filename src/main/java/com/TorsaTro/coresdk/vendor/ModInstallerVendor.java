/*
 * Holds the static state of the mod installer integration, a progress UI, an installer and an
 * activity. Its native entry points cover setup, activity results and opening the installer, file
 * manager or mod file, with number 10 passed to register.
 */
package com.torsatro.coresdk.vendor;

import android.app.Activity;
import android.content.Intent;

import androidoyunclub.androidoyunclub_2;

import com.torsatro.modinstaller.ModInstaller;
import com.torsatro.modinstaller.ProgressUi;

public class ModInstallerVendor {

    /**
     * Package-private so that ModInstallerVendor$1 can call show on it, which means it must be set
     * before that call.
     */
    static ProgressUi progressUi;

    private static ModInstaller modInstaller;
    private static Activity mainActivity;

    static {
        androidoyunclub_2.register(10, ModInstallerVendor.class);
    }

    public static native void Init(Activity activity);


    public static native void OnHandleActivityResult(int requestCode,
                                                            int resultCode,
                                                            Intent data);

    public static native void OpenModInstaller();

    public static native void OpenFileManager();

    public static native void OpenModFile();

}
