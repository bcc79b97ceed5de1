/*
 * Implements FileOps.Progress as a dialog with a label and a bar; show must run before updates and
 * dismiss after. A volatile flag set by the cancel button is what worker threads read through
 * isCancelled.
 */
package com.torsatro.modinstaller;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Cancellable progress dialog; progress updates may be posted from any thread.
 */
public class ProgressUi implements FileOps.Progress {
    public final Activity activity;
    public AlertDialog dialog;
    public TextView label;
    public ProgressBar bar;
    /**
     * volatile so a worker sees the UI thread's write without locking.
     */
    public volatile boolean cancelled;

    public ProgressUi(Activity activity) {
        this.activity = activity;
    }

    public void show(String title) {
        // Reset so one instance can serve successive operations.
        cancelled = false;
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
        label = view.findViewById(R.id.progressLabel);
        bar = view.findViewById(R.id.progressBar);
        bar.setIndeterminate(true);
        // Back presses and outside taps cannot close it; only the cancel button, which sets the
        // flag so the worker stops at its next check.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (d, which) -> cancelled = true)
                .show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clearing label makes updates still queued on the UI thread return early after dismissal.
        dialog = null;
        label = null;
        bar = null;
    }

    @Override
    public void onProgress(final String entry, final long done, final long total) {
        activity.runOnUiThread(() -> {
            if (label == null) {
                return;
            }
            label.setText(entry);
            if (total > 0) {
                bar.setIndeterminate(false);
                // Whole percent, e.g. 131072 of 262144 gives 50.
                bar.setProgress((int) (done * 100 / total));
            } else {
                // total 0 means no known size, as unzip and unknown URI sizes send, so the bar
                // stays indeterminate.
                bar.setIndeterminate(true);
            }
        });
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
