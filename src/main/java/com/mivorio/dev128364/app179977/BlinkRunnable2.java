package com.mivorio.dev128364.app179977;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	final Podcast2454_Episode episode;
	
	BlinkRunnable2(Podcast2454_Episode episode) {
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
