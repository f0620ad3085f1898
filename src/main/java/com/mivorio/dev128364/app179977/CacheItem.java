/*
 * An immutable, parcelable record of one cached track. It is built from a CacheItemBuilder or read
 * back from a Parcel, and writeToParcel must write fields in the same order that the Parcel
 * constructor reads them.
 */
package com.mivorio.dev128364.app179977;

import android.os.Parcel;
import android.os.Parcelable;

/** One track in the audio cache: resume position, status, downloaded flag and cache file name. */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CacheItemCreator();

	/**
	 * A single shared instance, returned by empty().
	 */
	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	final int position;
	final CacheItemState state;
	final boolean downloaded;
	final String fileName;

	CacheItem(CacheItemBuilder builder) {
		position = builder.position;
		// A null builder state becomes NONE, so writeToParcel can always call state.name().
		state = builder.state == null ? CacheItemState.NONE : builder.state;
		downloaded = builder.downloaded;
		// A null file name becomes an empty string.
		fileName = builder.fileName == null ? "" : builder.fileName;
	}

	CacheItem(Parcel in) {
		position = in.readInt();
		// The state travels as its constant name. valueOf throws on a name that no constant has.
		state = CacheItemState.valueOf(in.readString());
		// A boolean is written as 1 or 0, so any non-zero value reads back as true.
		downloaded = in.readInt() != 0;
		fileName = in.readString();
	}

	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheItemState getState() {
		return state;
	}

	public boolean isDownloaded() {
		return downloaded;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(position);
		out.writeString(state.name());
		out.writeInt(downloaded ? 1 : 0);
		out.writeString(fileName);
	}
}
