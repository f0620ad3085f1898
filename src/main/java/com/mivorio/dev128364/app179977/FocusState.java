package com.mivorio.dev128364.app179977;

/** Whether the player holds the audio focus. */
public enum FocusState {
	/**
	 * There are only two states, with no separate state for a short or partial loss.
	 */
	Focused,
	NoFocus
}
