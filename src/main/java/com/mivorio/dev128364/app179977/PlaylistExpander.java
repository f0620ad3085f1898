/*
 * Collects track rows through chained setters and addTracks, then build() walks them in order.
 * Plain tracks become AudioItems directly; expandable ones are downloaded by fetch and routed by
 * their content to the pls, m3u, asx or rss reader, each appending to one shared list so expanded
 * entries keep their row's position. The volatile state moves from PENDING to RUNNING and then to
 * DONE, ERROR or CANCELLED. cancel() sets CANCELLED under the lock build() takes and disconnects
 * the open HTTP connection so that a blocked read fails.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds a Playlist from the four track arrays of a section (files, titles, descriptions, track types).
 * build() expands each expandable entry: a .pls/.m3u/.asx file becomes its entries, a podcast RSS feed one item per
 * episode (enclosure url, title, description, date, duration). It runs on the caller's thread, can be cancelled
 * from another thread and returns null on failure or cancellation.
 */
public final class PlaylistExpander {
	/**
	 * This is both the connect and the read timeout of every fetch, 15 seconds each.
	 */
	private static final int TIMEOUT_MS = 15000;

	private final Context context;
	private final String id;
	private String owner;
	private String path;
	private PlaylistOrigin origin = PlaylistOrigin.AUTOMATIC;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * Each row is {file, title, description, type name}; build() trims index 3 and reads it as a
	 * TrackType name.
	 */
	private final List<String[]> tracks = new ArrayList<String[]>();
	/**
	 * Volatile because cancel() writes it from another thread while build(), fetch and readRss
	 * poll it.
	 */
	private volatile TaskState state = TaskState.PENDING;
	/**
	 * This is the connection of the fetch in progress, or null; cancel() reads it to disconnect.
	 */
	private volatile URLConnection connection;

	/** The screens' builder: the playlist id is the screen's class name. */
	public PlaylistExpander(Context context) {
		this.context = context;
		// The id is the class name of the given context, and the owner starts equal to it;
		// setOwner changes only the owner.
		this.id = context.getClass().getName();
		this.owner = id;
	}

	/** The managers' task: copies a playlist with this id and owner. */
	public PlaylistExpander(String id, String ownerClass) {
		this.context = null;
		this.id = id;
		this.owner = ownerClass;
	}

	public PlaylistExpander setPath(String path) {
		this.path = path;
		return this;
	}

	public PlaylistExpander setOrigin(PlaylistOrigin origin) {
		this.origin = origin;
		return this;
	}

	public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	public PlaylistExpander setOwner(String className) {
		this.owner = className;
		return this;
	}

	public PlaylistExpander addTracks(Context context, int files, int titles, int descs, int types) {
		Resources r = context.getResources();
		return addTracks(r.getStringArray(files), r.getStringArray(titles), r.getStringArray(descs),
				r.getStringArray(types));
	}

	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descs, String[] types) {
		// Rows follow the files array; shorter titles, descs or types arrays give "" at the
		// missing positions, so each row needs a type name for build().
		for (int i = 0; i < files.length; i++) {
			tracks.add(new String[] { files[i], at(titles, i), at(descs, i), at(types, i) });
		}
		return this;
	}

	private static String at(String[] array, int i) {
		return array != null && i < array.length ? array[i] : "";
	}

	/** A playlist file (by type or by its .pls/.m3u/.asx name) or a podcast feed. */
	static boolean isExpandable(TrackType type, String file) {
		// Lowercased with Locale.US and cut at the query, so "List.M3U?x=1" counts as an .m3u
		// name.
		String f = file.toLowerCase(Locale.US);
		int q = f.indexOf('?');
		if (q >= 0)
			f = f.substring(0, q);
		// The && binds tighter than ||: an expandable type suffices, otherwise the extension test
		// applies to any type but ASSET.
		return type.isExpandable() || type != TrackType.ASSET
				&& (f.endsWith(".pls") || f.endsWith(".m3u") || f.endsWith(".asx"));
	}

	public Playlist build() {
		synchronized (this) { // checked and started in one step, so that a cancel() in between is not lost
			if (state == TaskState.CANCELLED)
				return null;
			state = TaskState.RUNNING;
		}
		List<AudioItem> items = new ArrayList<AudioItem>();
		try {
			for (String[] t : tracks) {
				// File and type name are trimmed; titles and descriptions are kept as given.
				String file = t[0].trim();
				TrackType type = TrackType.valueOf(t[3].trim());
				if (isExpandable(type, file))
					expand(file, type, t[1], t[2], items);
				else
					items.add(new AudioItem(file, t[1], t[2], type, "", "", "", 0));
				// Checked after each row, so a cancel during a plain row still discards the whole
				// result.
				if (state == TaskState.CANCELLED)
					return null;
			}
		} catch (IOException e) {
			// An IOException raised because of a cancel leaves the state CANCELLED, so
			// isCancelled() stays true.
			if (state != TaskState.CANCELLED)
				state = TaskState.ERROR;
			return null;
		} catch (XmlPullParserException e) {
			state = TaskState.ERROR;
			return null;
		}
		// A null path becomes an empty folder inside Playlist.
		Playlist playlist = new Playlist(id, owner, path, origin, playOrder, repeatMode, items);
		state = TaskState.DONE;
		return playlist;
	}

	private void expand(String url, TrackType type, String title, String description, List<AudioItem> items)
			throws IOException, XmlPullParserException {
		String text = fetch(url);
		// The trimmed, lowercased head serves only for sniffing; readers get the full text.
		// PODCAST goes to readRss regardless of content; otherwise "[playlist]" means pls, "<"
		// with "<asx" means asx, any other "<" document means rss, and anything else is read as
		// m3u.
		String head = text.trim().toLowerCase(Locale.US);
		if (type == TrackType.PODCAST)
			readRss(text, items);
		else if (head.startsWith("[playlist]"))
			readPls(text, title, description, items);
		else if (head.startsWith("<") && head.contains("<asx"))
			readAsx(text, title, description, items);
		else if (head.startsWith("<"))
			readRss(text, items);
		else
			readM3u(url, text, title, description, items);
	}

	private String fetch(String url) throws IOException {
		URLConnection c = new URL(url).openConnection();
		// Published before connecting, so cancel() can also abort a connection that is still
		// connecting.
		connection = c;
		c.setConnectTimeout(TIMEOUT_MS);
		c.setReadTimeout(TIMEOUT_MS);
		try {
			// A non-2xx status fails the fetch: 404 / 100 is 4, so an IOException carries the
			// code.
			if (c instanceof HttpURLConnection && ((HttpURLConnection) c).getResponseCode() / 100 != 2)
				throw new IOException("HTTP " + ((HttpURLConnection) c).getResponseCode() + " " + url);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			try {
				while ((n = in.read(buffer)) != -1) {
					// Cancellation is checked once per chunk of up to 8192 bytes.
					if (state == TaskState.CANCELLED)
						throw new IOException("cancelled");
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} catch (RuntimeException e) {
			// cancel() disconnecting from another thread can break the connection in the middle of a call
			if (state == TaskState.CANCELLED)
				throw new IOException("cancelled", e);
			// Runtime failures that are not caused by a cancel propagate unchanged.
			throw e;
		} finally {
			// Cleared before disconnecting, so cancel() never sees a finished connection.
			connection = null;
			if (c instanceof HttpURLConnection)
				((HttpURLConnection) c).disconnect();
		}
	}

	private static AudioItem entry(String uri, String title, String description, int seconds) {
		// A positive length makes a FILE of that many seconds; 0 or -1 (stream or unknown) makes a
		// LIVE_STREAM with duration 0.
		return new AudioItem(uri, title, description, seconds > 0 ? TrackType.FILE : TrackType.LIVE_STREAM, "", "",
				"", Math.max(seconds, 0));
	}

	/** [playlist] with FileN=, TitleN=, LengthN= (seconds, -1 for a stream). */
	private static void readPls(String text, String title, String description, List<AudioItem> items) {
		List<String[]> entries = new ArrayList<String[]>();
		for (String line : text.split("\r?\n")) {
			int eq = line.indexOf('=');
			// Lines without '=' or starting with '=' get the key "" and are skipped.
			String key = eq > 0 ? line.substring(0, eq).trim().toLowerCase(Locale.US) : "";
			int field = key.startsWith("file") ? 0 : key.startsWith("title") ? 1 : key.startsWith("length") ? 2 : -1;
			if (field < 0)
				continue;
			int n;
			try {
				// The number follows the prefix: "File2=x" gives field 0, n = 2, and sets
				// entries[1][0] to "x"; a key such as "numberofentries" matches no prefix and is
				// skipped earlier.
				n = Integer.parseInt(key.substring(field == 0 ? 4 : field == 1 ? 5 : 6));
			} catch (NumberFormatException e) {
				continue;
			}
			// The list grows up to n, so numbers may arrive in any order; n of 0 or less parses
			// but is ignored.
			while (entries.size() < n)
				entries.add(new String[3]);
			if (n > 0)
				entries.get(n - 1)[field] = line.substring(eq + 1).trim();
		}
		// Entries without a File value are dropped, and a missing title falls back to the
		// section's title.
		for (String[] e : entries) {
			if (e[0] != null && e[0].length() > 0)
				items.add(entry(e[0], e[1] != null && e[1].length() > 0 ? e[1] : title, description, seconds(e[2])));
		}
	}

	/** Lines are uris (relative to the playlist); #EXTINF:seconds,title names the next one. */
	private static void readM3u(String url, String text, String title, String description, List<AudioItem> items)
			throws IOException {
		String name = null;
		int length = -1;
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			// "#EXTINF:" is 8 characters, hence substring(8): "#EXTINF:123,Song" gives length 123
			// and name "Song".
			if (line.toUpperCase(Locale.US).startsWith("#EXTINF:")) {
				int comma = line.indexOf(',');
				length = seconds(comma > 0 ? line.substring(8, comma) : line.substring(8));
				name = comma > 0 ? line.substring(comma + 1).trim() : null;
			} else if (line.length() > 0 && !line.startsWith("#")) {
				// Lines are resolved against the playlist url, so "b.mp3" in a list at
				// .../dir/list.m3u becomes .../dir/b.mp3, and absolute urls stay as they are; an
				// unparsable line throws MalformedURLException, an IOException that fails the
				// build.
				String uri = new URL(new URL(url), line).toString();
				items.add(entry(uri, name != null && name.length() > 0 ? name : title, description, length));
				// Reset so an #EXTINF line applies only to the next uri.
				name = null;
				length = -1;
			}
		}
	}

	/** <asx><entry><title/><ref href=""/></entry></asx>, tag names in any case. */
	private static void readAsx(String text, String title, String description, List<AudioItem> items)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = parser(text);
		String name = null;
		List<String> refs = new ArrayList<String>();
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			// Tag names are lowercased, which lets ASX tags match in any case; events without a
			// name give "".
			String tag = parser.getName() != null ? parser.getName().toLowerCase(Locale.US) : "";
			if (e == XmlPullParser.START_TAG && tag.equals("entry")) {
				name = null;
				refs.clear();
			} else if (e == XmlPullParser.START_TAG && tag.equals("title")) {
				name = parser.nextText().trim();
			} else if (e == XmlPullParser.START_TAG && tag.equals("ref")) {
				for (int a = 0; a < parser.getAttributeCount(); a++) {
					if (parser.getAttributeName(a).equalsIgnoreCase("href"))
						refs.add(parser.getAttributeValue(a).trim());
				}
			} else if (e == XmlPullParser.END_TAG && tag.equals("entry") && !refs.isEmpty()) {
				// Only the first ref of an entry is used, with length -1, so it becomes a
				// LIVE_STREAM.
				items.add(entry(refs.get(0), name != null && name.length() > 0 ? name : title, description, -1));
			}
		}
	}

	/** A podcast feed: one item per <item> with an <enclosure url=""> (names without prefix: itunes:duration is duration). */
	private void readRss(String text, List<AudioItem> items) throws IOException, XmlPullParserException {
		XmlPullParser parser = parser(text);
		String album = "";
		String[] item = null; // url, title, description, date, author, duration
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			// A cancel stops parsing with a partial list; build() then sees CANCELLED and returns
			// null.
			if (state == TaskState.CANCELLED)
				return;
			String tag = parser.getName() != null ? parser.getName().toLowerCase(Locale.US) : "";
			if (e == XmlPullParser.START_TAG && tag.equals("item")) {
				item = new String[6];
			} else if (e == XmlPullParser.START_TAG && item == null && tag.equals("title") && album.length() == 0) {
				album = parser.nextText().trim();
			} else if (e == XmlPullParser.START_TAG && item != null) {
				if (tag.equals("enclosure"))
					item[0] = parser.getAttributeValue(null, "url");
				else if (tag.equals("title"))
					item[1] = parser.nextText().trim();
				else if (tag.equals("description") || tag.equals("summary") && item[2] == null)
					item[2] = parser.nextText().trim();
				else if (tag.equals("pubdate"))
					item[3] = parser.nextText().trim();
				else if (tag.equals("author"))
					item[4] = parser.nextText().trim();
				else if (tag.equals("duration"))
					item[5] = parser.nextText().trim();
			} else if (e == XmlPullParser.END_TAG && tag.equals("item")) {
				// Items without an enclosure url are dropped; the date stays as the feed's text,
				// and an unknown duration becomes 0.
				if (item[0] != null && item[0].length() > 0)
					items.add(new AudioItem(item[0].trim(), item[1], item[2], TrackType.FILE, item[4], album, item[3],
							Math.max(seconds(item[5]), 0)));
				item = null;
			}
		}
	}

	private static XmlPullParser parser(String text) throws XmlPullParserException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(text));
		return parser;
	}

	/** "3600", "59:30" or "1:02:03" in seconds; -1 if absent or unreadable. */
	private static int seconds(String value) {
		if (value == null || value.trim().length() == 0)
			return -1;
		int result = 0;
		try {
			// Each colon part is one base-60 digit: "1:02:03" is (1 * 60 + 2) * 60 + 3 = 3723;
			// "12.5" parses and is truncated to 12.
			for (String part : value.trim().split(":"))
				result = result * 60 + (int) Double.parseDouble(part.trim());
		} catch (NumberFormatException e) {
			// One non-numeric part makes the whole value -1.
			return -1;
		}
		return result;
	}

	/** Stops a running build: it returns null as soon as it notices (a blocking download is aborted). */
	public void cancel() {
		synchronized (this) {
			// Under the same lock as build()'s check, so a cancel lands either before RUNNING
			// (build returns null at once) or after it (the loop notices).
			state = TaskState.CANCELLED;
		}
		// Read once into a local because fetch clears the field from the building thread.
		URLConnection c = connection;
		if (c instanceof HttpURLConnection)
			((HttpURLConnection) c).disconnect();
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}
}
