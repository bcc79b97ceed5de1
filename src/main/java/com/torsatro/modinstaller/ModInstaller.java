/*
 * Lets the user pick files with the system document picker and copies accepted ones into the
 * external mods/Installs folder on one background thread. handleActivityResult gathers the picked
 * URIs for install, which filters names, opens unsupported files in other apps and counts files
 * that would be overwritten. When any exist, install asks for confirmation before run starts the
 * copy. run gets a Progress from the Listener, copies each URI with FileOps.copy and posts a
 * summary back to the UI thread. init must come first, since every other path reads activity,
 * context and listener.
 */
package com.torsatro.modinstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Main-menu mod installer. Drives the system file picker, copies selected files
 * (content URIs) into the shared mods install folder off the main thread, and
 * reports outcomes through a {@link Listener}. This only copies bytes.
 */
public class ModInstaller {
    /**
     * Relative to the app's external files folder and resolved in installDir.
     */
    public static final String INSTALLS_DIR = "mods/Installs/";

    /**
     * Matched case-insensitively against the end of the normalized name.
     */
    public static final String[] ACCEPTED = {".modpack", ".umodpack", ".zip", ".glb"};
    // File names containing one of these platforms are rejected.
    public static final String[] FOREIGN_PLATFORMS = {
            "StandaloneWindows", "StandaloneOSX", "StandaloneLinux", "iOS", "WebGL"
    };

    /**
     * Sent with the picker intent and checked in handleActivityResult to recognise its result.
     */
    public static final int REQUEST_CODE_OPEN_MOD_FILE = 1023;
    /** Accept any type in the picker. */
    public static final String MIME_TYPE_ALL = "*/*";

    public Activity activity;
    public Context context;
    public Listener listener;
    /**
     * A single thread runs copy batches in submission order, so two batches never write at the
     * same time.
     */
    public final ExecutorService worker = Executors.newSingleThreadExecutor();

    public interface Listener {
        /** Tells the host to show progress and hands back the progress/cancellation token for the op. */
        FileOps.Progress onStarted(String label);

        /** Tells the host the operation finished, with the outcome message. */
        void onFinished(String message);
    }

    public void init(Activity activity, Listener listener) {
        this.activity = activity;
        // Toasts, resources and file paths use the application context; dialogs and intents need
        // the activity.
        this.context = activity.getApplicationContext();
        this.listener = listener;
    }

    /** Stops the background copy thread. */
    public void shutdown() {
        // Drops queued batches and interrupts the running one; afterwards execute rejects new
        // work, so this instance cannot install again.
        worker.shutdownNow();
    }

    /** Opens the system file picker to install every selected file. */
    public void pickFile() {
        Toast.makeText(context, context.getString(R.string.mod_installer_select_file), Toast.LENGTH_LONG).show();
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(MIME_TYPE_ALL);
        // With several files chosen the picker returns them in ClipData instead of getData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, REQUEST_CODE_OPEN_MOD_FILE);
    }

    /** Routes the file picker result into an install. Returns true when consumed. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_OPEN_MOD_FILE || resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        List<Uri> uris = new ArrayList<Uri>();
        // A single pick may set only getData, so both sources are read.
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        install(uris);
        // Returns true even when no URI was found, because the result is still consumed.
        return true;
    }

    /** Copies the given content URI into the shared mods folder, overwriting on confirmation. */
    public void install(Uri uri) {
        List<Uri> uris = new ArrayList<Uri>();
        uris.add(uri);
        install(uris);
    }

    /** Copies all supported files into the shared mods folder, overwriting on confirmation. */
    public void install(List<Uri> uris) {
        final List<Uri> mods = new ArrayList<Uri>();
        // Counts accepted names whose destination already exists; it only decides whether to ask,
        // and after confirmation every accepted file is copied.
        int conflicts = 0;
        for (Uri uri : uris) {
            String name = installName(uri);
            // URIs without a name are dropped without a message.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            if (!isAccepted(name)) {
                // Unsupported types go to other apps and are not counted as failures.
                openWithChooser(uri, name);
                continue;
            }
            if (isForeignPlatform(name)) {
                toast(context.getString(R.string.mod_installer_invalid_platform, name));
                continue;
            }
            File destination = new File(installDir(), name);
            if (destination.exists()) {
                conflicts++;
            }
            mods.add(uri);
        }
        // No accepted file means no progress dialog and no summary.
        if (mods.isEmpty()) {
            return;
        }
        if (conflicts == 0) {
            run(mods);
            return;
        }
        // Cancel leaves every file untouched, including those that had no conflict.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.file_manager_overwrite_title)
                .setMessage(context.getString(R.string.mod_installer_reinstall, conflicts))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> run(mods))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void run(final List<Uri> mods) {
        // onStarted runs on the calling thread before the work is queued, so the host can show its
        // dialog first.
        final FileOps.Progress progress = listener.onStarted(context.getString(R.string.mod_installer_installing));
        worker.execute(() -> {
            File installDir = installDir();
            // Created here in case the folder is missing when the batch starts.
            if (installDir != null && !installDir.exists()) {
                installDir.mkdirs();
            }
            int installed = 0;
            int failed = 0;
            String lastInstalledName = null;
            for (Uri uri : mods) {
                // The name is queried again on the worker; it matches the one checked in install
                // as long as the provider reports the same display name.
                final String name = installName(uri);
                File destination = new File(installDir, name);
                // Set once the destination is opened; until then a failure leaves an installed
                // file of the same name as it was.
                boolean opened = false;
                try {
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    if (in != null) {
                        try {
                            // FileOutputStream truncates an existing file, which is how
                            // overwriting happens.
                            OutputStream out = new FileOutputStream(destination);
                            opened = true;
                            try {
                                // sizeOf gives 0 when the provider reports no size, so progress
                                // has no total.
                                FileOps.copy(in, out, name, sizeOf(uri), progress);
                            } finally {
                                out.close();
                            }
                        } finally {
                            in.close();
                        }
                        installed++;
                        lastInstalledName = name;
                        // Skips failed++; reaching it means either a null stream or an exception.
                        continue;
                    }
                } catch (InterruptedException e) {
                    // Cancelled mid-copy: discard the partial file and stop.
                    destination.delete();
                    // Ends the batch: later files are neither copied nor counted as failed, and
                    // earlier copies stay installed.
                    break;
                } catch (Exception e) {
                    // Delete any partial file so a failed copy is not later treated as a real mod.
                    if (opened) {
                        destination.delete();
                    }
                }
                failed++;
            }
            final String message = report(installed, failed, lastInstalledName);
            // The listener always hears back on the UI thread, even after a cancel or when every
            // copy failed.
            activity.runOnUiThread(() -> listener.onFinished(message));
        });
    }

    private String report(int installed, int failed, String lastInstalledName) {
        // E.g. installed 1 and failed 0 for Tank.umodpack gives the paid success text, 3 and 0 the
        // batch text, 2 and 1 the partial text, and 0 installed the none-installed text.
        if (installed == 0) {
            return context.getString(R.string.mod_installer_none_installed);
        }
        if (installed == 1 && failed == 0) {
            boolean paid = lastInstalledName != null && lastInstalledName.toLowerCase(Locale.US).endsWith(".umodpack");
            return context.getString(paid ? R.string.mod_installer_paid_install_succeed : R.string.mod_installer_free_install_succeed, lastInstalledName);
        }
        if (failed == 0) {
            return context.getString(R.string.mod_installer_batch_succeed, installed);
        }
        return context.getString(R.string.mod_installer_batch_partial, installed, failed);
    }

    private File installDir() {
        // Returns null when external storage is unavailable; otherwise the platform creates the
        // folder if needed.
        return context.getExternalFilesDir(INSTALLS_DIR);
    }

    /** Strips the provider's "(N)" duplicate suffix and maps ".installed" markers to packages. */
    public static String normalizeName(String name) {
        // Strip the "(N)" duplicate suffix immediately before the real extension.
        String normalized = name.replaceAll("\\s*\\(\\d+\\)(?=\\.[^.]+$)", "");
        // Marker names map back to their package, e.g. Tank (1).uinstalled becomes Tank.umodpack,
        // so a picked marker is saved under the package's name.
        if (normalized.toLowerCase(Locale.US).endsWith(".uinstalled")) {
            return normalized.substring(0, normalized.length() - ".uinstalled".length()) + ".umodpack";
        }
        if (normalized.toLowerCase(Locale.US).endsWith(".installed")) {
            return normalized.substring(0, normalized.length() - ".installed".length()) + ".modpack";
        }
        return normalized;
    }

    public static boolean isAccepted(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String ext : ACCEPTED) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isForeignPlatform(String name) {
        for (String platform : FOREIGN_PLATFORMS) {
            if (name.contains(platform)) {
                return true;
            }
        }
        return false;
    }

    /** Normalized install filename from the content provider. */
    private String installName(Uri uri) {
        String name = displayName(uri);
        // getName drops any directory part in the display name, so a/b.modpack is saved as
        // b.modpack.
        return name == null ? null : normalizeName(new File(name).getName());
    }

    /** Opens an unsupported file with the platform's app picker; does not copy it. */
    private void openWithChooser(Uri uri, String name) {
        Intent view = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the chosen app open the content URI; getType may return null,
        // leaving the type unset.
        view.setDataAndType(uri, activity.getContentResolver().getType(uri));
        view.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(view, name);
        if (chooser.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(chooser);
            return;
        }
        // Without any app to handle it the user gets an invalid-format toast instead.
        toast(context.getString(R.string.mod_installer_invalid_format, name));
    }

    private String displayName(Uri uri) {
        String name = queryString(uri, OpenableColumns.DISPLAY_NAME);
        if (name != null) {
            return name;
        }
        // Non-content URIs such as file URIs fall back to the last path segment.
        String path = uri.getPath();
        return path == null ? null : new File(path).getName();
    }

    private long sizeOf(Uri uri) {
        // Providers may omit the size or leave it null, and any unparsable value also becomes 0.
        String size = queryString(uri, OpenableColumns.SIZE);
        if (size != null) {
            try {
                return Long.parseLong(size);
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    private String queryString(Uri uri, String column) {
        // Only content URIs are queried; other schemes return null so callers use their fallbacks.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int index = cursor.getColumnIndex(column);
            // Reads only the first row.
            if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) {
                return cursor.getString(index);
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    private void toast(final String message) {
        // Posted to the UI thread so the worker can call it as well.
        activity.runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }
}
