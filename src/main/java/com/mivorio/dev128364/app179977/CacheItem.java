package com.mivorio.dev128364.app179977;

import android.os.Parcel;
import android.os.Parcelable;

/** One track in the audio cache: resume position, status, downloaded flag and cache file name. */
public final class CacheItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new CacheItemCreator();

	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	final int index;
	final CacheItemState source;
	final boolean persistent;
	final String url;

	CacheItem(CacheItemBuilder builder, byte unused) {
		index = builder.index;
		source = builder.source == null ? CacheItemState.NONE : builder.source;
		persistent = builder.persistent;
		url = builder.url == null ? "" : builder.url;
	}

	CacheItem(Parcel in, byte unused) {
		index = in.readInt();
		source = CacheItemState.valueOf(in.readString());
		persistent = in.readInt() != 0;
		url = in.readString();
	}

	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheItemState getState() {
		return source;
	}

	public boolean isDownloaded() {
		return persistent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(index);
		out.writeString(source.name());
		out.writeInt(persistent ? 1 : 0);
		out.writeString(url);
	}
}
