/*
 * A dialog that shows download progress: a status line, time-remaining text, a percent bar with
 * its text, and pause/resume and cancel buttons whose clicks are forwarded to a registered
 * callback. The view fields are only looked up in onCreate, so the dialog must have been created
 * before any setter runs. setProgressMode and setErrorMode switch the same four views between
 * enabled and disabled and change the title. The paused flag drives both the button label and
 * which callback the pause button fires.
 */
package com.bravador.dinhunter.expansions;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravador.dinhunter.R;

public class DownloaderProgressDialog extends Dialog {

	/**
	 * User actions reported by the dialog; both cancel paths (button and back) fire onCancelled,
	 * then onDismissed, in that order.
	 */
	public interface DownloaderProgressDialogCallback {
		void	onCancelled();
		void	onDismissed();
		void	onPaused();
		void	onResumed();
	}

	/**
	 * Mirrors what the pause/resume button shows; it flips on each click after the callback has
	 * been told.
	 */
	private boolean paused;

	private TextView statusText;
	private TextView timeText;
	private TextView progressText;
	private ProgressBar progressBar;

	private Button pauseResumeButton;
	private Button cancelButton;

	private DownloaderProgressDialogCallback callback;

	DownloaderProgressDialog (Context context) {
		super(context);
	}

	private void setProgressMode () {
		timeText.setEnabled(true);
		progressBar.setEnabled(true);
		pauseResumeButton.setEnabled(true);
		progressText.setEnabled(true);
		setTitle(R.string.downloading);
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like the cancel button; with no callback set, the dialog still
		// closes.
		if (callback != null) {
			callback.onCancelled();
			callback.onDismissed();
		}
		dismiss();
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Outside touches are ignored, so the dialog can only be left through its buttons or back.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.downloader_progress);

		statusText = findViewById(R.id.download_status_text);
		timeText = findViewById(R.id.download_speed);
		progressText = findViewById(R.id.download_progress_text);
		progressBar = findViewById(R.id.download_progress_bar);
		pauseResumeButton = findViewById(R.id.download_pause_resume);
		pauseResumeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				if (callback != null) {
					if (paused) {
						callback.onResumed();
					} else {
						callback.onPaused();
					}
				}
				// The flag toggles even when no callback is set, so the label still alternates.
				setPaused(!paused);
			}
		});
		cancelButton = findViewById(R.id.download_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				if (callback != null) {
					callback.onCancelled();
					callback.onDismissed();
				}
				dismiss();
			}
		});

		// A maximum of 100 makes the bar value a direct percentage, which setProgressPercent
		// clamps to.
		progressBar.setMax(100);

		setProgressMode();
		setPaused(false);
	}

	public void setCallback (DownloaderProgressDialogCallback callback) {
		this.callback = callback;
	}

	void setErrorMode () {
		timeText.setEnabled(false);
		progressBar.setEnabled(false);
		pauseResumeButton.setEnabled(false);
		progressText.setEnabled(false);
		setTitle(R.string.error);
	}

	public void setPaused (boolean bPaused) {
		paused = bPaused;
		if (bPaused) {
			pauseResumeButton.setText(R.string.download_resume);
		} else {
			pauseResumeButton.setText(R.string.download_pause);
		}
	}

	/**
	 * Out-of-range input is clamped: -5 becomes 0 and 140 becomes 100.
	 */
	void setProgressPercent (int progress) {
		if (progress < 0) {
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}
		progressBar.setProgress(progress);
	}

	void setProgressText (String text) {
		progressText.setText(text);
	}

	public void setStatus (int resId) {
		statusText.setText(getContext().getResources().getString(resId));
	}

	public void setStatus (String text) {
		statusText.setText(text);
	}

	void setTimeRemainingText (String text) {
		timeText.setText(text);
	}

}
