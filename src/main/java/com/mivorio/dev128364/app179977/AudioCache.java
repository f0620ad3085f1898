package com.mivorio.dev128364.app179977;

/** Per-track cache state: download flag, status, resume position and cache file, keyed by the track's uri. */
public interface AudioCache {
	CacheItem getItem(String uri);

	void setCallback(CacheObserver callback);

	/**
	 * The folder of the cache files; the file paths below lie in it.
	 */
	String getCachePath();

	boolean contains(String uri);

	boolean isDownloaded(String uri);

	int getProgress(String uri);

	void setProgress(String uri, int progress);

	/**
	 * Sets position and status in one call, as the player does on pause and stop.
	 */
	void setProgressStatus(String uri, int progress, CacheItemState status);

	CacheItemState getStatus(String uri);

	void setStatus(String uri, CacheItemState status);

	String getFilePath(String uri);

	void setFilePath(String uri, String path);

	String getPartialPath(String uri);

	/**
	 * Only proposes a path for a new download; setFilePath records it.
	 */
	String createPath(String uri);

	void setDownloaded(String uri, boolean downloaded);
}
