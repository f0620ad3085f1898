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
        if (this.radio.isPlayingFromPlaylist()) {
            if ("com.mivorio.dev128364.app179977.broadcast.STATE_CHANGED".equals(action)) {
                String stringExtra = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.STATE");
                intent.getIntExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 0);
                switch (PlayerState.valueOf(stringExtra)) {
                    case Preparing:
                        if (this.radio.audioService != null) {
                            Radio6781.access$5500(this.radio, this.radio.audioService.getNowPlayingText());
                        }
                        Radio6781.access$3600(this.radio, true);
                        Radio6781.access$5800(this.radio);
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        Radio6781.access$5600(this.radio, "0:00");
                        break;
                    case Stopped:
                        Radio6781.access$6000(this.radio);
                        Radio6781.access$3600(this.radio, false);
                        Radio6781.access$5800(this.radio);
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            Radio6781.access$5500(this.radio, "");
                        }
                        break;
                    case Playing:
                        Radio6781.access$3000();
                        Radio6781.access$3700();
                        this.radio.updatePlaybackUi();
                        Radio6781.access$3600(this.radio, true);
                        Radio6781.access$5800(this.radio);
                        break;
                    case Paused:
                        Radio6781.access$3600(this.radio, false);
                        Radio6781.access$6300(this.radio);
                        break;
                    default:
                        break;
                }
                BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev128364.app179977.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.radio.seekBar != null) {
                    int intExtra2 = intent.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(intExtra2);
                    Radio6781.access$5600(this.radio, Radio6781.access$2800(intExtra2));
                } else {
                    Radio6781.access$3700();
                    Radio6781.access$5600(this.radio, Radio6781.access$2800(intent.getIntExtra("com.mivorio.dev128364.app179977.extra.SEEK_POSITION", 0)));
                }
            } else if ("com.mivorio.dev128364.app179977.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Radio6781.access$4000();
                String stringExtra2 = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.NOW_PLAYING_TEXT");
                if (stringExtra2 == null || stringExtra2.length() == 0) {
                    stringExtra2 = this.radio.getString(R.string.no_track);
                } else if (this.radio.audioService != null && this.radio.audioService.getState() == PlayerState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                    stringExtra2 = "";
                }
                Radio6781.access$5500(this.radio, stringExtra2);
            } else if ("com.mivorio.dev128364.app179977.broadcast.TRACK_CHANGED".equals(action)) {
            } else {
                if ("com.mivorio.dev128364.app179977.broadcast.ERROR".equals(action)) {
                    String stringExtra3 = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
                    if (stringExtra3 != null) {
                        Radio6781.access$5500(this.radio, stringExtra3);
                    }
                }
            }
        }
    }
}
