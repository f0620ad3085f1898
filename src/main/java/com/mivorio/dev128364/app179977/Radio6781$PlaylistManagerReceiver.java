package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6781$PlaylistManagerReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean flag = true;
        String s = intent.getAction();
        if ("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist))
            {
                flag = false;
            }
            PlaylistListener listener = Radio6781.access$4700();
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist playlist = Radio6781_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                radio.playlist = playlist;
                radio.playlist.setListener(listener);
                radio.playlist.setMode(mode);
                Radio6781.access$3500(radio, radio.playlist);
                Radio6781.access$2900(radio, radio.getListView());
                radio.savePlaylist();
                if (flag)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.setPlaybackMode(3);
                }
                Radio6781.access$3000();
                Radio6781.access$3700();
                radio.updatePlaybackUi();
                if (radio.audioService != null && radio.isPlayingFromPlaylist() && radio.audioService.getState() == PlayerState.Paused)
                {
                    Radio6781.access$6300(radio);
                }
                Radio6781.access$4400();
            }
        } else if ("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            radio.expandPlaylist();
        } else if ("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().isSameAs(radio.playlist))
            {
                flag = false;
            }
            PlaylistListener listener = Radio6781.access$4700();
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist playlist1 = Radio6781_PlaylistManager.getCurrentPlaylist();
            if (playlist1 != null)
            {
                radio.playlist = playlist1;
                radio.playlist.setListener(listener);
                radio.playlist.setMode(mode);
                Radio6781.access$3500(radio, radio.playlist);
                Radio6781.access$2900(radio, radio.getListView());
                if (flag)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.setPlaybackMode(3);
                }
                Radio6781.access$4400();
            }
            radio.hideProgressAction();
        } else if (!"com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(s)
                && "com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.ERROR".equals(s))
        {
            String s1 = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS");
            if (s1 != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(s1);
                switch (status)
                {
                case ERROR_EXPANDING:
                    radio.hideProgressAction();
                    break;

                default:
                    break;
                }
            }
        }
    }

    final Radio6781 radio;

    public Radio6781$PlaylistManagerReceiver(Radio6781 radio1)
    {
        super();
        radio = radio1;
    }
}
