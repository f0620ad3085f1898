/*
 * Stores the bound cache service on the episode screen, points it at "Podcast2453_cache.dat", then
 * shows cache details for the episode's current track and refreshes the view. The cache status is
 * shown only when the player is not already on this exact track, since the player's state governs
 * then. On disconnect the service and the flag are cleared.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast2453EpisodeCacheConnection implements ServiceConnection {
    final Podcast2453_Episode episode;

    Podcast2453EpisodeCacheConnection(Podcast2453_Episode host) {
        this.episode = host;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.episode.cacheService = (AudioCacheService) ((LocalBinder) service).getService();
        // cacheBound is set before the null check, so it is true even when getService returned
        // null.
        this.episode.cacheBound = true;
        if (this.episode.cacheService != null) {
            this.episode.cacheService.requestCacheFile("Podcast2453_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem item = this.episode.playlist.getItem(this.episode.trackIndex);
                if (item != null) {
                    this.episode.showCacheInfo(item.getUri());
                    if (this.episode.audioService != null) {
                        // The status display is skipped only when the service's playlist matches
                        // and its current index equals this track; with no player bound the status
                        // is always shown.
                        if (!(this.episode.playlist.matches(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex)) {
                            this.episode.showCacheStatus(item.getUri());
                        }
                    } else {
                        this.episode.showCacheStatus(item.getUri());
                    }
                }
                this.episode.refreshView();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.episode.cacheBound = false;
        this.episode.cacheService = null;
    }
}
