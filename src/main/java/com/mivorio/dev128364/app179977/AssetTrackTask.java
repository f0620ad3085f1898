/*
 * Reads the tags on the AsyncTask worker thread and hands the TrackInfo, or null on any failure,
 * to the LoadCallback on the UI thread.
 */
package com.mivorio.dev128364.app179977;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

/** Reads the tags (artist, album, year) of a track bundled in the app's assets. */
public class AssetTrackTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements CancellableTask {

	final LoadCallback callback;

	public AssetTrackTask(LoadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... files) {
		if (files == null || files.length == 0 || files[0] == null)
			return null;
		AssetFileDescriptor afd = files[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The offset and length are needed because an asset descriptor points into the
			// packaged APK rather than to a standalone file.
			retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			return FileTrackTask.readTags(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			// The retriever is released and the descriptor closed on both success and failure, so
			// the caller must not reuse the descriptor.
			FileTrackTask.release(retriever);
			try {
				afd.close();
			} catch (java.io.IOException e) {
				// already closed
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo result) {
		callback.onLoaded(result);
	}
}
