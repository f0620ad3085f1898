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
            if (radio.mAudioService == null || radio.mAudioService.getPlaylist() != null && !radio.mAudioService.getPlaylist().matches(radio.mPlaylist))
            {
                flag = false;
            }
            RepeatMode listener = RepeatMode.OFF;
            PlayOrder mode = radio.getPlaylistMode();
            Playlist playlist = Radio6781_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                radio.mPlaylist = playlist;
                radio.mPlaylist.setRepeatMode(listener);
                radio.mPlaylist.setPlayOrder(mode);
                radio.updateServicePlaylist(radio.mPlaylist);
                radio.refreshListAdapter(radio.getListView());
                radio.savePlaylist();
                if (flag)
                {
                    radio.mAudioService.setPlaylist(radio.mPlaylist);
                    radio.mAudioService.setPlayerType(3);
                }
                radio.updatePlaybackUi();
                if (radio.mAudioService != null && radio.isPlayingFromPlaylist() && radio.mAudioService.getState() == PlayerState.Paused)
                {
                    radio.startBlinking();
                }
            }
        } else if ("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            radio.expandPlaylist();
        } else if ("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            if (radio.mAudioService == null || radio.mAudioService.getPlaylist() != null && !radio.mAudioService.getPlaylist().matches(radio.mPlaylist))
            {
                flag = false;
            }
            RepeatMode listener = RepeatMode.OFF;
            PlayOrder mode = radio.getPlaylistMode();
            Playlist playlist1 = Radio6781_PlaylistManager.getCurrentPlaylist();
            if (playlist1 != null)
            {
                radio.mPlaylist = playlist1;
                radio.mPlaylist.setRepeatMode(listener);
                radio.mPlaylist.setPlayOrder(mode);
                radio.updateServicePlaylist(radio.mPlaylist);
                radio.refreshListAdapter(radio.getListView());
                if (flag)
                {
                    radio.mAudioService.setPlaylist(radio.mPlaylist);
                    radio.mAudioService.setPlayerType(3);
                }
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
