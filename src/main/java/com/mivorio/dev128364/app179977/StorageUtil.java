package com.mivorio.dev128364.app179977;

import android.os.Environment;

/** The checks that gate the audio cache; both test the external storage that holds the cache folder. */
public final class StorageUtil {

	private StorageUtil() {
	}

	/** The cache folder can be read: storage mounted, or mounted read-only. */
	public static boolean isStorageReady() {
		String state = Environment.getExternalStorageState();
		// Read-only mounts count as ready, so cached files can be read but not written.
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** Files can be downloaded to (and deleted from) the cache folder: storage mounted writable. */
	public static boolean isDownloadAllowed() {
		// Unlike isStorageReady, a read-only mount fails this check.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
