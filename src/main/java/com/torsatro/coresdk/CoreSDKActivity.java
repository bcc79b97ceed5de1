/*
 * The game's activity on the engine's own activity. Once created it sets up the vendors and
 * installs the mod file that it was opened with, again for each new intent, and hands activity
 * results to the vendors that started them.
 */
package com.torsatro.coresdk;

import android.content.Intent;
import android.os.Bundle;

import com.torsatro.coresdk.vendor.ModInstallerVendor;
import com.torsatro.coresdk.vendor.StoragePermissionVendor;
import com.unity3d.player.UnityPlayerActivity;

public class CoreSDKActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        runOnUiThread(new InitVendorsTask(this));
        runOnUiThread(new OpenModFileTask(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        runOnUiThread(new OpenModFileTask(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ModInstallerVendor.OnHandleActivityResult(requestCode, resultCode, data);
        StoragePermissionVendor.OnHandleActivityResult(requestCode, resultCode, data);
    }
}
