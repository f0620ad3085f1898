/*
 * Holds immutable CacheItem values keyed by track uri. Each setter copies the stored item into a
 * CacheItemBuilder, or starts from a default with position -1 and state NONE, then changes one
 * field and stores the rebuilt item. Only bare file names are stored; they are joined with the
 * cache folder when read. The map is written to and read from an app file as a binary stream, and
 * it also travels as a Parcelable, the form AudioCacheLoader broadcasts and AudioCacheSaver
 * receives. Only a status that actually changes notifies the registered CacheObserver.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** The audio cache of one section: a CacheItem per track uri, files in a folder on external storage. */
public class AudioCacheMap implements AudioCache, Parcelable {
	/**
	 * A shared map with no items.
	 */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			// Reads a count, then that many uri and item pairs, in the order writeToParcel writes
			// them.
			for (int n = in.readInt(); n > 0; n--)
				map.items.put(in.readString(), (CacheItem) CacheItem.CREATOR.createFromParcel(in));
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
	private final String cachePath;
	/**
	 * Neither parcelled nor saved, so a map rebuilt from a Parcel or a file has no observer until
	 * setCallback is called.
	 */
	private CacheObserver callback;

	public AudioCacheMap() {
		// Every map points at the same folder under the external storage root, whichever section
		// it serves.
		cachePath = new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev128364.app179977/cache").getPath();
	}

	/**
	 * Nothing is stored until put is called with the returned builder.
	 */
	private synchronized CacheItemBuilder edit(String uri) {
		CacheItem item = items.get(uri);
		if (item != null)
			return new CacheItemBuilder(item);
		CacheItemBuilder builder = new CacheItemBuilder();
		builder.position = -1;
		builder.state = CacheItemState.NONE;
		return builder;
	}

	private synchronized void put(String uri, CacheItemBuilder builder) {
		items.put(uri, builder.build());
	}

	@Override
	public CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		// An unknown uri gives CacheItem.empty() instead of null, so callers can read its fields
		// directly.
		return item == null ? CacheItem.empty() : item;
	}

	@Override
	public void setCallback(CacheObserver callback) {
		this.callback = callback;
	}

	@Override
	public String getCachePath() {
		return cachePath;
	}

	@Override
	public boolean contains(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public boolean isDownloaded(String uri) {
		return getItem(uri).downloaded;
	}

	@Override
	public int getProgress(String uri) {
		// -1 for an unknown uri; a stored item's position is also -1 until progress is set,
		// because of the default in edit.
		return contains(uri) ? getItem(uri).position : -1;
	}

	@Override
	public void setProgress(String uri, int progress) {
		CacheItemBuilder builder = edit(uri);
		builder.position = progress;
		put(uri, builder);
	}

	@Override
	public void setProgressStatus(String uri, int progress, CacheItemState status) {
		// Two separate updates, so an observer hears of the status only after the position is
		// already stored.
		setProgress(uri, progress);
		setStatus(uri, status);
	}

	@Override
	public CacheItemState getStatus(String uri) {
		return getItem(uri).state;
	}

	@Override
	public void setStatus(String uri, CacheItemState status) {
		CacheItemBuilder builder = edit(uri);
		// Compared before overwriting, so setting PAUSED twice notifies only the first time.
		boolean changed = builder.state != status;
		builder.state = status;
		put(uri, builder);
		if (changed && callback != null)
			callback.onStatusChanged(uri, status);
	}

	@Override
	public String getFilePath(String uri) {
		String name = getItem(uri).fileName;
		// An empty name means no file; otherwise, for example, song.mp3 becomes the cache path
		// plus /song.mp3.
		return name.length() == 0 ? "" : new File(cachePath, name).getPath();
	}

	/** Keeps the file name only: the file lies in the cache folder. */
	@Override
	public void setFilePath(String uri, String path) {
		CacheItemBuilder builder = edit(uri);
		// Example: /any/dir/song.mp3 stores song.mp3, so getFilePath resolves into the cache
		// folder whatever directory was passed.
		builder.fileName = path == null ? "" : new File(path).getName();
		put(uri, builder);
	}

	@Override
	public String getPartialPath(String uri) {
		String path = getFilePath(uri);
		// The same file as getFilePath, given as a file: uri string.
		return path.length() == 0 ? "" : Uri.fromFile(new File(path)).toString();
	}

	/** A path in the cache folder named after the uri's file name, not used by another file or item. */
	@Override
	public synchronized String createPath(String uri) {
		String name = Uri.parse(uri).getLastPathSegment();
		name = name == null ? "" : name.replaceAll("[^A-Za-z0-9._-]", "_");
		// A name that is empty or made only of dots falls back to audio.
		if (name.replace(".", "").length() == 0)
			name = "audio";
		int dot = name.lastIndexOf('.');
		// A dot at position 0 is not treated as an extension, so .ogg keeps its whole name as the
		// base.
		String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
		// If song.mp3 is taken, tries song-1.mp3, then song-2.mp3, and so on.
		for (int n = 1; isTaken(uri, name); n++)
			name = base + "-" + n + ext;
		return new File(cachePath, name).getPath();
	}

	private boolean isTaken(String uri, String name) {
		// Any file already on disk counts as taken, including this uri's own earlier download;
		// only other uris' items are checked in the map.
		if (new File(cachePath, name).exists())
			return true;
		for (Map.Entry<String, CacheItem> e : items.entrySet())
			if (!e.getKey().equals(uri) && name.equals(e.getValue().fileName))
				return true;
		return false;
	}

	@Override
	public void setDownloaded(String uri, boolean downloaded) {
		CacheItemBuilder builder = edit(uri);
		builder.downloaded = downloaded;
		put(uri, builder);
	}

	/** Writes the map to the app file {@code fileName}. */
	public synchronized void save(Context context, String fileName) throws IOException {
		DataOutputStream out = new DataOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
		try {
			// Record layout: count, then for each item its uri, position, state name, downloaded
			// flag and file name; load must read the same order.
			out.writeInt(items.size());
			for (Map.Entry<String, CacheItem> e : items.entrySet()) {
				CacheItem item = e.getValue();
				out.writeUTF(e.getKey());
				out.writeInt(item.position);
				out.writeUTF(item.state.name());
				out.writeBoolean(item.downloaded);
				out.writeUTF(item.fileName);
			}
		} finally {
			out.close();
		}
	}

	/** Reads a map from the app file {@code fileName}; an empty map when there is no such file yet. */
	public static AudioCacheMap load(Context context, String fileName) throws IOException {
		AudioCacheMap map = new AudioCacheMap();
		// A missing file is treated as a first run and yields an empty map instead of an
		// exception.
		if (!context.getFileStreamPath(fileName).exists())
			return map;
		DataInputStream in = new DataInputStream(context.openFileInput(fileName));
		try {
			for (int n = in.readInt(); n > 0; n--) {
				String uri = in.readUTF();
				CacheItemBuilder builder = new CacheItemBuilder();
				builder.position = in.readInt();
				// An unknown state name throws IllegalArgumentException rather than IOException.
				builder.state = CacheItemState.valueOf(in.readUTF());
				builder.downloaded = in.readBoolean();
				builder.fileName = in.readUTF();
				map.put(uri, builder);
			}
		} finally {
			in.close();
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			out.writeString(e.getKey());
			e.getValue().writeToParcel(out, flags);
		}
	}
}
