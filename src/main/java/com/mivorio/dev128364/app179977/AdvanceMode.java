package com.mivorio.dev128364.app179977;

/** Why the playlist moves on: the user asked (MANUAL) or the track completed (AUTOMATIC). */
public enum AdvanceMode {
	/**
	 * skip() passes MANUAL to Playlist.next, and the end of a track passes AUTOMATIC.
	 */
	MANUAL, AUTOMATIC
}
