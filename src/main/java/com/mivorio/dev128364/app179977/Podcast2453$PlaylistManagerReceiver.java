/*
 * Applies playlist manager results to a Podcast2453 activity. A loaded or expanded playlist
 * replaces the activity's own and gets repeat OFF and the activity's play order. It is then pushed
 * to the service and list, and to the bound audio service when that service was idle or playing
 * the old playlist. A not-loaded result asks the activity to expand instead, and an expand error
 * hides the refresh indicator.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Listener for events received from the PlaylistManager. */
public class Podcast2453$PlaylistManagerReceiver
		extends BroadcastReceiver
	{
		final Podcast2453 podcast;

		/**
		 * Create a new receiver bound to the specified Podcast2453 activity.
		 */
		public Podcast2453$PlaylistManagerReceiver(Podcast2453 podcast)
		{
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				//see whether the audio service has no playlist or the current one
				boolean wasPlaying = podcast.audioService == null ? false :
						podcast.audioService.getPlaylist() == null ? true :
								podcast.audioService.getPlaylist().matches(podcast.playlist);
				// Repeat is reset to OFF, while play order is kept from the activity.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlayOrder itemCallback = podcast.getPlayOrder();
				// A null playlist leaves the activity unchanged.
				Playlist playlist = Podcast2453_PlaylistManager.getPlaylist();
				if (playlist != null)
				{
					podcast.playlist = playlist;
					podcast.playlist.setRepeatMode(repeatMode);
					podcast.playlist.setPlayOrder(itemCallback);
					podcast.updateServicePlaylist(podcast.playlist);
					podcast.populateList(podcast.getListView());
					// Only the LOADED path saves; the EXPANDED path below does not call
					// savePlaylist.
					podcast.savePlaylist();
					if (wasPlaying)
					{
						// The service reference is non-null here, since wasPlaying is false when
						// there is no service.
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.setPlayerType(2);
					}
					podcast.invalidateOptionsMenu();
				}
			}
			else if ("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				//the current playlist could not be loaded
				podcast.expandPlaylist();
			}
			else if ("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same rule as for LOADED; unlike LOADED, the refresh indicator is hidden even
				// when no playlist comes back.
				boolean wasPlaying = podcast.audioService == null ? false :
						podcast.audioService.getPlaylist() == null ? true :
								podcast.audioService.getPlaylist().matches(podcast.playlist);
				RepeatMode repeatMode = RepeatMode.OFF;
				PlayOrder itemCallback = podcast.getPlayOrder();
				Playlist playlist = Podcast2453_PlaylistManager.getPlaylist();
				if (playlist != null)
				{
					podcast.playlist = playlist;
					podcast.playlist.setRepeatMode(repeatMode);
					podcast.playlist.setPlayOrder(itemCallback);
					podcast.updateServicePlaylist(podcast.playlist);
					podcast.populateList(podcast.getListView());
					if (wasPlaying)
					{
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.setPlayerType(2);
					}
					podcast.invalidateOptionsMenu();
				}
				//hide the refresh progress bar
				podcast.hideRefreshProgress();
			}
			else if ("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				//not used
			}
			else if ("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.ERROR".equals(action))
			{
				String status = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS");
				if (status != null)
				{
					// A status string that is not a constant name would make valueOf throw; of the
					// valid ones, only ERROR_EXPANDING has an effect.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
					switch (playlistStatus)
					{
						case ERROR_EXPANDING : podcast.hideRefreshProgress(); break;
						default: break;
					}
				}
			}
		}
	}
