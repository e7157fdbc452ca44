/*
 * Checks the download progress dialog on a plain Robolectric activity: its status, time and
 * progress views, the clamping of the progress bar, the pause/resume toggle and both cancel paths,
 * recording each callback in order.
 */
package com.bravador.dinhunter.expansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravador.dinhunter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloaderProgressDialogTest {

    /**
     * Each callback appends its name and a space, so the order of calls is checked as one string,
     * such as "paused resumed ".
     */
    private final StringBuilder calls = new StringBuilder();
    private DownloaderProgressDialog dialog;

    /**
     * Each test gets a fresh activity and a shown dialog, with the recording callback set before
     * show.
     */
    @Before
    public void show() {
        dialog = new DownloaderProgressDialog(Robolectric.setupActivity(Activity.class));
        dialog.setCallback(new DownloaderProgressDialog.DownloaderProgressDialogCallback() {
            @Override public void onCancelled() { calls.append("cancelled "); }
            @Override public void onDismissed() { calls.append("dismissed "); }
            @Override public void onPaused() { calls.append("paused "); }
            @Override public void onResumed() { calls.append("resumed "); }
        });
        dialog.show();
    }

    @Test
    public void showsStatusTimeAndProgress() {
        dialog.setStatus(R.string.downloading);
        dialog.setTimeRemainingText("00:42");
        dialog.setProgressPercent(42);
        dialog.setProgressText("42%");
        assertEquals("Downloading", text(R.id.download_status_text));
        // The remaining-time text is expected in the view whose id is download_speed.
        assertEquals("00:42", text(R.id.download_speed));
        assertEquals("42%", text(R.id.download_progress_text));
        assertEquals(42, progress());
    }

    @Test
    public void progressIsClampedToAPercentage() {
        // -5 must give 0 and 140 must give 100, so the bar stays within 0 to 100.
        dialog.setProgressPercent(-5);
        assertEquals(0, progress());
        dialog.setProgressPercent(140);
        assertEquals(100, progress());
    }

    @Test
    public void pauseResumeTogglesWithItsCallbacks() {
        Button button = dialog.findViewById(R.id.download_pause_resume);
        // The first click pauses and relabels the button Resume; the second resumes and sets the
        // label back to Pause.
        button.performClick();
        assertEquals("Resume", button.getText().toString());
        button.performClick();
        assertEquals("Pause", button.getText().toString());
        assertEquals("paused resumed ", calls.toString());
    }

    @Test
    public void cancelAndBackBothCancelThenDismiss() {
        // Both paths must close the dialog and call onCancelled before onDismissed; show is needed
        // again in between because the first cancel dismissed the dialog.
        dialog.findViewById(R.id.download_cancel).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertEquals("cancelled dismissed cancelled dismissed ", calls.toString());
    }

    /**
     * Reads the text of the dialog's view with this id; that view must be a TextView.
     */
    private String text(int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private int progress() {
        return ((ProgressBar) dialog.findViewById(R.id.download_progress_bar)).getProgress();
    }
}
