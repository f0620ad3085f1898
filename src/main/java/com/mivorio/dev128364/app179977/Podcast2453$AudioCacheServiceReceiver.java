/*
 * Updates a Podcast2453 activity in response to audio cache broadcasts. Status changes redraw the
 * list. A finished or already-cached download of a track in the activity's playlist starts
 * playback when the AUTOPLAY extra is set. Deletions and errors show a toast. Loading the
 * activity's own cache file starts its cache state task and redraws the list.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/** A listener for Intents broadcasted by the audio cache. */
public class Podcast2453$AudioCacheServiceReceiver
				extends BroadcastReceiver
	{
	final Podcast2453 podcast;

	/** Create a new receiver for a specific Podcast2453 instance. */
	public Podcast2453$AudioCacheServiceReceiver(Podcast2453 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// STATUS_CHANGE only redraws the list rows.
		if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			//status has changed - update the playlist
			BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.DOWNLOADED".equals(action) || 
				 "com.mivorio.dev128364.app179977.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
			//check if the URI is local to our playlist
			if (fromUri != null && fromUri.length() > 0)
			{
				// -1 means either no playlist is loaded or the URI is not one of its tracks, and
				// both end handling here.
				int index = (podcast.playlist != null) ? podcast.playlist.indexOfUri(fromUri) : -1;
				if (index != -1)
				{
					// Without the AUTOPLAY extra the download is only noted and nothing plays.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", false);
					if (autoplay)
					{
						//we must start playback of this file
						if (podcast.audioService != null)
						{
							// The bound service, when there is one, gets the playlist and settings
							// before the PLAY intent reaches it.
							podcast.audioService.setPlaylist(podcast.playlist);
							podcast.audioService.setPlayerType(2);
							podcast.audioService.setCacheEnabled(Podcast2453.downloadEnabled);
						}
						// The explicit PLAY intent names the track by its index in the activity's
						// playlist and uses the same player type 2 set above.
						Intent startIntent = new Intent("com.mivorio.dev128364.app179977.audio.action.PLAY", null,
								podcast, AudioService.class);
						startIntent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", index);
						startIntent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 2);
						podcast.startService(startIntent);
						podcast.startAudioService();
					}
				}
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				if (podcast.playlist != null && podcast.playlist.indexOfUri(fromUri) != -1)
				{
					//show the message when a downloaded file has been deleted
					Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.LOADED".equals(action))
		{
			//the cache file of this podcast has been loaded
			String filename = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
			// Only this podcast's own cache file triggers the refresh; LOADED broadcasts for other
			// files are ignored.
			if (filename != null && filename.equals("Podcast2453_cache.dat"))
			{
				podcast.startCacheStateTask();
				BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.CANCELLED".equals(action)) { }
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.ERROR".equals(action))
		{
			String error = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
			// A missing or empty message shows no toast.
			if (error != null && error.length() > 0)
			{
				Toast.makeText(podcast, error, Toast.LENGTH_LONG).show();
			}
		}
	}

}
