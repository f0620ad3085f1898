/*
 * Handles the playback service binding for Radio6781. On connect it stores the service, refreshes
 * the playback UI, starts blinking when playback is paused, and reconciles mPlaylist with the
 * service's playlist. On disconnect it only clears mServiceBound.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio6781PlaybackServiceConnection implements ServiceConnection
{
    final Radio6781 radio;
    Radio6781PlaybackServiceConnection(Radio6781 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        radio.mAudioService = (AudioService)((LocalBinder)service).getService();
        
        radio.mServiceBound = true;
        
        radio.updatePlaybackUi();
        
        // Applies only while isPlayingFromPlaylist holds; then a Paused state calls startBlinking.
        if ((radio.mAudioService != null) && (radio.isPlayingFromPlaylist()))
        {
            // Restart the stream checker if playback is paused
            PlayerState state = radio.mAudioService.getState();
            if (state == PlayerState.Paused)
                radio.startBlinking();
        }

        // Sync the playlist with the service
        if ((radio.mPlaylist != null) && (radio.mAudioService != null))
        {
            final Playlist servicePlaylist = radio.mAudioService.getPlaylist();
            // A null or empty service playlist is replaced by mPlaylist. A non-empty one is
            // adopted only when it matches. A non-matching one leaves both sides unchanged.
            if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
            {
                if (radio.mPlaylist.matches(servicePlaylist))
                {
                    // The service's instance replaces the local one, so activity, adapter and
                    // service share the same object.
                    radio.mPlaylist = servicePlaylist;
                    // Player type 3 with the cache disabled is set in both sync branches, but not
                    // when the playlists differ.
                    radio.mAudioService.setPlayerType(3);
                    radio.mAudioService.setCacheEnabled(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            }
            else
            {
                radio.mAudioService.setPlaylist(radio.mPlaylist);
                radio.mAudioService.setPlayerType(3);
                radio.mAudioService.setCacheEnabled(false);
            }

            // Runs even when the service kept a different playlist. The flag is cleared after
            // playTrack, so a later reconnect does not start the track again.
            if (radio.mResumePending)
            {
                radio.playTrack(0);
                radio.mResumePending = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // mAudioService keeps its reference; only the bound flag is cleared.
        radio.mServiceBound = false;
    }
}
