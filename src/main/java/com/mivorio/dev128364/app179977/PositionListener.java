package com.mivorio.dev128364.app179977;

/** Told the play position of the episode shown (Podcast2454_Episode$AudioServiceReceiver). */
interface PositionListener {
	/**
	 * positionMs is in milliseconds. uri names the episode's file.
	 */
	void onPositionChanged(String uri, int positionMs);
}
