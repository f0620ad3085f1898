/*
 * Reuses the Podcast2454 episode screen unchanged except for two hooks: where the playlist comes
 * from, and which connection, updater, timer, listener and receiver objects are built. The base
 * onCreate reads the playlist first and then builds the helpers.
 */
package com.mivorio.dev128364.app179977;

/** The episode screen of Podcast2452: its playlist, cache file and helpers. */
public class Podcast2452_Episode extends Podcast2454_Episode {

	@Override
	Playlist getSectionPlaylist() {
		return Podcast2452_PlaylistManager.getCurrentPlaylist();
	}

	/**
	 * Runs from the base onCreate after the views are found, so seekBar, playButton and
	 * actionButton are already set. The audio and downloader receivers stay the Podcast2454 ones;
	 * only the cache receiver is this section's.
	 */
	@Override
	void createHelpers() {
		audioConnection = new EpisodeServiceConnection(this);
		cacheConnection = new Podcast2452EpisodeCacheConnection(this);
		progressRunnable = new Podcast2452EpisodeProgressUpdater(this);
		blinkTimer = new ProgressTimer(new EpisodeBlinkRunnable(this));
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		playButton.setOnClickListener(new PlayClickListener(this));
		actionButton.setOnClickListener(new Podcast2452EpisodeDownloadClickListener(this));
		cacheReceiver = new Podcast2452_Episode$AudioCacheServiceReceiver(this);
		audioReceiver = new Podcast2454_Episode$AudioServiceReceiver(this);
		downloaderReceiver = new Podcast2454_Episode$FileDownloaderReceiver(this);
	}
}
