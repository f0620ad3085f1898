/*
 * Stores the bound audio service on the episode screen and reconciles the episode's playlist with
 * the one the service holds. If the episode has its own playlist, it is pushed to the service when
 * the service is empty or idle, or replaced by the service's instance when they match; the options
 * menu is then rebuilt. Without an episode playlist, the service's playlist is adopted only when
 * it belongs to this screen. On disconnect the service and the bound flag are cleared.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlayerConnection implements ServiceConnection {
    final Podcast2453_Episode episode;

    EpisodePlayerConnection(Podcast2453_Episode host) {
        this.episode = host;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.episode.audioService = (AudioService) ((LocalBinder) service).getService();
        if (this.episode.audioService != null) {
            this.episode.audioBound = true;
            this.episode.onAudioServiceConnected();
            if (this.episode.playlist != null) {
                Playlist audioPlaylist = this.episode.audioService.getPlaylist();
                // An empty or missing service playlist takes this episode's list, with player type
                // 2.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.setPlayerType(2);
                } else if (this.episode.playlist.matches(audioPlaylist)) {
                    this.episode.playlist = audioPlaylist;
                } else if (audioPlaylist.getState() != PlayerState.Preparing && audioPlaylist.getState() != PlayerState.Playing && audioPlaylist.getState() != PlayerState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.setPlayerType(2);
                }
                this.episode.invalidateOptionsMenu();
                // The play button is shown only when the paused item is this episode's track, for
                // example a track at index 3 paused while trackIndex is also 3.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.trackIndex && this.episode.audioService.playerState == PlayerState.Paused) {
                    AudioItem playItem = this.episode.playlist.getCurrentItem();
                    if (playItem != null && playItem.matches(this.episode.audioService.getCurrentItem())) {
                        this.episode.showPlayButton();
                    }
                }
                return;
            }
            Playlist audioPlaylist = this.episode.audioService.getPlaylist();
            if (audioPlaylist != null && audioPlaylist.size() > 0 && this.episode.audioService.getPlayerType() == 2) {
                String ownClassName = this.episode.getClass().getName();
                // The playlist counts as this screen's when its owner class equals this class name
                // or the class name contains its id; the track index then follows the service's
                // current index.
                if (ownClassName.equals(audioPlaylist.getOwnerClass()) || ownClassName.contains(audioPlaylist.getId())) {
                    this.episode.playlist = audioPlaylist;
                    this.episode.setTrackIndex(this.episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.episode.audioBound = false;
        this.episode.audioService = null;
    }
}
