/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.mivorio.dev128364.app179977;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final Podcast2454 podcast;

	TrackInfoErrorRunnable(Podcast2454 podcast) {
		this.podcast = podcast;
	}
	
	public final void run() {
		podcast.removeDialog(3);
		Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
