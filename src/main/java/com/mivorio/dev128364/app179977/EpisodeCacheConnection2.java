package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection2 implements ServiceConnection {
    final Podcast2453_Episode episode;

    EpisodeCacheConnection2(Podcast2453_Episode host) {
        this.episode = host;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder player) {
        this.episode.cacheService = (AudioCacheService) ((LocalBinder) player).getService();
        this.episode.cacheBound = true;
        if (this.episode.cacheService != null) {
            this.episode.cacheService.requestCacheFile("Podcast2453_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.episodeIndex);
                if (item != null) {
                    this.episode.setCacheKey(item.getUrl());
                    if (this.episode.audioService != null) {
                        if (!(this.episode.playlist.isSameAs(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.episodeIndex)) {
                            this.episode.loadSavedPosition(item.getUrl());
                        }
                    } else {
                        this.episode.loadSavedPosition(item.getUrl());
                    }
                }
                this.episode.updateControls();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.episode.cacheBound = false;
        this.episode.cacheService = null;
    }
}
