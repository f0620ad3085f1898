package com.mivorio.dev128364.app179977;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RefreshCacheTask2 extends AsyncTask<Object, Object, Object> {

	protected Object doInBackground(Object params[]) {
		boolean changed = false;
		if (radio.playlist == null || radio.audioCacheService == null) {
			if (radio.playlist != null
					&& radio.audioCacheService == null)
				;
		} else {
			boolean storageReady = DownloadConditions.isStorageReady();
			boolean downloadAllowed = DownloadConditions.isDownloadAllowed();
			if (radio.audioService != null) {
				AudioItem currentItem;
				boolean playingThisPlaylist;
				int count;
				if (radio.playlist.hasId(radio.audioService
						.getPlaylistId())) {
					playingThisPlaylist = true;
					currentItem = radio.audioService.getCurrentItem();
				} else {
					playingThisPlaylist = false;
					currentItem = AudioItem.empty();
				}
				count = radio.playlist.getCount();
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = radio.playlist
							.getItem(i);
					if (item != null) {
						String key = item.getKey();
						boolean isCurrent = item.isSame(currentItem);
						if (radio.audioCacheService.contains(key)) {
							CacheItem cacheItem = radio.audioCacheService
									.getItem(key);
							if (cacheItem.isFlagged()) {
								boolean fileExists = false;
								if (storageReady)
									fileExists = Radio6781
											.access$3100(
													radio,
													key);
								if (!fileExists) {
									radio.audioCacheService
											.setFlag(
													key,
													false);
									changed = true;
								}
							}
							CacheStatus status = cacheItem
									.getStatus();
							if (downloadAllowed
									&& status == CacheStatus.QUEUED) {
								if (item.isDownloadable()
										&& !item
												.getDownloadInfo()
												.isDownloaded())
									radio.audioCacheService
											.download(
													item
															.getKey(),
													false,
													false);
							} else if (status == CacheStatus.PLAYING
									|| status == CacheStatus.STREAMING) {
								if (!playingThisPlaylist || !isCurrent) {
									radio.audioCacheService
											.setStatus(
													key,
													CacheStatus.STOPPED);
									changed = true;
								}
							}
						}
						if (playingThisPlaylist && isCurrent) {
							if (radio.audioService
									.isPlaying()) {
								if (radio.audioService
										.isStreaming()) {
									radio.audioCacheService
											.setStatus(
													key,
													CacheStatus.STREAMING);
									changed = true;
								} else {
									radio.audioCacheService
											.setStatus(
													key,
													CacheStatus.PLAYING);
									changed = true;
								}
							} else if (radio.audioService
									.isPaused()) {
								radio.audioCacheService
										.setStatus(
												key,
												CacheStatus.PAUSED);
								changed = true;
							}
						}
					}
				}

			} else {
				int count = radio.playlist.getCount();
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem item = radio.playlist
							.getItem(i);
					if (item != null) {
						String key = item.getKey();
						if (radio.audioCacheService.contains(key)) {
							CacheItem cacheItem = radio.audioCacheService
									.getItem(key);
							if (cacheItem.isFlagged()) {
								boolean fileExists = false;
								if (storageReady)
									fileExists = Radio6781
											.access$3100(
													radio,
													key);
								if (!fileExists) {
									radio.audioCacheService
											.setFlag(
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
		if (!isCancelled()) {
			if (changed.booleanValue()) {
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	Radio6781 radio;

}
