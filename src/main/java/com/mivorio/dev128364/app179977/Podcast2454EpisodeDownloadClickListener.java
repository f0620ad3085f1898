/*
 * Passes a secondary-button click to runAction with the action refreshView last chose, so the
 * button's label and its effect stay in step.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class Podcast2454EpisodeDownloadClickListener implements View.OnClickListener {
	final Podcast2454_Episode episode;
	
	Podcast2454EpisodeDownloadClickListener(Podcast2454_Episode episode) {
		this.episode = episode;
	}

	public final void onClick(View view) {
    	episode.runAction(episode.downloadAction);
	}
}
