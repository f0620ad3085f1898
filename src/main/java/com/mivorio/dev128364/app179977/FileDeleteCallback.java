/*
 * Applies a finished file deletion to the cache service's state.
 */
package com.mivorio.dev128364.app179977;

/** Ends AudioCacheService.deleteFile: the track is no longer downloaded and is ready again. */
public class FileDeleteCallback {
	private final AudioCacheService service;
	private final String fromUri;
	private final String filePath;

	public FileDeleteCallback(AudioCacheService service, String fromUri, String filePath) {
		this.service = service;
		this.fromUri = fromUri;
		this.filePath = filePath;
	}

	/**
	 * On success, the downloaded flag is cleared, the status becomes READY and then the deletion
	 * is broadcast. On failure, only a file error is broadcast and the item's state stays as it
	 * was.
	 */
	void onDeleted(boolean deleted) {
		if (deleted) {
			service.setDownloaded(fromUri, false);
			service.setStatus(fromUri, CacheItemState.READY);
			service.broadcastDeleted(fromUri, filePath);
		} else
			service.broadcastFileError(fromUri);
	}
}
