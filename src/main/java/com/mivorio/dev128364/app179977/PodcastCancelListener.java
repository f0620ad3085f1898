/*
 * Clears the podcast's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class PodcastCancelListener implements DialogInterface.OnCancelListener {
	final Podcast2454 podcast;
	
	PodcastCancelListener(Podcast2454 podcast) {
		this.podcast = podcast;
	}

	public final void onCancel(DialogInterface dialog) {
    	podcast.showingTrackInfo = false;
	}
}
