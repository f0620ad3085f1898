/*
 * Immutable track tags; each null argument becomes an empty string, so no getter returns null.
 */
package com.mivorio.dev128364.app179977;

/** The tags of a track: artist, album, year. */
public final class TrackInfo {
	private final String artist;
	private final String album;
	private final String year;

	public TrackInfo(String artist, String album, String year) {
		this.artist = artist != null ? artist : "";
		this.album = album != null ? album : "";
		this.year = year != null ? year : "";
	}

	public String getArtist() { return artist; }
	public String getAlbum() { return album; }
	public String getYear() { return year; }
}
