/*
 * Forwards audio-service playback broadcasts to Podcast2454, but only while the activity reports
 * that it is playing its playlist; otherwise every action is dropped. State changes redraw the
 * list, position changes move the seek bar and update the time label, and errors replace the track
 * title with the error text.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Podcast2454$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast2454 activity;

	public Podcast2454$AudioServiceReceiver(Podcast2454 podcast)
	{
		activity = podcast;
	}

	@Override public void onReceive(Context c, Intent i)
	{
		String action = i.getAction();
		
		// The gate is read once, before dispatch, so it covers every action this receiver matches.
		boolean handleUpdate = activity.isPlayingPlaylist();
		
		if (handleUpdate)
		{
			if ("com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED".equals(action))
			{
				String state = i.getStringExtra("com.mivorio.dev128364.app179977.extra.STATE");
				int playerType = i.getIntExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 0);
				
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();				
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing SEEK_POSITION extra gives 0, which puts the bar at the start and
					// formats as zero time.
					int pos = i.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.formatMillis(pos));
				}
			}
			else if ("com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.mivorio.dev128364.app179977.broadcast.ERROR".equals(action))
			{
				String errorMsg = i.getStringExtra(
					"com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place, but an empty string would
				// clear it.
				if (errorMsg != null)
					activity.setTrackTitle(errorMsg);
			}
		}
	}
}
