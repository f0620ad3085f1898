/*
 * Scrolls the view to the podcast's saved vertical offset trackInfoScrollY, with the horizontal
 * position fixed at zero.
 */
package com.mivorio.dev128364.app179977;

import android.widget.ScrollView;

final class Podcast2454ScrollToPositionTask implements Runnable {
	final Podcast2454 podcast;
	final ScrollView view;
	
	Podcast2454ScrollToPositionTask(Podcast2454 podcast, ScrollView view) {
		this.podcast = podcast;
		this.view = view;
	}
	
	public final void run() {
        view.scrollTo(0, podcast.trackInfoScrollY);
	}
}
