/*
 * Applies the playlist manager service's results to the Radio6781 activity. A loaded or expanded
 * playlist is read from the manager's static current playlist and given repeat off and the
 * activity's play order. It is then pushed to the service and the list, and handed to the audio
 * service when that service is already on this playlist. A not-loaded result asks the activity to
 * expand instead, and an expand error hides the progress indicator.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6781$PlaylistManagerReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        boolean isCurrentPlaylist = true;
        String action = intent.getAction();
        if ("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This runs before the activity's playlist is replaced, so it compares the service's
            // playlist with the previous one. isCurrentPlaylist stays true only if a service
            // exists and either has no playlist or a matching one, which is why the later
            // setPlaylist call never sees a null service.
            if (radio.mAudioService == null || radio.mAudioService.getPlaylist() != null && !radio.mAudioService.getPlaylist().matches(radio.mPlaylist))
            {
                isCurrentPlaylist = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder playOrder = radio.getPlaylistMode();
            // The manager stores the playlist statically before broadcasting, so this read returns
            // it; if it is null, nothing on the activity changes.
            Playlist playlist = Radio6781_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                radio.mPlaylist = playlist;
                radio.mPlaylist.setRepeatMode(repeatMode);
                radio.mPlaylist.setPlayOrder(playOrder);
                radio.updateServicePlaylist(radio.mPlaylist);
                radio.refreshListAdapter(radio.getListView());
                // Only the loaded branch calls the activity's savePlaylist; the expanded branch
                // does not.
                radio.savePlaylist();
                if (isCurrentPlaylist)
                {
                    radio.mAudioService.setPlaylist(radio.mPlaylist);
                    radio.mAudioService.setPlayerType(3);
                }
                radio.updatePlaybackUi();
                // Restores the paused blink after the UI refresh when the service is paused while
                // playing from the playlist.
                if (radio.mAudioService != null && radio.isPlayingFromPlaylist() && radio.mAudioService.getState() == PlayerState.Paused)
                {
                    radio.startBlinking();
                }
            }
        } else if ("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // Any load that yields no playlist, whether stale, not found or failed, leads to
            // expansion.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            if (radio.mAudioService == null || radio.mAudioService.getPlaylist() != null && !radio.mAudioService.getPlaylist().matches(radio.mPlaylist))
            {
                isCurrentPlaylist = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlayOrder playOrder = radio.getPlaylistMode();
            Playlist playlist = Radio6781_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                radio.mPlaylist = playlist;
                radio.mPlaylist.setRepeatMode(repeatMode);
                radio.mPlaylist.setPlayOrder(playOrder);
                radio.updateServicePlaylist(radio.mPlaylist);
                radio.refreshListAdapter(radio.getListView());
                if (isCurrentPlaylist)
                {
                    radio.mAudioService.setPlaylist(radio.mPlaylist);
                    radio.mAudioService.setPlayerType(3);
                }
            }
            // The progress indicator is hidden whether or not a playlist was available.
            radio.hideProgressAction();
        } else if (!"com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // PLAYLIST_SAVED matches no branch and is ignored, so only ERROR reaches here. valueOf
            // throws on a name outside PlaylistStatus. Only ERROR_EXPANDING has a handler; other
            // errors leave the progress indicator as it is.
            String statusName = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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

    public Radio6781$PlaylistManagerReceiver(Radio6781 activity)
    {
        super();
        radio = activity;
    }
}
