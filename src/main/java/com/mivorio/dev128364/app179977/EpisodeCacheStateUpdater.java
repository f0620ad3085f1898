/*
 * Recomputes the episode's cache state from the bound services and redraws the view; a playing or
 * paused player takes priority over the status stored by the cache service.
 */
package com.mivorio.dev128364.app179977;

final class EpisodeCacheStateUpdater implements Runnable {
    final Podcast2453_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateUpdater(Podcast2453_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        // With no player bound only the cache service's status for the episode's file counts; if
        // neither service is bound the state stays as it was, but the view still refreshes.
        if (this.receiver.episode.audioService == null) {
            if (this.receiver.episode.cacheService != null) {
                this.receiver.episode.setCacheState(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getFileUri()));
            }
        } else if (this.receiver.episode.audioService.isPlaying()) {
            this.receiver.episode.setCacheState(CacheItemState.PLAYING);
        } else if (this.receiver.episode.audioService.isPaused()) {
            this.receiver.episode.setCacheState(CacheItemState.PAUSED);
        } else if (this.receiver.episode.cacheService != null) {
            this.receiver.episode.setCacheState(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getFileUri()));
        }
        this.receiver.episode.refreshView();
    }
}
