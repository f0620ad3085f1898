/*
 * Reads the artist, album and year tags of one uri on a background thread and hands them to the
 * callback on the UI thread. doInBackground picks the data source by the uri's scheme, readTags
 * fills the year from the date tag when the year tag is absent, and the retriever is released on
 * every path. Any RuntimeException from the retriever becomes a null result.
 */
package com.mivorio.dev128364.app179977;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashMap;

/** Reads the tags (artist, album, year) of a file or remote track. */
public class FileTrackTask extends AsyncTask<String, Void, TrackInfo> implements CancellableTask {

	final LoadCallback callback;

	public FileTrackTask(LoadCallback callback) {
		this.callback = callback;
	}

	@Override
	protected TrackInfo doInBackground(String... uris) {
		// Only the first uri is used; no uri, or a null one, yields null before a retriever is
		// created.
		if (uris == null || uris.length == 0 || uris[0] == null)
			return null;
		String uri = uris[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Remote uris go through the overload taking a header map (empty here); file: uris are
			// reduced to their path; anything else is passed unchanged.
			if (uri.startsWith("http:") || uri.startsWith("https:"))
				retriever.setDataSource(uri, new HashMap<String, String>());
			else if (uri.startsWith("file:"))
				retriever.setDataSource(Uri.parse(uri).getPath());
			else
				retriever.setDataSource(uri);
			return readTags(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			release(retriever);
		}
	}

	static TrackInfo readTags(MediaMetadataRetriever retriever) {
		String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		if (year == null) {
			year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
			// A date longer than four characters keeps only its first four, so an eight-digit date
			// keeps its leading four digits.
			if (year != null && year.length() > 4)
				year = year.substring(0, 4);
		}
		return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM), year);
	}

	static void release(MediaMetadataRetriever retriever) {
		try {
			// Any exception from release is swallowed, so the finally block in doInBackground
			// cannot replace the computed result with an exception.
			retriever.release();
		} catch (Exception e) {
			// nothing more to free
		}
	}

	@Override
	protected void onPostExecute(TrackInfo result) {
		callback.onLoaded(result);
	}
}
