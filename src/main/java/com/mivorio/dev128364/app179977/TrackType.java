package com.mivorio.dev128364.app179977;

/**
 * Kind of a track. The constant names are the values of the <Section>_track_types arrays.
 * PLAYLIST (a .pls/.m3u/.asx URL) and PODCAST (an RSS feed URL) are expanded into their entries.
 */
public enum TrackType {
	ASSET, FILE, LIVE_STREAM, PLAYLIST, PODCAST;

	public boolean isLiveStream() {
		return this == LIVE_STREAM;
	}

	public boolean isExpandable() {
		return this == PLAYLIST || this == PODCAST;
	}
}
