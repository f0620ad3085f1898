/*
 * Wraps one MediaPlayer for a single track. The service sets a data source, calls prepareAsync,
 * and after onPrepared uses start, pause and seekTo. The prepared and released flags gate supports
 * and getCurrentPosition. Events that arrive after release are dropped, so a discarded player
 * cannot disturb the service's next track.
 */
package com.mivorio.dev128364.app179977;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/** The MediaPlayer of AudioService: remembers whether it is prepared and forwards its events to the service. */
public class AudioPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

	final AudioService service;
	final MediaPlayer mediaPlayer;
	boolean prepared;
	boolean released;

	public AudioPlayer(AudioService service) {
		this.service = service;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
	}

	public void setDataSource(String path) throws IOException {
		mediaPlayer.setDataSource(path);
	}

	public void setDataSource(AssetFileDescriptor afd) throws IOException {
		try {
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		} finally {
			// The descriptor is closed even when setDataSource throws, so callers never close it.
			afd.close();
		}
	}

	public void prepareAsync() {
		mediaPlayer.prepareAsync();
	}

	/** A prepared player pauses; it seeks only when the track has a length (not a live stream). */
	public boolean supports(PlayerCommand command) {
		if (!prepared || released)
			return false;
		if (command == PlayerCommand.SEEK_TO)
			return mediaPlayer.getDuration() > 0;
		return true;
	}

	public void seekTo(int ms) {
		mediaPlayer.seekTo(ms);
	}

	public void start() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	public int getCurrentPosition() {
		// -1 before preparation or after release.
		return prepared && !released ? mediaPlayer.getCurrentPosition() : -1;
	}

	public void release() {
		// The flags are set before release, so any callback that runs later sees released.
		released = true;
		prepared = false;
		mediaPlayer.release();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (released)
			return;
		prepared = true;
		service.onPrepared(mp);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (!released)
			service.onCompletion(mp);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// An error leaves the player unprepared; after release it returns true, marking the error
		// as handled so no completion callback follows.
		prepared = false;
		return released || service.onError(mp, what, extra);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (!released)
			service.onBufferingUpdate(mp, percent);
	}
}
