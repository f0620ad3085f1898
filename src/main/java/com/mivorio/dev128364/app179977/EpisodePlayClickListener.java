package com.mivorio.dev128364.app179977;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {
	final Podcast2454_Episode episode;
	
	private EpisodePlayClickListener(Podcast2454_Episode episode) {
		this.episode = episode;
	}

	EpisodePlayClickListener(Podcast2454_Episode episode, byte unused) {
		this(episode);
	}
	
	public final void onClick(View view) {
		episode.play();
	}
}
