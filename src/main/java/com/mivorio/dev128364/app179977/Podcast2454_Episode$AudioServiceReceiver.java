/*
 * Drives an episode's playback controls from audio-service broadcasts. A state change is applied
 * only when it comes from player type 2, the service is bound, the service's current index equals
 * the episode's track index and the broadcast item matches the service's current item. Any other
 * state change stops and resets the playback view. Position updates for the current file move the
 * seek bar and notify the position listener, track changes update the index, and errors set ERROR
 * when an error view exists.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2454_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast2454_Episode episode;

	public Podcast2454_Episode$AudioServiceReceiver(Podcast2454_Episode owner)
	{
		episode = owner;
	}

	@Override public void onReceive(Context c, Intent i)
	{
		String action = i.getAction();
		
		if ("com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED".equals(action))
		{
			String state = i.getStringExtra("com.mivorio.dev128364.app179977.extra.STATE");
			int playerType = i.getIntExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 0);
			// This is null when the CURRENT_ITEM extra is absent, and a null item sends the
			// broadcast to the reset branch.
			AudioItem audioItem = (AudioItem)
				i.getParcelableExtra("com.mivorio.dev128364.app179977.extra.CURRENT_ITEM");
			
			if (playerType == 2 &&
				episode.audioService != null && audioItem != null &&
				episode.audioService.getCurrentIndex() == episode.trackIndex &&
				audioItem.matches(episode.audioService.getCurrentItem()))
			{
				// STATE must name a PlayerState constant, because valueOf throws otherwise.
				episode.setPlayerState(PlayerState.valueOf(state));					
				if (PlayerState.valueOf(state) == PlayerState.Playing)
					episode.onPlaybackStarted();
			}
			else
			{
				// This broadcast is not for us so we should
				// stop our playback view.					
				episode.onPlaybackStopped();
				episode.resetPlaybackView();
				episode.refreshControls();
			}
		}
		else if ("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED".equals(action))
		{
			String uri = i.getStringExtra("com.mivorio.dev128364.app179977.extra.FILE");
			// isCurrentFile decides whether the position belongs to this episode before any view
			// or listener is touched.
			if (episode.isCurrentFile(uri))
			{
				int pos = i.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0);
				if (episode.seekBar != null)
				{
					episode.seekBar.setProgress(pos);
					episode.setTimeText(TimeFormatter.formatMillis(pos));
				}
				// The listener receives the raw millisecond position along with the URI, even when
				// there is no seek bar.
				if (episode.positionListener != null)
					episode.positionListener.onPositionChanged(uri, pos);
			}
		}
		else if ("com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		{
		}
		else if ("com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED".equals(action))
		{
			// A missing extra yields -1, which is still stored whenever the current trackIndex
			// differs from it. For example, if trackIndex is 2, it becomes -1.
			int index = i.getIntExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", -1);
			if (index != episode.trackIndex)
				episode.setTrackIndex(index);
		}
		else if ("com.mivorio.dev128364.app179977.broadcast.ERROR".equals(action))
		{
			if (episode.errorView != null)
				episode.setCacheState(CacheItemState.ERROR);
		}
	}
}
