/*
 * Updates the Radio6781 player screen from audio service broadcasts. Player state changes drive
 * the play/pause buttons, the blinking, the seek bar and the title. Position updates move the seek
 * bar and the time text. Now-playing text and error messages replace the track title. The receiver
 * works only on the activity passed to its constructor and reads that activity's fields directly,
 * acting only while the activity reports it is playing from its playlist.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio6781$AudioServiceReceiver extends BroadcastReceiver {
    final Radio6781 radio;

    public Radio6781$AudioServiceReceiver(Radio6781 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is dropped unless the activity plays from its playlist, so updates for
        // other playback leave this screen unchanged.
        if (this.radio.isPlayingFromPlaylist()) {
            if ("com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.STATE");
                // The STATE extra must hold the exact name of a PlayerState constant, because
                // Enum.valueOf throws on a null or unknown name.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (this.radio.mAudioService != null) {
                            this.radio.setTrackTitle(this.radio.mAudioService.getNowPlayingText());
                        }
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.stopBlinking();
                        if (this.radio.mSeekBar != null) {
                            this.radio.mSeekBar.setProgress(0);
                        }
                        this.radio.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        this.radio.resetProgress();
                        this.radio.updatePlayPauseButtons(false);
                        this.radio.stopBlinking();
                        // Stopped clears the title only when the status text is not already the
                        // no-track string, so that message stays on screen.
                        if (this.radio.mStatusText != null && !this.radio.mStatusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.radio.updatePlaybackUi();
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.stopBlinking();
                        break;
                    case Paused:
                        this.radio.updatePlayPauseButtons(false);
                        // Only Paused starts the blinking; Preparing, Stopped and Playing all stop
                        // it, so blinking marks a paused track.
                        this.radio.startBlinking();
                        break;
                    default:
                        break;
                }
                // After any state broadcast the list adapter is told its data changed, so the rows
                // reflect the new player state.
                BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.radio.mSeekBar != null) {
                    // The same position value feeds both the seek bar progress and the millisecond
                    // formatter, so the bar's scale follows the service's position unit; a missing
                    // extra counts as 0.
                    int seekPosition = intent.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0);
                    this.radio.mSeekBar.setProgress(seekPosition);
                    this.radio.setCurrentTimeText(TimeFormatter.formatMillis(seekPosition));
                } else {
                    this.radio.setCurrentTimeText(TimeFormatter.formatMillis(intent.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0)));
                }
            } else if ("com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.NOW_PLAYING_TEXT");
                // Null or empty text falls back to the no-track string. Otherwise, while the
                // service is stopped and the status text is not that string, the title is blanked,
                // the same way the Stopped state clears it.
                if (text == null || text.length() == 0) {
                    text = this.radio.getString(R.string.no_track);
                } else if (this.radio.mAudioService != null && this.radio.mAudioService.getState() == PlayerState.Stopped && this.radio.mStatusText != null && !this.radio.mStatusText.equals(this.radio.getString(R.string.no_track))) {
                    text = "";
                }
                this.radio.setTrackTitle(text);
            } else if ("com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED".equals(action)) {
            } else {
                // An error broadcast without a message leaves the title unchanged.
                if ("com.mivorio.dev128364.app179977.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
                    if (message != null) {
                        this.radio.setTrackTitle(message);
                    }
                }
            }
        }
    }
}
