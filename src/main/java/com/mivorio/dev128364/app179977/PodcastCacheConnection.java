/*
 * Connects the bound cache service to the Podcast2454 screen. It stores the service, points it at
 * "Podcast2454_cache.dat", enables caching in the player when that player holds this playlist,
 * makes the service the list adapter's status provider and starts the cache-state update task. On
 * disconnect these references are cleared.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection implements ServiceConnection {
    final Podcast2454 podcast;

    PodcastCacheConnection(Podcast2454 host) {
        this.podcast = host;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.podcast.cacheService = (AudioCacheService) ((LocalBinder) service).getService();
        this.podcast.cacheBound = true;
        this.podcast.cacheService.requestCacheFile("Podcast2454_cache.dat");
        // Caching is switched on only for this screen's playlist, so playback of another playlist
        // keeps its setting.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.matches(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setCacheEnabled(true);
        }
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setStatusProvider(this.podcast.cacheService);
        }
        this.podcast.startCacheStateUpdateTask();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.podcast.cacheBound = false;
        this.podcast.cacheService = null;
        // The load task reference is dropped with the service, and the adapter loses its status
        // source so it no longer reads from an unbound service.
        this.podcast.audioLoadTask = null;
        PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
        if (playlistAdapter != null) {
            playlistAdapter.setStatusProvider(null);
        }
    }
}
