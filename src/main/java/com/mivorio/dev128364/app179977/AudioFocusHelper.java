/*
 * AudioService calls requestFocus and abandonFocus, and the system calls onAudioFocusChange, which
 * writes the service's focusState field directly.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.media.AudioManager;

/** Requests and gives up the audio focus for AudioService; pauses the player when another app takes it. */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

	final AudioService service;
	final AudioManager audioManager;

	public AudioFocusHelper(AudioService service) {
		this.service = service;
		this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	public boolean requestFocus(int streamType) {
		// False when there is no AudioManager or the system refuses long-term focus.
		return audioManager != null && audioManager.requestAudioFocus(this, streamType,
				AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public boolean abandonFocus() {
		return audioManager != null && audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Any other change, transient losses included, is treated as having no focus.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
			service.focusState = FocusState.Focused;
		else {
			service.focusState = FocusState.NoFocus;
			// pause(false) does not abandon focus, so this listener stays registered.
			if (service.isPlaying())
				service.pause(false);
		}
	}
}
