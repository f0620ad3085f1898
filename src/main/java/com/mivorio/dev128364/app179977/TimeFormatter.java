/*
 * Static formatting of playback times, percentages and byte sizes, using Locale.US for digits and
 * decimal points.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;

import java.util.Locale;

public final class TimeFormatter {

	private TimeFormatter() {
	}

	public static String formatMillis(int ms) {
		return formatSeconds(ms / 1000);
	}

	public static String formatSeconds(int seconds) {
		if (seconds < 0)
			seconds = 0;
		// Example: 3725 s gives h=1, m=2, s=5 and "1:02:05"; 125 s gives "2:05". Without hours the
		// minutes have no leading zero, and negative input shows as "0:00".
		int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
				: String.format(Locale.US, "%d:%02d", m, s);
	}

	public static String formatPercent(int position, int duration) {
		// The long multiply avoids int overflow. 30000 of 120000 gives "25%", and fractions
		// truncate.
		return duration > 0 ? (int) (100L * position / duration) + "%" : "0%";
	}

	public static String formatBytes(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		if (bytes < 1024 * 1024)
			return String.format(Locale.US, "%.1f KB", bytes / 1024.0);
		return String.format(Locale.US, "%.1f MB", bytes / (1024.0 * 1024.0));
	}

	public static String formatDownloadProgress(Context context, long done, long total, String format) {
		return String.format(format, formatBytes(done), formatBytes(total));
	}

	public static String formatDownloadedSize(Context context, long done, String format) {
		return String.format(format, formatBytes(done));
	}
}
