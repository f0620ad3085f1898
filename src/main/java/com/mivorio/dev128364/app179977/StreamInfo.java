/*
 * Immutable holder for a stream server's seven statistics, built either from explicit values or by
 * parse, which splits one comma-separated line and returns null for a short or non-numeric line.
 * One shared all-zero instance with an empty song stands for no information. A null song is stored
 * as empty, so getCurrentSong never returns null.
 */
package com.mivorio.dev128364.app179977;

/** A live stream server's statistics: the SHOUTcast 7.html line "listeners,status,peak,max,unique,bitrate,song". */
public final class StreamInfo {
	/**
	 * Shared sentinel: identity checks against it work because empty() always returns this same
	 * object.
	 */
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String currentSong;

	public StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners, int uniqueListeners,
			int bitrate, String currentSong) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.currentSong = currentSong != null ? currentSong : "";
	}

	/** The "no information" instance (callers compare with ==). */
	public static StreamInfo empty() { return EMPTY; }

	/** Reads the 7.html line; null if it does not have the seven fields. */
	static StreamInfo parse(String line) {
		// The limit of 7 keeps commas inside the song in the last field, so
		// "5,1,9,100,7,128,Artist, Title" gives the song "Artist, Title". A positive limit also
		// keeps a trailing empty field, so "1,2,3,4,5,6," still has seven fields and an empty
		// song.
		String[] fields = line.trim().split(",", 7);
		if (fields.length < 7)
			return null;
		try {
			return new StreamInfo(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
					Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
					Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
		} catch (NumberFormatException e) {
			// A blank or non-integer value in any of the six numeric fields rejects the whole
			// line; it is not read as zero.
			return null;
		}
	}

	public int getCurrentListeners() { return currentListeners; }
	public int getStatus() { return status; }
	public int getPeakListeners() { return peakListeners; }
	public int getMaxListeners() { return maxListeners; }
	public int getUniqueListeners() { return uniqueListeners; }
	public int getBitrate() { return bitrate; }
	public String getCurrentSong() { return currentSong; }
}
