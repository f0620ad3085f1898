/*
 * Reuses the Podcast2454 episode screen with the Podcast2453 manager's playlist and this section's
 * own helper objects. The base onCreate calls getSectionPlaylist and then createHelpers.
 */
package com.mivorio.dev128364.app179977;

/** The episode screen of Podcast2453: its playlist, cache file and helpers. */
public class Podcast2453_Episode extends Podcast2454_Episode {

	@Override
	Playlist getSectionPlaylist() {
		// Reads getPlaylist(), where the other sections read getCurrentPlaylist().
		return Podcast2453_PlaylistManager.getPlaylist();
	}

	/**
	 * Every helper here is this section's own, receivers included. The views must already be
	 * found, which the base onCreate ensures before calling this.
	 */
	@Override
	void createHelpers() {
		audioConnection = new EpisodePlayerConnection(this);
		cacheConnection = new Podcast2453EpisodeCacheConnection(this);
		progressRunnable = new Podcast2453EpisodeProgressUpdater(this);
		blinkTimer = new ProgressTimer(new EpisodeBlinkTask(this));
		seekBar.setOnSeekBarChangeListener(new Podcast2453EpisodeSeekBarListener(this));
		playButton.setOnClickListener(new Podcast2453EpisodePlayClickListener(this));
		actionButton.setOnClickListener(new Podcast2453EpisodeDownloadClickListener(this));
		cacheReceiver = new Podcast2453_Episode$AudioCacheServiceReceiver(this);
		audioReceiver = new Podcast2453_Episode$AudioServiceReceiver(this);
		downloaderReceiver = new Podcast2453_Episode$FileDownloaderReceiver(this);
	}
}
