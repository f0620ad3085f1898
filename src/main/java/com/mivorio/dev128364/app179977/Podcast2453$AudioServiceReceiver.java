/*
 * Reflects AudioService broadcasts in a Podcast2453 activity, but only while
 * isCurrentPlaylistPlaying is true. State changes redraw the list, position changes move the seek
 * bar and the elapsed-time text, and errors replace the track title with the message.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/** Listener for events received from the AudioService. */
public class Podcast2453$AudioServiceReceiver
				extends BroadcastReceiver
	{
		final Podcast2453 podcast;

		/** Create a new receiver bound to the specified Podcast2453 activity. */
		public Podcast2453$AudioServiceReceiver(Podcast2453 podcast)
		{
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			//make sure the current playlist is actually playing
			if (podcast.isCurrentPlaylistPlaying())
			{
				// Broadcasts that arrive while another playlist is playing fall through with no
				// effect.
				if ("com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED".equals(action))
				{
					String state = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.STATE");
					int playerType = intent.getIntExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 0);
					BaseAdapter adapter = (BaseAdapter)podcast.getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED".equals(action))
				{
					if (podcast.seekBar != null)
					{
						// The same position value drives both the seek bar progress and the
						// formatted elapsed-time text.
						int position = intent.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0);
						podcast.seekBar.setProgress(position);
						podcast.setCurrentTimeText(Podcast2453.formatTime(position));
					}
					else
					{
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
					String message = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
					if (message != null)
					{
						// The error text goes into the track title area rather than a toast.
						podcast.setTrackTitle(message);
					}
				}
			}
		}
	}
