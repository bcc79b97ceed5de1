/*
 * Native entry points for storage permission: setup with an Activity, a permission request, a
 * keyed file-action request and forwarding of activity results. The class registers with number 13
 * at class initialization.
 */
package com.torsatro.coresdk.vendor;

import android.app.Activity;
import android.content.Intent;

import androidoyunclub.androidoyunclub_2;

public class StoragePermissionVendor {

    static {
        androidoyunclub_2.register(13, StoragePermissionVendor.class);
    }

    public static native void Init(Activity activity);

    public static native void RequestStoragePermission();

    public static native void RequestFileAction(String requestKey);

    public static native void OnHandleActivityResult(int requestCode, int resultCode, Intent data);
}
