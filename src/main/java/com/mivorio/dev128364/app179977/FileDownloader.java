/*
 * Downloads one URL to a file per intent on the IntentService worker thread. It reports each stage
 * as a broadcast whose action is BROADCAST plus a stage name: DOWNLOADING, PROGRESS, DOWNLOADED,
 * CANCELLED or ERROR. A CANCEL intent is acted on in onStartCommand on the main thread, by adding
 * the uri to the shared cancelled set. The copy loop checks that set after each read, so a
 * download stops while it runs.
 */
package com.mivorio.dev128364.app179977;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Downloads a URL to a cache file, one at a time, reporting by broadcast; the CANCEL action stops a download. */
public class FileDownloader extends IntentService {
	static final String PREFIX = "com.mivorio.dev128364.app179977.";
	static final String ACTION_CANCEL = PREFIX + "FileDownloader.action.CANCEL";
	static final String BROADCAST = PREFIX + "FileDownloader.broadcast.";
	static final String EXTRA_FROM_URI = PREFIX + "extra.FROM_URI";
	static final String EXTRA_TO_PATH = PREFIX + "extra.TO_PATH";

	/** Uris whose running download is to stop; static because the service may be a new instance. */
	private static final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Volatile, because it is written on the worker thread and read in onStartCommand on the main
	 * thread.
	 */
	private static volatile String downloadingUri;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
			// Only the download in progress can be cancelled; a cancel for any other uri is
			// dropped.
			if (fromUri != null && fromUri.equals(downloadingUri))
				cancelled.add(fromUri);
		}
		// The cancel intent is queued like any other, and onHandleIntent returns at once for it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || ACTION_CANCEL.equals(intent.getAction()))
			return;
		String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
		String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		if (fromUri == null || toPath == null) {
			broadcastError(fromUri, "Nothing to download");
			return;
		}
		File file = new File(toPath);
		// An existing file is an error unless the OVERWRITE extra is true.
		if (file.exists() && !intent.getBooleanExtra(PREFIX + "extra.OVERWRITE", false)) {
			broadcastError(fromUri, "File exists: " + file.getName());
			return;
		}
		// Clears any earlier cancel of this uri, so it cannot stop this new download.
		cancelled.remove(fromUri);
		downloadingUri = fromUri;
		try {
			if (download(intent, fromUri, file)) {
				Intent in = broadcast("DOWNLOADED", fromUri);
				in.putExtra(EXTRA_TO_PATH, toPath);
				in.putExtra(PREFIX + "extra.AUTOPLAY", intent.getBooleanExtra(PREFIX + "extra.AUTOPLAY", false));
				sendBroadcast(in);
			} else {
				// A cancelled download leaves no partial file behind.
				file.delete();
				sendBroadcast(broadcast("CANCELLED", fromUri));
			}
		} catch (IOException e) {
			file.delete();
			broadcastError(fromUri, e.getMessage() != null ? e.getMessage() : e.toString());
		} finally {
			// Always runs, so a cancel sent after this point finds no matching uri and is dropped.
			downloadingUri = null;
			cancelled.remove(fromUri);
		}
	}

	/** Returns false when cancelled. */
	private boolean download(Intent intent, String fromUri, File file) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
		try {
			String accept = intent.getStringExtra(PREFIX + "extra.ACCEPT_HEADER");
			if (accept != null)
				connection.setRequestProperty("Accept", accept);
			int code = connection.getResponseCode();
			// Only 2xx responses continue; for example 404 gives 4 and throws, which ends as an
			// ERROR broadcast.
			if (code / 100 != 2)
				throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
			String type = connection.getContentType();
			ArrayList<String> refused = intent.getStringArrayListExtra(PREFIX + "extra.UNACCEPTABLE_MIME_TYPES");
			if (type != null && refused != null) {
				// Parameters are stripped before the refused types are compared, so "audio/mpeg;
				// charset=x" is checked as audio/mpeg.
				String mime = type.split(";")[0].trim();
				for (String r : refused)
					if (r.equalsIgnoreCase(mime))
						throw new IOException("Unacceptable content type: " + mime);
			}
			// getContentLength gives -1 when the length is unknown, and that value is sent as
			// TOTAL_BYTES.
			long total = connection.getContentLength();
			Intent in = broadcast("DOWNLOADING", fromUri);
			in.putExtra(EXTRA_TO_PATH, file.getPath());
			sendBroadcast(in);

			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0, lastReport = 0;
				int n;
				while ((n = input.read(buffer)) != -1) {
					// Checked before writing, so the chunk just read is dropped once a cancel
					// arrives.
					if (cancelled.contains(fromUri))
						return false;
					output.write(buffer, 0, n);
					done += n;
					// lastReport starts at 0, so the first chunk is reported at once; after that,
					// at most one PROGRESS broadcast is sent every 500 ms.
					if (SystemClock.uptimeMillis() - lastReport >= 500) {
						lastReport = SystemClock.uptimeMillis();
						Intent progress = broadcast("PROGRESS", fromUri);
						progress.putExtra(PREFIX + "extra.PROGRESS_BYTES", done);
						progress.putExtra(PREFIX + "extra.TOTAL_BYTES", total);
						sendBroadcast(progress);
					}
				}
				// Catches a cancel that arrives after the last read.
				return !cancelled.contains(fromUri);
			} finally {
				output.close();
				input.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private Intent broadcast(String name, String fromUri) {
		Intent in = new Intent(BROADCAST + name);
		// Every broadcast carries the default category and the source uri.
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra(EXTRA_FROM_URI, fromUri);
		return in;
	}

	private void broadcastError(String fromUri, String message) {
		Intent in = broadcast("ERROR", fromUri);
		in.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
		sendBroadcast(in);
	}
}
