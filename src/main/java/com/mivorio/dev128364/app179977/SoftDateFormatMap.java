/*
 * Gives each thread its own HashMap from String keys to SimpleDateFormat, held through a
 * SoftReference. The map can be reclaimed under memory pressure, after which that thread's
 * reference returns null until it is replaced.
 */
package com.mivorio.dev128364.app179977;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

final class SoftDateFormatMap extends ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> {

	@Override
	protected SoftReference<Map<String, SimpleDateFormat>> initialValue() {
		return new SoftReference<Map<String, SimpleDateFormat>>(new HashMap<String, SimpleDateFormat>());
	}
}
