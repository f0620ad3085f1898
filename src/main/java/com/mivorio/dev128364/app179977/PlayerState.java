package com.mivorio.dev128364.app179977;

/** State of the audio player, also stored on the playlist for the row marker. */
public enum PlayerState {
	/**
	 * A new Playlist starts as Stopped.
	 */
	Stopped, Preparing, Playing, Paused
}
