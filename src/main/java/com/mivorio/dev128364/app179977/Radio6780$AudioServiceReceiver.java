/*
 * Shows audio service playback broadcasts on the Radio6780 screen. onReceive does nothing unless
 * radio.isPlaybackActive() is true. It then branches on the action. State changes set the play
 * buttons, blinking, seek bar and title. Position changes set the seek bar and time text.
 * Now-playing text and error messages replace the title. It reads and writes the radio's fields
 * (audioService, seekBar, statusText) directly, and checks each of them for null before use.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio6780$AudioServiceReceiver extends BroadcastReceiver {
	final Radio6780 radio;
	
    public Radio6780$AudioServiceReceiver( Radio6780 radio ) {
        this.radio = radio;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        final String intentAction = intent.getAction();

        // Every action is dropped while playback is inactive, so broadcasts that arrive then leave
        // the screen as it was.
        if ( radio.isPlaybackActive() ) {
            if ( "com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED".equals( intentAction )) {
                final String extraState = intent.getStringExtra( "com.mivorio.dev128364.app179977.extra.STATE" );

                // valueOf throws IllegalArgumentException for a name that matches no PlayerState
                // constant, and NullPointerException when the STATE extra is absent.
                PlayerState state = PlayerState.valueOf(extraState);
                
				switch (state) {
                	// Preparing resets the display to the start: the title comes from the service,
                	// the buttons are in playing mode, nothing blinks, the seek bar is at 0 and
                	// the time reads 0:00.
                	case Preparing:
                		if ( radio.audioService != null ) radio.setTrackTitle(radio.audioService.getNowPlayingText());
                		
                		radio.updatePlayButtons(true);
                		Radio6780.stopBlinking(radio);
                    	
						if ( radio.seekBar != null ) radio.seekBar.setProgress(0);
                		radio.setTimeText("0:00");
                		break;
                	case Playing:
                		radio.updatePlaybackUi();
                		
                		radio.updatePlayButtons(true);
                		Radio6780.stopBlinking(radio);
                        break;
                	case Paused:
                		radio.updatePlayButtons(false);
            			// Paused is the only state that starts blinking; Preparing, Playing and
            			// Stopped each stop it.
            			Radio6780.startBlinking(radio);
                		break;
                	case Stopped:
                		Radio6780.resetPosition(radio);
                		radio.updatePlayButtons(false);
                		Radio6780.stopBlinking(radio);

                		// The title is cleared only when some status text is shown and it differs
                		// from the no-track message.
                		if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                            radio.setTrackTitle("");

                		break;
				    default:
                		break;
                }
                // Every state change refreshes the list so its rows redraw; the cast throws if the
                // list adapter is not a BaseAdapter.
                BaseAdapter adapter = ( BaseAdapter )radio.getListAdapter();
                if ( adapter != null ) adapter.notifyDataSetChanged();
            }
            else if ( "com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED".equals( intentAction )) {
            	if ( radio.seekBar != null ) {
                    // A missing SEEK_POSITION extra falls back to 0, which shows the start of the
                    // track.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress( seekPosition );
                    radio.setTimeText( Radio6780.formatPosition( seekPosition ));
            	}
            	else {
            		// Without a seek bar, the playback UI is rebuilt first and then only the time
            		// text is set.
            		radio.updatePlaybackUi();
            		int seekPosition = intent.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0);
            		radio.setTimeText( Radio6780.formatPosition( seekPosition ));
            	}
            }
            else if ( "com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( intentAction )) {
                String extraText = intent.getStringExtra( "com.mivorio.dev128364.app179977.extra.NOW_PLAYING_TEXT");
                
                // If there is no text, show "no track" message
                
                if ( extraText == null || extraText.length() == 0) {
                	extraText = radio.getString(R.string.no_track);
                }
                else {
                	// Non-empty text is replaced by an empty string while the service is Stopped
                	// and a status other than no-track is showing, which matches the Stopped case
                	// above.
                	if ( radio.audioService != null ) {
                		if ( radio.audioService.getState() == PlayerState.Stopped ) {
                			if ( radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    			extraText = "";
                			}
                		}
                	}
                }
                	
                radio.setTrackTitle(extraText);
            }
            else if ( "com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED".equals(intentAction)) {
            }
            else if ( "com.mivorio.dev128364.app179977.broadcast.ERROR".equals( intentAction )) {
                // An error with no message is ignored; otherwise the message replaces the track
                // title.
                final String errorMessage = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE" );
            	if ( errorMessage != null ) {
            		radio.setTrackTitle(errorMessage);
            	}
            }
        }
    }
}
