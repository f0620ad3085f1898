package com.mivorio.dev128364.app179977;

/** Status of a playlist manager, kept in its preferences and sent in its broadcasts. */
public enum PlaylistStatus {
	/**
	 * Sent by name and parsed with valueOf, so renaming a constant breaks receivers.
	 */
	UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING, SAVING, SAVED, ERROR_SAVING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING
}
