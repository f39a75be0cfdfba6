/*
 * Finishes the given activity when a dialog is clicked or cancelled, or when run directly, for
 * example as the task InactivityTimer schedules.
 */
package com.branoro.brcode.decode;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Simple listener that finishes the activity.
 */
public final class FinishListener implements DialogInterface.OnClickListener,
		DialogInterface.OnCancelListener, Runnable {

	private final Activity activity;

	public FinishListener(Activity activity) {
		this.activity = activity;
	}

	public void onCancel(DialogInterface dialogInterface) {
		run();
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		run();
	}

	public void run() {
		activity.finish();
	}

}
