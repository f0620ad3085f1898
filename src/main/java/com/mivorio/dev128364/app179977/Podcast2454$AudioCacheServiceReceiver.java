/*
 * Reacts to audio-cache broadcasts for the Podcast2454 list screen. Status changes and a load of
 * the archive cache redraw the list adapter. A finished or already-cached download whose source
 * URI is in the current playlist and carries the autoplay flag configures the bound audio service
 * and starts playback at that track. A deletion of a playlist entry shows a toast, and an error
 * with a message shows that message. The receiver reads the activity's playlist, audioService and
 * list adapter directly, so a null check skips the work if one of them is missing.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast2454$AudioCacheServiceReceiver extends BroadcastReceiver
{
	final Podcast2454 activity;

	public Podcast2454$AudioCacheServiceReceiver(Podcast2454 podcast)
	{
		activity = podcast;
	}

	@Override public void onReceive(Context c, Intent i)
	{
		
		String action = i.getAction();
		
		if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// The adapter is null until the activity has set a list, so the redraw is skipped in
			// that case.
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.DOWNLOADED".equals(action) ||
			"com.mivorio.dev128364.app179977.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String file = i.getStringExtra(
				"com.mivorio.dev128364.app179977.extra.FROM_URI");
			if (file != null && file.length() > 0)
			{
			
				// -1 means either that there is no playlist or that the URI is not in it, and both
				// cases skip autoplay.
				int trackIndex = -1;
				
				if (activity.playlist != null)
					trackIndex = activity.playlist.indexOfUri(file);
					
				// A missing AUTOPLAY extra defaults to false, so only an explicit request starts
				// playback.
				if (trackIndex != -1 && 
					i.getBooleanExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", false))
				{
					// The service is set up only when it is bound; player type 2 matches the
					// PLAYER_TYPE extra sent in the start intent below.
					if (activity.audioService != null)
					{
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(2);
						activity.audioService.setCacheEnabled(Podcast2454.downloadOptionsEnabled);
					}
					
					// This is an explicit PLAY intent to AudioService that carries the playlist
					// index found above, for example 3 if the URI is the fourth entry.
					Intent svc = new Intent("com.mivorio.dev128364.app179977.audio.action.PLAY",
						null, activity,
						AudioService.class);
					svc.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX",
						trackIndex);
					svc.putExtra(
						"com.mivorio.dev128364.app179977.extra.PLAYER_TYPE",
						2);
					activity.startService(svc);
					
					activity.startAudioService();
				}
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = i.getStringExtra(
				"com.mivorio.dev128364.app179977.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				if (activity.playlist != null && activity.playlist.indexOfUri(fromUri) != -1)
					Toast.makeText(activity, R.string.downloaded_file_deleted, 
						Toast.LENGTH_LONG).show();
			}			
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = i.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
			// Loads of any other cache file are ignored; only the podcast archive cache starts the
			// cache-state update task.
			if (filename != null && filename.equals("Podcast2454_cache.dat"))
			{
				// The podcast archive cache has been loaded.
				activity.startCacheStateUpdateTask();
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.CANCELLED".equals(action))
		{
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.ERROR".equals(action))
		{
			String errorMessage = i.getStringExtra(
				"com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
			
			// Null or empty messages are dropped rather than shown as a blank toast.
			if (errorMessage != null && errorMessage.length() > 0)
				Toast.makeText(activity, errorMessage, 
					Toast.LENGTH_LONG).show();
		}
	}
}
