/*
 * Entry points for storage permission: setup with an Activity, a permission request, a
 * keyed file-action request and forwarding of activity results. The class registers with number 13
 * at class initialization.
 */
package com.torsatro.coresdk.vendor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidoyunclub.androidoyunclub_2;

/**
 * RequestFileAction maps a key to one of ModInstallerVendor's entry points and runs it at once
 * when access is already held. Otherwise it parks the action in pendingAction and asks for access.
 * OnHandleActivityResult is the point where the parked action resumes: for the storage request
 * code it clears the slot and runs the action only if access now holds. Init must come first,
 * because every request and access check reads mainActivity.
 */
public class StoragePermissionVendor {

    static {
        androidoyunclub_2.register(13, StoragePermissionVendor.class);
    }

    /** Request code of the storage request, for the permission and the settings screen alike. */
    private static final int STORAGE_REQUEST_CODE = 2048;

    private static Activity mainActivity;
    /** The file action waiting for storage access; null when none waits. */
    private static Runnable pendingAction;

    public static void Init(Activity activity) {
        mainActivity = activity;
    }

    public static void RequestStoragePermission() {
        // From Android 11 (R), access means all-files access granted on a settings screen; before
        // that, it means the WRITE_EXTERNAL_STORAGE runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + mainActivity.getPackageName()));
            mainActivity.startActivityForResult(intent, STORAGE_REQUEST_CODE);
        } else {
            mainActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
        }
    }

    public static void RequestFileAction(String requestKey) {
        Runnable action = fileAction(requestKey);
        if (action == null) {
            return;
        }
        if (hasStorageAccess()) {
            action.run();
        } else {
            // A second request before any result replaces the parked action, so only the latest
            // one runs.
            pendingAction = action;
            RequestStoragePermission();
        }
    }

    public static void OnHandleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != STORAGE_REQUEST_CODE) {
            return;
        }
        Runnable action = pendingAction;
        // Clearing the slot before running keeps each parked action to at most one run, even if
        // that action starts another request.
        pendingAction = null;
        if (action != null && hasStorageAccess()) {
            action.run();
        }
    }

    private static Runnable fileAction(String requestKey) {
        // String.valueOf turns a null key into "null", which falls to default instead of making
        // the switch throw NullPointerException.
        switch (String.valueOf(requestKey)) {
            case "OpenModInstaller":
                return ModInstallerVendor::OpenModInstaller;
            case "OpenFileManager":
                return ModInstallerVendor::OpenFileManager;
            case "OpenModFile":
                return ModInstallerVendor::OpenModFile;
            default:
                return null;
        }
    }

    /**
     * Uses the same SDK split as RequestStoragePermission, so the check matches whichever kind of
     * access was requested.
     */
    private static boolean hasStorageAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager();
        }
        return mainActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
