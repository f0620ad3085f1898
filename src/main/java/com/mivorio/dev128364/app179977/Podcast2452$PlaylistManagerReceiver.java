/*
 * Applies playlist-manager results to the Podcast2452 list screen. A loaded or expanded playlist
 * replaces the screen's playlist, gets no repeat and the screen's shuffle order, and goes to the
 * service and the list. Only a loaded playlist is saved. A failed load starts an expansion, and an
 * expansion error hides the refresh progress.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listener for events received from the PlaylistManager. */
public class Podcast2452$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Podcast2452 podcast;

	public Podcast2452$PlaylistManagerReceiver(Podcast2452 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		boolean loaded = "com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action);
		if (loaded || "com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// This is computed before podcast.playlist is replaced. With no bound service it is
			// false. With a service that holds no playlist it is true. Otherwise it is true only
			// when the service's playlist matches the old one.
			boolean wasPlaying = podcast.audioService == null ? false :
					podcast.audioService.getPlaylist() == null ? true :
							podcast.audioService.getPlaylist().matches(podcast.playlist);
			Playlist playlist = Podcast2452_PlaylistManager.getCurrentPlaylist();
			if (playlist != null)
			{
				podcast.playlist = playlist;
				podcast.playlist.setRepeatMode(RepeatMode.OFF);
				podcast.playlist.setPlayOrder(podcast.currentShuffleMode());
				podcast.updateServicePlaylist(podcast.playlist);
				podcast.refreshList(podcast.getListView());
				// An expanded playlist is not saved here, only a loaded one.
				if (loaded)
					podcast.savePlaylist();
				if (wasPlaying)
				{
					// wasPlaying can only be true with a service bound, so audioService is
					// non-null here.
					podcast.audioService.setPlaylist(podcast.playlist);
					podcast.audioService.setPlayerType(2);
				}
				podcast.invalidateOptionsMenu();
			}
			// After an expansion the progress is hidden even when the manager returned no
			// playlist. After a load it is left as it is.
			if (!loaded)
				podcast.hideRefreshProgress();
		}
		else if ("com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// A playlist that could not be loaded is expanded instead. Its outcome comes back as
			// PLAYLIST_EXPANDED or ERROR.
			podcast.expandPlaylist();
		}
		else if ("com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS");
			// valueOf throws IllegalArgumentException for a string that is not a PlaylistStatus
			// name. Only ERROR_EXPANDING hides the progress; other errors leave it showing.
			if (status != null && PlaylistStatus.valueOf(status) == PlaylistStatus.ERROR_EXPANDING)
				podcast.hideRefreshProgress();
		}
	}
}
