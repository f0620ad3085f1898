/*
 * The states a cached track can be in. Each state carries a string resource for its on-screen
 * label.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;

public enum CacheItemState {
	NONE(R.string.cache_state_none),
	READY(R.string.cache_state_ready),
	QUEUED(R.string.cache_state_queued),
	DOWNLOADING(R.string.cache_state_downloading),
	DOWNLOADED(R.string.cache_state_downloaded),
	CANCELLED(R.string.cache_state_cancelled),
	ERROR(R.string.cache_state_error),
	PLAYING(R.string.cache_state_playing),
	STREAMING(R.string.cache_state_streaming),
	PAUSED(R.string.cache_state_paused),
	STOPPED(R.string.cache_state_stopped);

	private final int labelId;

	/**
	 * The label id is kept rather than the text, so getLabel resolves it against the context's
	 * current resources.
	 */
	CacheItemState(int labelId) {
		this.labelId = labelId;
	}

	/**
	 * CacheItem parcels the constant's name, so renaming a constant changes what it writes and
	 * reads.
	 */
	public String getLabel(Context context) {
		return context.getString(labelId);
	}
}
