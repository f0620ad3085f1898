package com.mivorio.dev128364.app179977;

/** How podcast episodes are played by default (preference DEFAULT_PLAY_MODE holds the name). */
public enum PlayerType {
	/**
	 * The preference stores the constant's name, so renaming a constant makes stored values
	 * unreadable by valueOf.
	 */
	STREAM, DOWNLOAD
}
