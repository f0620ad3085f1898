/*
 * Reconciles Podcast2454's playlist with the bound audio service. An empty service receives this
 * playlist, and a matching one is adopted along with the list adapter. In both cases the player
 * type is set to 2 and caching follows downloadOptionsEnabled, while a different non-empty
 * playlist is left as is. The cache update task then starts, any pending auto-play begins at track
 * 0, and the options menu is rebuilt.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlayerConnection implements ServiceConnection {
    final Podcast2454 podcast;

    PodcastPlayerConnection(Podcast2454 host) {
        this.podcast = host;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.podcast.audioService = (AudioService) ((LocalBinder) service).getService();
        this.podcast.audioBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist audioPlaylist = this.podcast.audioService.getPlaylist();
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.setPlayerType(2);
                this.podcast.audioService.setCacheEnabled(Podcast2454.downloadOptionsEnabled);
            } else if (this.podcast.playlist.matches(audioPlaylist)) {
                this.podcast.playlist = audioPlaylist;
                this.podcast.audioService.setPlayerType(2);
                this.podcast.audioService.setCacheEnabled(Podcast2454.downloadOptionsEnabled);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(audioPlaylist);
                }
            }
            // This runs even when the service keeps another playlist.
            this.podcast.startCacheStateUpdateTask();
            if (this.podcast.autoPlayPending) {
                this.podcast.playTrack(0);
                // Clearing the flag after playTrack starts auto-play only once per pending
                // request.
                this.podcast.autoPlayPending = false;
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.podcast.audioBound = false;
    }
}
