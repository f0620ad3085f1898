/*
 * When the dialog is cancelled, interrupts and drops the podcast's running task, clears the
 * pending track info item and removes dialog 3. If no task is running, nothing happens.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class PodcastDialogCancelListener implements DialogInterface.OnCancelListener {
	final Podcast2454 podcast;
	
	PodcastDialogCancelListener(Podcast2454 podcast) {
		this.podcast = podcast;
	}
	
	public final void onCancel(DialogInterface dialog) {
        if (podcast.currentTask != null) {
        	podcast.currentTask.cancel(true);
    		podcast.currentTask = null;
    		podcast.trackInfoItem = null;
    		podcast.removeDialog(3);
        }
	}
}
