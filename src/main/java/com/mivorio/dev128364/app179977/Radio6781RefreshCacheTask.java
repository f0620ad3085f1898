/*
 * Background task that reconciles the radio playlist with the audio cache service. For each
 * playlist item with a cache entry, it clears the downloaded mark when the track file cannot be
 * found. When the audio service is bound, it also starts queued downloads and sets cache states to
 * match playback. It returns whether anything changed, and onPostExecute then refreshes the list
 * adapter.
 */
package com.mivorio.dev128364.app179977;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio6781RefreshCacheTask extends AsyncTask<Object, Object, Object> {

	protected Object doInBackground(Object params[]) {
		boolean changed = false;
		// With no playlist or no cache service there is nothing to check, and the result is false.
		if (radio.mPlaylist == null || radio.mAudioCacheService == null) {
			if (radio.mPlaylist != null
					&& radio.mAudioCacheService == null)
				;
		} else {
			// Storage and download permission are read once per run, not once per item.
			boolean storageReady = StorageUtil.isStorageReady();
			boolean downloadAllowed = StorageUtil.isDownloadAllowed();
			if (radio.mAudioService != null) {
				AudioItem currentItem;
				boolean playingThisPlaylist;
				int count;
				// The service's current item counts only while the service plays this same
				// playlist; otherwise playingThisPlaylist is false and the current-item branches
				// below are skipped.
				if (radio.mPlaylist.matches(radio.mAudioService
						.getPlaylist())) {
					playingThisPlaylist = true;
					currentItem = radio.mAudioService.getCurrentItem();
				} else {
					playingThisPlaylist = false;
					currentItem = AudioItem.empty();
				}
				count = radio.mPlaylist.size();
				// The loop stops early when the task is cancelled, and changes already made stay
				// applied.
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = radio.mPlaylist
							.getItem(i);
					if (item != null) {
						String key = item.getUri();
						boolean isCurrent = item.matches(currentItem);
						if (radio.mAudioCacheService.contains(key)) {
							CacheItem cacheItem = radio.mAudioCacheService
									.getItem(key);
							// A downloaded entry loses its downloaded mark when its file is not
							// found, or when storage is not ready, because fileExists then stays
							// false.
							if (cacheItem.isDownloaded()) {
								boolean fileExists = false;
								if (storageReady)
									fileExists = radio.isTrackCached(key);
								if (!fileExists) {
									radio.mAudioCacheService
											.setDownloaded(
													key,
													false);
									changed = true;
								}
							}
							CacheItemState status = cacheItem
									.getState();
							// QUEUED items start downloading only while downloads are allowed, and
							// never for items that are not downloadable or are live streams.
							if (downloadAllowed
									&& status == CacheItemState.QUEUED) {
								if (item.isDownloadable()
										&& !item
												.getTrackType()
												.isLiveStream())
									radio.mAudioCacheService
											.download(
													item
															.getUri(),
													false,
													false);
							} else if (status == CacheItemState.PLAYING
									|| status == CacheItemState.STREAMING) {
								// A PLAYING or STREAMING mark on any item that is not the current
								// one of the playing playlist is reset to STOPPED.
								if (!playingThisPlaylist || !isCurrent) {
									radio.mAudioCacheService
											.setStatus(
													key,
													CacheItemState.STOPPED);
									changed = true;
								}
							}
						}
						// Runs whether or not the cache contained the key; changed is set even if
						// the state was already the same, so the list is redrawn on every run
						// during playback or pause.
						if (playingThisPlaylist && isCurrent) {
							if (radio.mAudioService
									.isPlaying()) {
								if (radio.mAudioService
										.isStreaming()) {
									radio.mAudioCacheService
											.setStatus(
													key,
													CacheItemState.STREAMING);
									changed = true;
								} else {
									radio.mAudioCacheService
											.setStatus(
													key,
													CacheItemState.PLAYING);
									changed = true;
								}
							} else if (radio.mAudioService
									.isPaused()) {
								radio.mAudioCacheService
										.setStatus(
												key,
												CacheItemState.PAUSED);
								changed = true;
							}
						}
					}
				}

			} else {
				// Without a bound audio service, only the downloaded marks are checked, and
				// playback states are left as they are.
				int count = radio.mPlaylist.size();
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = radio.mPlaylist
							.getItem(i);
					if (item != null) {
						String key = item.getUri();
						if (radio.mAudioCacheService.contains(key)) {
							CacheItem cacheItem = radio.mAudioCacheService
									.getItem(key);
							if (cacheItem.isDownloaded()) {
								boolean fileExists = false;
								if (storageReady)
									fileExists = radio.isTrackCached(key);
								if (!fileExists) {
									radio.mAudioCacheService
											.setDownloaded(
													key,
													false);
									changed = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(changed);
	}

	protected void onCancelled() {
	}

	protected void onPostExecute(Object result) {
		Boolean changed = (Boolean) result;
		// A cancelled task leaves the list untouched.
		if (!isCancelled()) {
			if (changed.booleanValue()) {
				// The list adapter has to be a BaseAdapter for this cast to succeed.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * No constructor sets radio, and doInBackground reads it at once, so it must be assigned
	 * before the task is executed.
	 */
	Radio6781 radio;

}
