/*
 * Switches the episode's blink view between visible and invisible on each run, flipping the shared
 * blinkVisible flag so the next run shows the opposite. It does nothing while blinkView is null.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class Podcast2454EpisodeBlinkRunnable implements Runnable {
	final Podcast2454_Episode episode;
	
	Podcast2454EpisodeBlinkRunnable(Podcast2454_Episode episode) {
		this.episode = episode;
	}

	public final void run() {
        if (episode.blinkView != null) {
        	if (episode.blinkVisible) {
				episode.blinkView.setVisibility(View.VISIBLE);
			}
        	else {
				episode.blinkView.setVisibility(View.INVISIBLE);
			}
        	episode.blinkVisible = !episode.blinkVisible;
        }
	}
}
