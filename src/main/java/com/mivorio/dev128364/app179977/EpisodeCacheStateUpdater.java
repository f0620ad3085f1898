package com.mivorio.dev128364.app179977;

final class EpisodeCacheStateUpdater implements Runnable {
    final Podcast2453_Episode$AudioCacheServiceReceiver receiver;

    EpisodeCacheStateUpdater(Podcast2453_Episode$AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        if (this.receiver.episode.audioService == null) {
            if (this.receiver.episode.cacheService != null) {
                Podcast2453_Episode.access$3200(this.receiver.episode, this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCacheKey()));
            }
        } else if (this.receiver.episode.audioService.isPlaying()) {
            Podcast2453_Episode.access$3200(this.receiver.episode, CacheItemState.PLAYING);
        } else if (this.receiver.episode.audioService.isPaused()) {
            Podcast2453_Episode.access$3200(this.receiver.episode, CacheItemState.PAUSED);
        } else if (this.receiver.episode.cacheService != null) {
            Podcast2453_Episode.access$3200(this.receiver.episode, this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCacheKey()));
        }
        this.receiver.episode.updateControls();
    }
}
