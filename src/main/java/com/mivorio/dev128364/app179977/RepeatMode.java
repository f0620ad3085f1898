package com.mivorio.dev128364.app179977;

/** What the playlist does at the end of a track (ONE_TRACK) or of the list (ALL_TRACKS). */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
