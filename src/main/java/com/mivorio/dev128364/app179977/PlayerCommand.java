package com.mivorio.dev128364.app179977;

/** Commands a prepared player may or may not support (a live stream cannot seek). */
public enum PlayerCommand {
	/**
	 * Only these two commands are asked about; playing and stopping are not in the set.
	 */
	PAUSE,
	SEEK_TO
}
