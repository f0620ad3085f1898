package com.mivorio.dev128364.app179977;

/** Order in which a playlist is played. */
public enum PlayOrder {
	/**
	 * SHUFFLE makes Playlist keep a shuffled index sequence, while SEQUENTIAL plays in item order.
	 */
	SEQUENTIAL, SHUFFLE
}
