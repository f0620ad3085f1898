package com.mivorio.dev128364.app179977;

import android.os.AsyncTask;

import java.io.File;

/** Deletes files in the background, then hands the result to its callback on the UI thread. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
	private final FileDeleteCallback callback;

	public FileDeleteTask(FileDeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		// A missing file counts as deleted. One failure makes the result false, but the remaining
		// paths are still tried. No paths gives true.
		boolean deleted = true;
		for (String path : paths) {
			File file = new File(path);
			if (file.exists() && !file.delete())
				deleted = false;
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
