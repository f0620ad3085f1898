/*
 * Handles the playback service binding for Radio6780. On connect it stores the service, refreshes
 * the playback UI, starts blinking when playback is paused, and reconciles the activity's playlist
 * with the one the service holds. On disconnect it only clears serviceBound.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio6780PlaybackServiceConnection implements ServiceConnection
{
    final Radio6780 radio;
    Radio6780PlaybackServiceConnection(Radio6780 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        radio.audioService = (AudioService)((LocalBinder)service).getService();
        
        radio.serviceBound = true;
        
        
        radio.updatePlaybackUi();
        
        // Applies only while isPlaybackActive holds; then a Paused state calls startBlinking.
        if ((radio.audioService != null) && (radio.isPlaybackActive()))
        {
            // Restart the stream checker if playback is paused
            PlayerState state = radio.audioService.getState();
            if (state == PlayerState.Paused)
                Radio6780.startBlinking(radio);
        }

        // Sync the playlist with the service
        if ((radio.playlist != null) && (radio.audioService != null))
        {
            final Playlist servicePlaylist = radio.audioService.getPlaylist();
            // A service with a null or empty playlist takes this activity's playlist. A non-empty
            // one is adopted only when it matches. A non-matching one leaves both sides unchanged.
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
            {
                if (radio.playlist.matches(servicePlaylist))
                {
                    // The service's instance replaces the local one, so the activity, adapter and
                    // service all share the same object.
                    radio.playlist = servicePlaylist;
                    // Player type 3 with the cache disabled is set in both sync branches, but not
                    // when the playlists differ.
                    radio.audioService.setPlayerType(3);
                    radio.audioService.setCacheEnabled(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            }
            else
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.setPlayerType(3);
                radio.audioService.setCacheEnabled(false);
            }

            // Runs even when the service kept a different playlist. The flag is cleared after
            // playTrack, so a later reconnect does not start the track again.
            if (radio.resumePending)
            {
                radio.playTrack(0);
                radio.resumePending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // audioService keeps its reference; only the bound flag is cleared.
        radio.serviceBound = false;
    }
}
