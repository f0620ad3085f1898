package com.mivorio.dev128364.app179977;

// Called by the pull-to-refresh list when the user pulls it down.
public interface RefreshCallback {
	/**
	 * Runs on each pull; the implementation decides what to reload.
	 */
	void onRefresh();
}
