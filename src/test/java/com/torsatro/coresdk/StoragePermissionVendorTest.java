/*
 * Checks that StoragePermissionVendor.RequestFileAction runs a named action at once when all-files
 * access is granted. Otherwise it opens the system settings screen for that access, and runs the
 * action only if access is present when the screen returns. Access is faked by setting the
 * MANAGE_EXTERNAL_STORAGE app-op mode for this process's uid and package on the shadow
 * AppOpsManager. Both settings-screen tests return RESULT_CANCELED, so their outcome rests on the
 * access state at return alone.
 */
package com.torsatro.coresdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;

import com.torsatro.coresdk.vendor.StoragePermissionVendor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 10: file actions that wait for storage access. */
@RunWith(RobolectricTestRunner.class)
public class StoragePermissionVendorTest {
    private CoreSDKActivity activity;

    @Before
    public void setUp() {
        // A device always has its shared storage; the access check looks at it.
        ShadowEnvironment.addExternalDir("sdcard");
        // Built after the external dir is added, so the access check sees shared storage from the
        // start.
        activity = Robolectric.buildActivity(CoreSDKActivity.class).setup().get();
    }

    private void allowAllFiles(boolean allowed) {
        // MODE_ALLOWED grants all-files access and MODE_ERRORED denies it, for this uid and
        // package only.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), activity.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    @Test
    public void actionRunsAtOnceWhenAccessIsThere() {
        allowAllFiles(true);
        StoragePermissionVendor.RequestFileAction("OpenModInstaller");
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
        // With access granted, an unrecognised action name starts no activity at all.
        StoragePermissionVendor.RequestFileAction("Unknown");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void actionWaitsForTheSettingsScreen() {
        allowAllFiles(false);
        StoragePermissionVendor.RequestFileAction("OpenModInstaller");
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.intent.getAction());
        // The package data URI points the settings screen at this app's own entry.
        assertEquals("package:" + activity.getPackageName(), ask.intent.getDataString());

        // Clears earlier starts, so the next check sees only what the returning result triggers.
        shadowOf(activity).clearNextStartedActivities();
        allowAllFiles(true);
        // Access is granted before the screen returns, so the action runs even though the result
        // code is CANCELED and the data is null.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void refusedAccessRunsNothing() {
        allowAllFiles(false);
        StoragePermissionVendor.RequestFileAction("OpenFileManager");
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Neither an activity nor a dialog appears, so the file manager's list is not shown while
        // access is still denied.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
