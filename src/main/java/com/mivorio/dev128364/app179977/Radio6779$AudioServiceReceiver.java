/*
 * Turns the audio service's playback broadcasts into screen updates on the Radio6779 it was built
 * with. onReceive drops every broadcast unless that screen's playlist is the one playing, then
 * branches on the action string. State changes set the play/pause buttons, the blinking, the
 * progress and the title, then redraw the list. Position changes move the seek bar and time text,
 * and now-playing text and error messages become the track title. It reads and writes Radio6779
 * fields such as statusText, seekBar and audioService directly.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio6779$AudioServiceReceiver extends BroadcastReceiver {

	final Radio6779 radio;
	
	public Radio6779$AudioServiceReceiver(Radio6779 radio) {
		super();
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// This guard comes before any action check, so position, text and error broadcasts are
		// ignored too while another playlist plays.
		if (!radio.isPlayingThisPlaylist()) return;
		
		if ("com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED".equals(action)) {
			
			String strState = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.STATE");
			// valueOf throws IllegalArgumentException for a name that is not a PlayerState
			// constant and NullPointerException when the extra is absent.
			PlayerState state = PlayerState.valueOf(strState);
			
			switch (state) {
			
				case Playing:
					radio.refreshPlaybackUi();	
					radio.updatePlayPauseButtons(true);
					radio.stopBlinking();
					break;
					
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startBlinking();
					break;
					
				case Stopped:
					radio.resetProgress();
					radio.updatePlayPauseButtons(false);
					radio.stopBlinking();
					// Clear the status text unless it shows the "no track" message.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
						radio.setTrackTitle("");
					break;
					
				case Preparing:
					if (radio.audioService != null)
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					radio.updatePlayPauseButtons(true);	
					radio.stopBlinking();
					if (radio.seekBar != null)
						radio.seekBar.setProgress(0);
					// Preparing zeroes the seek bar and time text, so the new track starts at 0:00
					// before any position broadcast arrives.
					radio.setTimeText("0:00");
					break;
			}
			
			// Refresh the list so it reflects the new state.
			{
				// This runs after every state branch. The cast assumes the list adapter is a
				// BaseAdapter; a null adapter is skipped.
				BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			}

		} else if ("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED".equals(action)) {
			
			if (radio.seekBar != null) {
				// A missing extra defaults to 0, shown as formatTime(0).
				int pos = intent.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0);
				radio.seekBar.setProgress(pos);
				radio.setTimeText(Radio6779.formatTime(pos));
			} else {
				
				
				// Without a seek bar, only the time text follows the position.
				int pos = intent.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0);
				radio.setTimeText(Radio6779.formatTime(pos));
			}
			
		} else if ("com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			
			
			String text = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.NOW_PLAYING_TEXT"); 
			// Missing or empty text shows the no_track string. With a stopped player whose status
			// text is, say, an old track name, the title is cleared to "" instead.
			if (text == null || text.length() == 0)
				text = radio.getString(R.string.no_track);
			else if (radio.audioService != null && radio.audioService.getState() == PlayerState.Stopped
					&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
				// Player is stopped and status text isn't "no track", so clear out the now playing text.
				text = "";
			}
			radio.setTrackTitle(text);

		} else if ("com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do for track changes.
			
		} else if ("com.mivorio.dev128364.app179977.broadcast.ERROR".equals(action)) {
			// A broadcast without a message leaves the current title as it is.
			String message = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
			if (message != null)
				radio.setTrackTitle(message);
		}
		
	}
}
