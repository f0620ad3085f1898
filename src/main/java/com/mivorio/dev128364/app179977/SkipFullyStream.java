package com.mivorio.dev128364.app179977;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that skips the requested number of bytes unless the end of
 * the stream is reached first.
 */
final class SkipFullyStream extends FilterInputStream {

	public SkipFullyStream(InputStream in) {
		super(in);
	}

	/**
	 * Skips until n bytes are gone or the stream ends; returns the count skipped.
	 */
	public long skip(long n) throws IOException {
		long remaining = n;
		while (remaining > 0) {
			long skipped = in.skip(remaining);
			// skip may return 0 before the end, so a single read decides.
			if (skipped == 0) {
				if (read() < 0) {
					// No more bytes to read so we can't skip any more bytes
					break;
				} else {
					skipped = 1;
				}
			}
			remaining -= skipped;
		}
		return n - remaining;
	}

}
