/*
 * Sets the episode's cache state and then redraws it. While the audio service is bound, playing or
 * paused playback takes priority. Otherwise the cache service's stored status for the episode's
 * file is used. refreshView still runs when neither service is bound.
 */
package com.mivorio.dev128364.app179977;

final class CacheStateRunnable implements Runnable {
	final Podcast2454_Episode$AudioCacheServiceReceiver receiver;
	
	CacheStateRunnable(Podcast2454_Episode$AudioCacheServiceReceiver receiver) {
		this.receiver = receiver;
	}

	public final void run() {
		if (receiver.episode.audioService != null) {
			if (receiver.episode.audioService.isPlaying()) {
				receiver.episode.setCacheState(CacheItemState.PLAYING);
			}
			else if (receiver.episode.audioService.isPaused()) {
				receiver.episode.setCacheState(CacheItemState.PAUSED);
			}
			else if (receiver.episode.cacheService != null) {
				CacheItemState status = receiver.episode.cacheService.getStatus(receiver.episode.getFileUri());
				receiver.episode.setCacheState(status);
			}
		}
		else if (receiver.episode.cacheService != null) {
			CacheItemState status = receiver.episode.cacheService.getStatus(receiver.episode.getFileUri());
			receiver.episode.setCacheState(status);
		}
		
		// Update UI
		receiver.episode.refreshView();
	}
}
