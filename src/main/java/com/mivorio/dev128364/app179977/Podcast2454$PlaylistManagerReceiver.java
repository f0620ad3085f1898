/*
 * Keeps Podcast2454's playlist in step with the playlist manager. When the manager reports a
 * loaded or expanded playlist, the receiver takes the manager's current playlist, forces repeat
 * off, applies the activity's play order, passes it to the service and refreshes the list; only
 * the loaded case also saves it. If the service was using the old playlist, it is pointed at the
 * new one. When no playlist was loaded, the receiver asks the activity to expand one. An expand
 * result or an expand error hides the refresh progress.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2454$PlaylistManagerReceiver extends BroadcastReceiver {

	final Podcast2454 activity;

	public Podcast2454$PlaylistManagerReceiver(Podcast2454 podcast)
	{
		activity = podcast;
	}

	@Override public void onReceive(Context context, Intent i)
	{
		String action = i.getAction();
		
		if ("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This is computed before activity.playlist is replaced, so it compares against the
			// old playlist. It is false with no bound service, true when the service has no
			// playlist, and otherwise true only if the service's playlist matches the old one.
			boolean fileWasPlaying = activity.audioService == null ? false :
				activity.audioService.getPlaylist() == null ? true :
				activity.audioService.getPlaylist().matches(activity.playlist);
				
			RepeatMode repeatOption = RepeatMode.OFF;
			PlayOrder orderCallback = activity.getPlaybackOrder();
		
			Playlist newPlaylist = Podcast2454_PlaylistManager.getCurrentPlaylist();
			// A null playlist leaves every piece of activity state as it was.
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;

				activity.playlist.setRepeatMode(repeatOption);
				activity.playlist.setPlayOrder(orderCallback);
				
				activity.setServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.savePlaylist();
				
				if (fileWasPlaying)
				{
					// Point the audio service at the new playlist.
					activity.audioService.setPlaylist(activity.playlist);
					// Player type 2 is the same value the other receivers use for playlist
					// playback.
					activity.audioService.setPlayerType(2);
				}
				
				activity.invalidateOptionsMenu();
			}
		}
		else if ("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean fileWasPlaying = activity.audioService == null ? false :
				activity.audioService.getPlaylist() == null ? true :
				activity.audioService.getPlaylist().matches(activity.playlist);
				
			RepeatMode repeatOption = RepeatMode.OFF;
			PlayOrder orderCallback = activity.getPlaybackOrder();
		
			Playlist newPlaylist = Podcast2454_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null)
			{
				activity.playlist = newPlaylist;

				activity.playlist.setRepeatMode(repeatOption);
				activity.playlist.setPlayOrder(orderCallback);
				
				activity.setServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				
				if (fileWasPlaying)
				{
					// Point the audio service at the new playlist.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(2);
				}
				
				activity.invalidateOptionsMenu();
			}
			
			// This runs even when no playlist came back, so the progress indicator never stays up
			// after an expand.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = i.getStringExtra(
				"com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// valueOf throws IllegalArgumentException if STATUS does not name a PlaylistStatus
				// constant.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				
				switch (status)
				{
					// Only an expand failure is acted on; every other status falls through with no
					// effect.
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
				}
			}
		}
		else if ("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			activity.expandPlaylist();
		}
	}
}
