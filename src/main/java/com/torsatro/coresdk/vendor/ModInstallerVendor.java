/*
 * Holds the static state of the mod installer integration, a progress UI, an installer and an
 * activity. Its entry points cover setup, activity results and opening the installer, file
 * manager or mod file, with number 10 passed to register.
 */
package com.torsatro.coresdk.vendor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidoyunclub.androidoyunclub_2;

import com.torsatro.modinstaller.FileOps;
import com.torsatro.modinstaller.ModCatalog;
import com.torsatro.modinstaller.ModInstaller;
import com.torsatro.modinstaller.ProgressUi;
import com.torsatro.modinstaller.R;

import java.util.List;

/**
 * Init must run first: it stores the activity and builds the progress UI and the installer, and
 * the other entry points read those static fields. OpenModInstaller and OnHandleActivityResult
 * forward to the installer's file picker and its result handling. OpenModFile installs the Uri
 * from the activity's launching intent. OpenFileManager shows the mods found by ModCatalog in a
 * dialog, and tapping one goes through confirmUninstall. After each uninstall attempt the list
 * reopens and scans again.
 */
public class ModInstallerVendor {

    /**
     * Package-private so that ModInstallListener can call show on it, which means it must be set
     * before that call.
     */
    static ProgressUi progressUi;

    private static ModInstaller modInstaller;
    /**
     * This activity is used for dialogs, toasts, string lookups and the launching intent; it
     * changes only when Init is called again.
     */
    private static Activity mainActivity;

    static {
        androidoyunclub_2.register(10, ModInstallerVendor.class);
    }

    public static void Init(Activity activity) {
        mainActivity = activity;
        progressUi = new ProgressUi(activity);
        modInstaller = new ModInstaller();
        modInstaller.init(activity, new ModInstallListener(activity));
    }


    public static void OnHandleActivityResult(int requestCode,
                                                     int resultCode,
                                                     Intent data) {
        // Every result is forwarded unfiltered, so matching the request code is left to the
        // installer.
        modInstaller.handleActivityResult(requestCode, resultCode, data);
    }

    public static void OpenModInstaller() {
        modInstaller.pickFile();
    }

    public static void OpenFileManager() {
        // mods is final and captured by the item listener, so the index which maps back to the
        // same entry that built lines[which].
        final List<ModCatalog.ModEntry> mods = ModCatalog.scan(mainActivity);
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity)
                .setTitle(R.string.file_manager_title)
                .setNegativeButton(android.R.string.cancel, null);
        if (mods.isEmpty()) {
            // An empty scan shows a message instead of items, leaving only Cancel.
            builder.setMessage(R.string.file_manager_empty);
        } else {
            String[] lines = new String[mods.size()];
            for (int i = 0; i < lines.length; i++) {
                lines[i] = describe(mods.get(i));
            }
            builder.setItems(lines, (dialog, which) -> confirmUninstall(mods.get(which)));
        }
        builder.show();
    }

    /**
     * Starts with the name and the state in parentheses. It then adds the author phrase only for a
     * non-empty author, the version phrase only for a version above zero, the formatted size
     * always, and the paid phrase when the flag is set. All of this wording comes from string
     * resources.
     */
    private static String describe(ModCatalog.ModEntry mod) {
        StringBuilder line = new StringBuilder(mod.displayName).append(" (").append(mod.state).append(')');
        if (mod.author != null && !mod.author.isEmpty()) {
            line.append(' ').append(mainActivity.getString(R.string.file_manager_by, mod.author));
        }
        if (mod.version > 0) {
            line.append(' ').append(mainActivity.getString(R.string.file_manager_version, mod.version));
        }
        line.append(", ").append(FileOps.formatSize(mod.size));
        if (mod.paid) {
            line.append(", ").append(mainActivity.getString(R.string.file_manager_paid));
        }
        return line.toString();
    }

    private static void confirmUninstall(ModCatalog.ModEntry mod) {
        // A mod that cannot be removed gets a toast naming it and no confirmation dialog.
        if (!mod.removable) {
            Toast.makeText(mainActivity, mainActivity.getString(R.string.file_manager_not_removable, mod.displayName), Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(mainActivity)
                .setMessage(mainActivity.getString(R.string.file_manager_uninstall, mod.displayName))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // The uninstall result picks the success or the failure message, each filled
                    // with the mod's display name.
                    int message = ModCatalog.uninstall(mod) ? R.string.file_manager_uninstalled : R.string.file_manager_uninstall_failed;
                    Toast.makeText(mainActivity, mainActivity.getString(message, mod.displayName), Toast.LENGTH_LONG).show();
                    // Reopening calls ModCatalog.scan again, so the list shows the state after the
                    // uninstall attempt.
                    OpenFileManager();
                })
                .show();
    }

    public static void OpenModFile() {
        // A launch whose intent has no data Uri does nothing.
        Uri data = mainActivity.getIntent().getData();
        if (data != null) {
            modInstaller.install(data);
        }
    }

}
