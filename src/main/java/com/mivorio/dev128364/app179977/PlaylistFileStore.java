/*
 * Writes a Playlist to a private app file as one JSON object and rebuilds it in two steps: load()
 * reads and parses the file, then createPlaylist() turns the parsed JSON into a Playlist. toJson
 * writes the keys that createPlaylist reads back. The state field goes from PENDING to RUNNING and
 * then to DONE or ERROR, and load polls it between chunks so that a CANCELLED set elsewhere stops
 * reading.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to an app file (JSON, with its save time) and loads it back. The managers read timestamp to
 * judge its age and may set state to CANCELLED from another thread.
 */
public final class PlaylistFileStore {
	/**
	 * Millis from System.currentTimeMillis() when saving, or the stored value after a load.
	 */
	long timestamp;
	volatile TaskState state = TaskState.PENDING;
	private Playlist playlist;
	/**
	 * The parsed JSON, kept from load() for createPlaylist(); null until a load parses a file.
	 */
	private JSONObject loaded;

	/** To load. */
	public PlaylistFileStore() {
	}

	/** To save this playlist. */
	public PlaylistFileStore(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Reads the file; FileNotFoundException if there is none. */
	public void load(Context context, String filename) throws IOException {
		// A store cancelled before load() reads nothing, so createPlaylist() returns null.
		if (state == TaskState.CANCELLED)
			return;
		state = TaskState.RUNNING;
		InputStream in = context.openFileInput(filename);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				// A cancel while reading returns with nothing parsed, leaving loaded null.
				if (state == TaskState.CANCELLED)
					return;
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		try {
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			// A missing or non-numeric timestamp counts as a bad file: state ERROR and an
			// IOException.
			timestamp = json.getLong("timestamp");
			loaded = json;
		} catch (JSONException e) {
			state = TaskState.ERROR;
			throw new IOException("bad playlist file " + filename, e);
		}
		// A cancel set while parsing keeps the state CANCELLED.
		if (state != TaskState.CANCELLED)
			state = TaskState.DONE;
	}

	public void save(Context context, String filename) throws IOException {
		state = TaskState.RUNNING;
		timestamp = System.currentTimeMillis();
		byte[] bytes;
		try {
			// The JSON is fully built before the file is opened, so a JSONException leaves the
			// previous file untouched.
			bytes = toJson(playlist, timestamp).toString().getBytes("UTF-8");
		} catch (JSONException e) {
			state = TaskState.ERROR;
			throw new IOException(e);
		}
		// MODE_PRIVATE replaces any previous content of the file.
		OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		state = TaskState.DONE;
	}

	/** The loaded playlist, or null if nothing was loaded. */
	public Playlist createPlaylist(Context context) {
		if (loaded == null)
			return null;
		try {
			JSONArray array = loaded.getJSONArray("items");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				items.add(new AudioItem(o.getString("uri"), o.getString("title"), o.getString("description"),
						TrackType.valueOf(o.getString("type")), o.getString("artist"), o.getString("album"),
						o.getString("date"), o.getInt("duration")));
			}
			// Built SEQUENTIAL first; the current index is set before the order so that switching
			// to SHUFFLE draws a sequence starting at that track, which a stored sequence then
			// replaces.
			Playlist p = new Playlist(loaded.getString("id"), loaded.getString("owner"), loaded.getString("folder"),
					PlaylistOrigin.valueOf(loaded.getString("origin")), PlayOrder.SEQUENTIAL,
					RepeatMode.valueOf(loaded.getString("repeat")), items);
			// An out-of-range stored index is ignored by setCurrentIndex, leaving -1.
			p.setCurrentIndex(loaded.getInt("current"));
			p.setPlayerState(PlayerState.valueOf(loaded.getString("state")));
			p.setPlayOrder(PlayOrder.valueOf(loaded.getString("order")));
			JSONArray sequence = loaded.optJSONArray("sequence");
			// A stored sequence whose length differs from the item count is ignored, and the newly
			// drawn one stays.
			if (sequence != null && sequence.length() == items.size()) {
				p.sequence = new int[sequence.length()];
				for (int i = 0; i < p.sequence.length; i++)
					p.sequence[i] = sequence.getInt(i);
			}
			return p;
		} catch (JSONException e) {
			state = TaskState.ERROR;
			return null;
		} catch (IllegalArgumentException e) {
			state = TaskState.ERROR;
			return null;
		}
	}

	private static JSONObject toJson(Playlist p, long timestamp) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("timestamp", timestamp);
		json.put("id", p.getId());
		json.put("owner", p.getOwnerClass());
		json.put("folder", p.getFolder());
		json.put("origin", p.getOrigin().name());
		json.put("order", p.getPlayOrder().name());
		json.put("repeat", p.getRepeatMode().name());
		json.put("state", p.getState().name());
		json.put("current", p.getCurrentIndex());
		// Only SHUFFLE playlists carry a sequence; createPlaylist reads the absent key as null
		// through optJSONArray.
		if (p.sequence != null) {
			JSONArray sequence = new JSONArray();
			for (int index : p.sequence)
				sequence.put(index);
			json.put("sequence", sequence);
		}
		JSONArray items = new JSONArray();
		for (AudioItem item : p.getItems()) {
			JSONObject o = new JSONObject();
			o.put("uri", item.getUri());
			o.put("title", item.getTitle());
			o.put("description", item.getDescription());
			o.put("type", item.getTrackType().name());
			o.put("artist", item.getArtist());
			o.put("album", item.getAlbum());
			o.put("date", item.getPubDate());
			o.put("duration", item.getDuration());
			items.put(o);
		}
		json.put("items", items);
		return json;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean hasFailed() {
		return state == TaskState.ERROR;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}
}
