/*
 * The launcher's part for the downloader dialog, whose constructor and setters are package-private:
 * show opens it with a status, a time-remaining text and a progress; pause-resume and cancel click
 * its buttons. The callbacks print what reached them.
 */
package com.bravador.dinhunter.expansions;

import android.app.Activity;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravador.dinhunter.R;

/**
 * Keeps the one dialog made by the last show in a static field, which pause-resume and cancel
 * reuse, and prints its state after each known action.
 */
public final class DownloaderActions {

    private static DownloaderProgressDialog dialog;

    public static void act(Activity activity, String what) {
        switch (what) {
            case "show":
                dialog = new DownloaderProgressDialog(activity);
                dialog.setCallback(new DownloaderProgressDialog.DownloaderProgressDialogCallback() {
                    @Override public void onCancelled() { System.out.println("downloader callback: onCancelled"); }
                    @Override public void onDismissed() { System.out.println("downloader callback: onDismissed"); }
                    @Override public void onPaused() { System.out.println("downloader callback: onPaused"); }
                    @Override public void onResumed() { System.out.println("downloader callback: onResumed"); }
                });
                dialog.show();
                dialog.setStatus(R.string.downloading);
                dialog.setTimeRemainingText("1.2 MB/s, 00:42 left");
                dialog.setProgressPercent(140);
                dialog.setProgressText("100%");
                break;
            case "pause-resume":
                dialog.findViewById(R.id.download_pause_resume).performClick();
                break;
            case "cancel":
                dialog.findViewById(R.id.download_cancel).performClick();
                break;
            default:
                System.out.println("unknown downloader action: " + what);
                return;
        }
        System.out.println("downloader: " + (dialog.isShowing() ? "showing" : "closed")
                + ", status " + text(R.id.download_status_text)
                + ", time " + text(R.id.download_speed)
                + ", progress " + ((ProgressBar) dialog.findViewById(R.id.download_progress_bar)).getProgress()
                + " (" + text(R.id.download_progress_text) + ")"
                + ", button " + ((Button) dialog.findViewById(R.id.download_pause_resume)).getText());
    }

    private static CharSequence text(int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }
}
