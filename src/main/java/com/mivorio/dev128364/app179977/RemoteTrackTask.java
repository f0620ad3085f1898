package com.mivorio.dev128364.app179977;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/** Reads a live stream server's statistics page (/7.html next to the stream) into a StreamInfo. */
public class RemoteTrackTask extends AsyncTask<String, Void, StreamInfo> implements CancellableTask {

	/**
	 * In milliseconds; used for both the connect and the read timeout.
	 */
	static final int TIMEOUT = 10000;
	/**
	 * Cap on the characters kept; reaching it ends the read loop.
	 */
	static final int MAX_LENGTH = 4096;

	final StreamInfoListener listener;

	public RemoteTrackTask(StreamInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamInfo doInBackground(String... uris) {
		if (uris == null || uris.length == 0 || uris[0] == null)
			return null;
		Uri stream = Uri.parse(uris[0]);
		// A URI without a scheme or an authority, such as a bare path, names no server.
		if (stream.getScheme() == null || stream.getAuthority() == null)
			return null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(stream.getScheme() + "://" + stream.getAuthority() + "/7.html");
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// SHOUTcast answers browsers with the page, other clients with the stream
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			InputStream in = connection.getInputStream();
			try {
				return StreamInfo.parse(readBody(new InputStreamReader(in, "ISO-8859-1")));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Every failure, whether network, HTTP or parsing, becomes null, which onPostExecute
			// turns into StreamInfo.empty().
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/** The text between &lt;body&gt; and &lt;/body&gt; (the whole text when there are no tags). */
	private String readBody(Reader reader) throws java.io.IOException {
		// Holds the last 8 characters read, enough to match the 7-character "</body>".
		CharRingBuffer recent = new CharRingBuffer(8);
		StringBuilder text = new StringBuilder();
		int c;
		// Stops on cancellation, at the cap, or at end of stream; since <body> clears the text,
		// the cap counts only what follows the last <body>.
		while (!isCancelled() && text.length() < MAX_LENGTH && (c = reader.read()) != -1) {
			recent.addLast((char) c);
			text.append((char) c);
			if (recent.endsWith("<body>"))
				text.setLength(0);
			else if (recent.endsWith("</body>")) {
				// Trims the closing tag that was already appended; for example "a,b</body>" leaves
				// "a,b".
				text.setLength(text.length() - "</body>".length());
				break;
			}
		}
		return text.toString();
	}

	@Override
	protected void onPostExecute(StreamInfo result) {
		// The listener always gets a non-null value.
		listener.onStreamInfo(result != null ? result : StreamInfo.empty());
	}
}
