/*
 * Copies AudioService broadcasts into the Podcast2452 list screen. A state change redraws the
 * list, a position update moves the seek bar and time text, and an error message becomes the
 * status text.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Listener for events received from the AudioService. */
public class Podcast2452$AudioServiceReceiver extends BroadcastReceiver
{
	final Podcast2452 podcast;

	public Podcast2452$AudioServiceReceiver(Podcast2452 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// Every action, errors included, is dropped unless isCurrentTrackPlaying() holds for the
		// screen.
		if (!podcast.isCurrentTrackPlaying())
			return;
		if ("com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED".equals(action))
		{
			BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		else if ("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED".equals(action))
		{
			if (podcast.seekBar != null)
			{
				// A missing position extra counts as 0. The same value drives both the seek bar
				// progress and the formatted time text.
				int position = intent.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0);
				podcast.seekBar.setProgress(position);
				podcast.setCurrentTimeText(Podcast2452.formatTime(position));
			}
		}
		else if ("com.mivorio.dev128364.app179977.broadcast.ERROR".equals(action))
		{
			String message = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
			if (message != null)
				podcast.setStatusText(message);
		}
	}
}
