/*
 * Reacts to audio-cache broadcasts for the Podcast2452 list screen by reading and writing that
 * screen's fields directly: its playlist, its audioService and its list adapter. A status change,
 * or a load of this section's own cache file, redraws the list. When a download of an episode in
 * the current playlist finishes, or the file is already cached, and the broadcast asks for
 * autoplay, that episode starts playing. Deletions and errors appear as long toasts.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/** A listener for Intents broadcasted by the audio cache. */
public class Podcast2452$AudioCacheServiceReceiver extends BroadcastReceiver
{
	final Podcast2452 podcast;

	public Podcast2452$AudioCacheServiceReceiver(Podcast2452 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// The list adapter may not exist yet, and then the redraw is skipped.
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.DOWNLOADED".equals(action) ||
				"com.mivorio.dev128364.app179977.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				// indexOfUri gives -1 when no playlist is loaded or the file is not in this
				// screen's playlist, and -1 blocks autoplay. For example, a file downloaded from
				// another section is ignored here.
				int index = (podcast.playlist != null) ? podcast.playlist.indexOfUri(fromUri) : -1;
				if (index != -1 && intent.getBooleanExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", false))
				{
					// A bound service is given this playlist and a player type before the PLAY
					// intent, so that TRACK_INDEX refers to this playlist. When no service is
					// bound, only the intent is sent.
					if (podcast.audioService != null)
					{
						podcast.audioService.setPlaylist(podcast.playlist);
						podcast.audioService.setPlayerType(2);
						podcast.audioService.setCacheEnabled(Podcast2452.autoCacheEnabled);
					}
					Intent startIntent = new Intent("com.mivorio.dev128364.app179977.audio.action.PLAY", null, podcast, AudioService.class);
					startIntent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", index);
					startIntent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 2);
					podcast.startService(startIntent);
					podcast.startPlayerService();
				}
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 && podcast.playlist != null
					&& podcast.playlist.indexOfUri(fromUri) != -1)
				Toast.makeText(podcast, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
			// Only the load of this section's cache file matters. After it loads, the
			// cache-refresh task starts and the list redraws so rows show the loaded state.
			if (filename != null && filename.equals("Podcast2452_cache.dat"))
			{
				podcast.startRefreshCacheTask();
				BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.ERROR".equals(action))
		{
			// A missing or empty message shows no toast.
			String error = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
			if (error != null && error.length() > 0)
				Toast.makeText(podcast, error, Toast.LENGTH_LONG).show();
		}
	}
}
