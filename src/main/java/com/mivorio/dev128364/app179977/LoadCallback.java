package com.mivorio.dev128364.app179977;

/** Receives the tags FileTrackTask / AssetTrackTask read (null when they could not be read). */
public interface LoadCallback {
	/**
	 * FileTrackTask calls this from onPostExecute, so it runs on the UI thread; info may be null.
	 */
	void onLoaded(TrackInfo info);
}
