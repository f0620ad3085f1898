package com.mivorio.dev128364.app179977;

/**
 * Static flags: isOffline always returns false, and two public counters start at zero.
 */
public final class PlaybackFlags {
	public static boolean isOffline() {
		return false;
	}

	public static int pendingCount = 0;
	public static int activeCount = 0;
}
