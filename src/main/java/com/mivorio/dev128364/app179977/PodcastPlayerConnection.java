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
    public final void onServiceConnected(ComponentName className, IBinder player) {
        this.podcast.audioService = (AudioService) ((LocalBinder) player).getService();
        this.podcast.audioBound = true;
        Podcast2454.access$3000();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist audioPlaylist = this.podcast.audioService.getPlaylist();
            if (audioPlaylist == null || audioPlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.setPlaybackMode(2);
                this.podcast.audioService.setCacheEnabled(Podcast2454.access$4000());
            } else if (this.podcast.playlist.matches(audioPlaylist)) {
                this.podcast.playlist = audioPlaylist;
                this.podcast.audioService.setPlaybackMode(2);
                this.podcast.audioService.setCacheEnabled(Podcast2454.access$4000());
                Podcast2454.access$4000();
                PlaylistAdapter2 playlistAdapter = (PlaylistAdapter2) this.podcast.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(audioPlaylist);
                }
            }
            Podcast2454.access$4000();
            Podcast2454.access$5900(this.podcast);
            if (this.podcast.autoPlayPending) {
                Podcast2454.access$6500(this.podcast);
                Podcast2454.access$6600(this.podcast);
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.podcast.audioBound = false;
    }
}
