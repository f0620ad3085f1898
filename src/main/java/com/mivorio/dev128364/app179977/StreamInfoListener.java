package com.mivorio.dev128364.app179977;

/** Receives the statistics RemoteTrackTask read from a stream server (StreamInfo.empty() when there are none). */
public interface StreamInfoListener {
	/**
	 * Check for "no data" by identity: info == StreamInfo.empty().
	 */
	void onStreamInfo(StreamInfo info);
}
