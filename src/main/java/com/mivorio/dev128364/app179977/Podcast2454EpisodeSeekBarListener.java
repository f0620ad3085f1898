/*
 * Handles changes to the episode's seek bar, where progress is in milliseconds. The audio service
 * seeks only when it is playing this episode's playlist at the selected track. The time label and
 * the cache service's saved progress are updated either way, so dragging the bar on a track that
 * is not playing sets where it resumes.
 */
package com.mivorio.dev128364.app179977;

import android.widget.SeekBar;

final class Podcast2454EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Podcast2454_Episode episode;
	
	Podcast2454EpisodeSeekBarListener(Podcast2454_Episode episode) {
		this.episode = episode;
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
    }

	public final void onStartTrackingTouch(SeekBar seekBar) {
    }

	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made by code rather than by the user are ignored here.
		if (fromUser && episode.audioService != null) {
			// Set audio playback progress
			boolean playing = false;
			if (episode.playlist != null) {
				Playlist sPlaylist = episode.audioService.getPlaylist();
				playing = episode.playlist.matches(sPlaylist);
				playing = playing && episode.audioService.getCurrentIndex() == episode.trackIndex;
			}
			if (playing) {
				episode.audioService.seekTo(progress);
			}
			
			// Update display
			String text = TimeFormatter.formatMillis(progress);
			episode.setTimeText(text);
			
			// Update cache state
			if (episode.cacheService != null) {
				episode.cacheService.setProgress(episode.getFileUri(), progress);
			}
		}
	}
}
