/*
 * Normalizes nulls to empty strings and FILE, so no getter returns null. isAsset, isLocal and
 * isDownloadable classify the source from trackType and the uri's scheme. matches compares the uri
 * only, while equals compares every field. Items move between components as Parcelables.
 */
package com.mivorio.dev128364.app179977;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist (immutable). The uri is also the key of the audio cache; duration is in seconds. */
public final class AudioItem implements Parcelable {
	/**
	 * Shared placeholder for having no track: every string is empty and the duration is 0.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.FILE, "", "", "", 0);

	private final String uri;
	private final String title;
	private final String description;
	private final TrackType trackType;
	private final String artist;
	private final String album;
	private final String pubDate;
	private final int duration;

	public AudioItem(String uri, String title, String description, TrackType trackType, String artist, String album,
			String pubDate, int duration) {
		this.uri = uri != null ? uri : "";
		this.title = title != null ? title : "";
		this.description = description != null ? description : "";
		this.trackType = trackType != null ? trackType : TrackType.FILE;
		this.artist = artist != null ? artist : "";
		this.album = album != null ? album : "";
		this.pubDate = pubDate != null ? pubDate : "";
		this.duration = duration;
	}

	public static AudioItem empty() {
		return EMPTY;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public TrackType getTrackType() {
		return trackType;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getPubDate() {
		return pubDate;
	}

	public int getDuration() {
		return duration;
	}

	/** Bundled in the app's assets (the uri is relative to the playlist folder). */
	public boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	/** A file on this device. */
	public boolean isLocal() {
		// Example: file:/sdcard/a.mp3 and /sdcard/a.mp3 are local; content: and http uris are not.
		return !isAsset() && (uri.startsWith("file:") || uri.startsWith("/"));
	}

	/** A remote file or stream, which the cache can download (callers exclude live streams themselves). */
	public boolean isDownloadable() {
		// Same test as hasShareableUri: true only for http or https uris of non-asset tracks.
		return !isAsset() && isRemote();
	}

	/** The uri means something to others, so a share text may carry it. */
	public boolean hasShareableUri() {
		return !isAsset() && isRemote();
	}

	private boolean isRemote() {
		String u = uri.toLowerCase(java.util.Locale.US);
		return u.startsWith("http://") || u.startsWith("https://");
	}

	/** Same track: same uri. */
	public boolean matches(AudioItem other) {
		// Two items with the same uri but different titles match without being equal.
		return other != null && uri.equals(other.uri);
	}

	public static boolean matches(AudioItem a, AudioItem b) {
		// null matches only null.
		return a == null ? b == null : a.matches(b);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AudioItem))
			return false;
		AudioItem i = (AudioItem) o;
		return uri.equals(i.uri) && title.equals(i.title) && description.equals(i.description)
				&& trackType == i.trackType && artist.equals(i.artist) && album.equals(i.album)
				&& pubDate.equals(i.pubDate) && duration == i.duration;
	}

	@Override
	public int hashCode() {
		// Uses only fields that equals also compares, so equal items have equal hashes.
		return uri.hashCode() * 31 + title.hashCode();
	}

	@Override
	public String toString() {
		return title + " <" + uri + ">";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		// Written by name, so reading it back needs the same TrackType constant to exist.
		out.writeString(trackType.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(pubDate);
		out.writeInt(duration);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			// Reads the fields in the order writeToParcel writes them; the constructor applies its
			// null checks again.
			return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.valueOf(in.readString()),
					in.readString(), in.readString(), in.readString(), in.readInt());
		}

		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
