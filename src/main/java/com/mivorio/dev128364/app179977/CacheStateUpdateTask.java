/*
 * Brings the cache service's per-item records in line with the podcast's playlist on a background
 * thread, then refreshes the list on the UI thread if any record was written. Each playlist item
 * has its downloaded flag cleared when its file is gone. When the audio service is bound, queued
 * downloads are also retried, and play states are rewritten so that only the item the service is
 * on shows as playing, streaming or paused.
 */
package com.mivorio.dev128364.app179977;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask<Object, Object, Object> {
	final Podcast2454 podcast;

	public CacheStateUpdateTask(Podcast2454 podcast) {
		this.podcast = podcast;
	}

	protected final Object doInBackground(Object... args) {
		boolean changed = false;

		if (podcast.playlist != null && podcast.cacheService != null) {
			final boolean storageReady = StorageUtil.isStorageReady();
			final boolean downloadAllowed = StorageUtil.isDownloadAllowed();

			if (podcast.audioService != null) {
				final AudioItem current;
				final Playlist playing = podcast.playlist;
				final boolean currentService = playing.matches(podcast.audioService.getPlaylist());
				if (currentService) {
					current = podcast.audioService.getCurrentItem();
				}
				else {
					// When the service holds another playlist, current is a placeholder and
					// currentService is false, so the checks below treat no item as current.
					current = AudioItem.empty();
				}

				// Process each item
				final int count = podcast.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++) {
					final AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						final String uri = item.getUri();
						final boolean match = item.matches(current);

						if (podcast.cacheService.contains(uri)) {
							CacheItem cacheItem = podcast.cacheService.getItem(uri);
							boolean loaded = cacheItem.isDownloaded();

							// Example: loaded is true, storage is ready and isCached returns
							// false, so the record is reset to not downloaded and changed becomes
							// true.
							if (loaded && !(storageReady && podcast.isCached(uri))) {
								// Reset
								podcast.cacheService.setDownloaded(uri, false);
								changed = true;
							}

							final CacheItemState state = cacheItem.getState();
							// Queued items are retried only when downloads are allowed, and live
							// streams or non-downloadable items are skipped.
							if (downloadAllowed && state == CacheItemState.QUEUED) {
								// If auto-download then re-attempt download
								if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
									podcast.cacheService.download(item.getUri(), false, false);
								}
							}
							else if (state == CacheItemState.PLAYING || state == CacheItemState.STREAMING) {
								// A playing or streaming state left over from earlier is set to
								// STOPPED unless the record belongs to the item the service is on
								// now.
								if (!currentService || !match) {
									podcast.cacheService.setStatus(uri, CacheItemState.STOPPED);
									changed = true;
								}
							}
						}

						// This runs after the reset above, so the current item ends up with the
						// service's live state whenever the service is playing or paused.
						if (currentService && match) {
							if (podcast.audioService.isPlaying()) {
								if (podcast.audioService.isStreaming()) {
									podcast.cacheService.setStatus(uri, CacheItemState.STREAMING);
									changed = true;
								}
								else {
									podcast.cacheService.setStatus(uri, CacheItemState.PLAYING);
									changed = true;
								}
							}
							else if (podcast.audioService.isPaused()) {
								podcast.cacheService.setStatus(uri, CacheItemState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
			else {
				// Reset play list items
				final int count = podcast.playlist.size();
				// Without a bound audio service, only downloaded flags are checked and stored play
				// states are left alone.
				for (int i = 0; i < count && !isCancelled(); i++) {
					final AudioItem item = podcast.playlist.getItem(i);
					if (item != null) {
						final String uri = item.getUri();
						
						if (podcast.cacheService.contains(uri)) {
							CacheItem cacheItem = podcast.cacheService.getItem(uri);
							boolean loaded = cacheItem.isDownloaded();
							
							if (loaded && !(storageReady && podcast.isCached(uri))) {
								// Reset
								podcast.cacheService.setDownloaded(uri, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		
		// A cancelled run stops its loop early, but writes already made stay in place and are
		// still counted in changed.
		return new Boolean(changed);
	}

	protected final void onCancelled() {
	}

	protected final void onPostExecute(Object result) {
		final Boolean changed = (Boolean) result;
		
		// A cancelled task or a run with no writes leaves the list as it is.
		if (!isCancelled() && changed) {
			final BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
