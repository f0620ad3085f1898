package com.mivorio.dev128364.app179977;

/** Who made the playlist: built by the section (AUTOMATIC, radios) or for episodes chosen by the user (MANUAL, podcasts). */
public enum PlaylistOrigin {
	/**
	 * Stored by name in playlist files. A renamed constant makes saved files fail to load.
	 */
	AUTOMATIC, MANUAL
}
