/*
 * Clears the podcast's showingTrackInfo flag when any button of the dialog is pressed; which
 * button is ignored.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class PodcastClickListener implements DialogInterface.OnClickListener {
	final Podcast2454 podcast;

	PodcastClickListener(Podcast2454 podcast) {
		this.podcast = podcast;
	}

	public final void onClick(DialogInterface dialog, int which) {
    	podcast.showingTrackInfo = false;
	}
}
