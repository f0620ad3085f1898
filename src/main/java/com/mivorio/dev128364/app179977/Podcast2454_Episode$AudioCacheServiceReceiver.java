/*
 * Updates one Podcast2454_Episode screen from audio-cache broadcasts. Each per-file action is
 * ignored unless its URI, FROM_URI or FILE for status changes, equals the episode's file URI. A
 * finished or already-cached download resets the download state and then either starts playback,
 * marking the item PLAYING, or marks it DOWNLOADED. A delete shows status text and a toast and
 * schedules a re-read of the cache state. Cancel, error and status-change broadcasts set the
 * episode's cache state and refresh the view.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast2454_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	final Podcast2454_Episode episode;

	public Podcast2454_Episode$AudioCacheServiceReceiver(Podcast2454_Episode owner)
	{
		episode = owner;
	}

	@Override public void onReceive(Context c, Intent i)
	{
		String action = i.getAction();
		
		if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = i.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
			// Only the podcast archive cache file triggers a refresh; loads of other cache files
			// are ignored.
			if (filename != null && filename.equals("Podcast2454_cache.dat"))
			{
				// The podcast archive cache has been loaded.
				episode.refreshView();
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String fromUri = i.getStringExtra(
				"com.mivorio.dev128364.app179977.extra.FROM_URI");
			// The null and empty checks come before equals, so an absent extra never matches even
			// if getFileUri returns an empty value.
			if (fromUri != null && fromUri.length() > 0 &&
				fromUri.equals(episode.getFileUri()))
			{
				episode.refreshView();
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.DOWNLOADED".equals(action) ||
			"com.mivorio.dev128364.app179977.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String fromUri = i.getStringExtra(
				"com.mivorio.dev128364.app179977.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 &&
				fromUri.equals(episode.getFileUri()))
			{
				episode.resetDownloadState();
				episode.refreshView();
				
				if (i.getBooleanExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", false))
				{
					// Start playback
					Intent svc = new Intent("com.mivorio.dev128364.app179977.audio.action.PLAY",
						null, episode.getApplicationContext(),
						AudioService.class);					
						
					// The PLAYING state is set both locally and in the cache status keyed by URI
					// before playback starts, so both agree when the service begins.
					episode.setCacheState(
						CacheItemState.PLAYING);
					episode.updateCacheStatus(
						fromUri, 
						CacheItemState.PLAYING);
					// The episode's own trackIndex field, not a value taken from the broadcast,
					// selects the track to play.
					svc.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", episode.trackIndex);
					svc.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE",
						2);
					episode.startPlayback(svc);
				}
				else
				{
					// Change the status to indicate the file has
					// been downloaded.
					episode.setCacheState(
						CacheItemState.DOWNLOADED);
					episode.updateCacheStatus(
						fromUri, 
						CacheItemState.DOWNLOADED);
				}
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.DELETED".equals(action))
		{	
			String fromUri = i.getStringExtra(
				"com.mivorio.dev128364.app179977.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 &&
				fromUri.equals(episode.getFileUri()))
			{
				episode.setStatusText(c.getString(R.string.status_deleted));
				// The cache-state re-read runs 4500 ms later, leaving the deleted text visible
				// until then. With no handler it is skipped, but the toast is still shown.
				if (episode.progressHandler != null)
					episode.progressHandler.
						postDelayed(cacheStateRunnable(), 4500);
				Toast.makeText(episode, 
					c.getString(R.string.downloaded_file_deleted), 
					Toast.LENGTH_LONG).show();
			}			
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fromUri = i.getStringExtra(
				"com.mivorio.dev128364.app179977.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 &&
				fromUri.equals(episode.getFileUri()))
			{
				episode.setCacheState(CacheItemState.CANCELLED);
				episode.refreshView();
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.ERROR".equals(action))
		{
			String fromUri = i.getStringExtra(
				"com.mivorio.dev128364.app179977.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 &&
				fromUri.equals(episode.getFileUri()))
			{
				String errorMessage = i.getStringExtra(
					"com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
				
				// A non-empty message only changes the status text and leaves the cache state
				// alone; without a message the state becomes ERROR.
				if (errorMessage != null && errorMessage.length() > 0)
					episode.setStatusText(c.getString(R.string.error_message,
						errorMessage));
				else
					episode.setCacheState(CacheItemState.ERROR);
				episode.refreshView();
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			String statusFile = i.getStringExtra(
				"com.mivorio.dev128364.app179977.extra.FILE");
			// Status changes carry the file in the FILE extra, not in FROM_URI.
			if (statusFile != null && statusFile.length() > 0 &&
				statusFile.equals(episode.getFileUri()))
			{
				String statusString = i.getStringExtra(
					"com.mivorio.dev128364.app179977.extra.STATUS");
				if (statusString != null)
				{
					// valueOf throws IllegalArgumentException if STATUS does not name a
					// CacheItemState constant.
					CacheItemState status =
						CacheItemState.valueOf(statusString);
					episode.setCacheState(status);
					episode.refreshView();
				}
			}
		}
	}

	// The runnable that re-reads the episode's cache state after a delete.
	Runnable cacheStateRunnable()
	{
		// Each call makes a new runnable that is bound to this receiver.
		return new CacheStateRunnable(this);
	}
}
