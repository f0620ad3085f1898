/*
 * Hands out SimpleDateFormat instances set to UTC and cached per thread by pattern, since
 * SimpleDateFormat is not thread-safe. The per-thread map is softly referenced, so the garbage
 * collector may clear it under memory pressure. getFormat then builds a new map and stores it.
 */
package com.mivorio.dev128364.app179977;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class DateFormatCache {
    // per-thread, softly referenced map of UTC formats keyed by pattern
    private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> cache = new SoftDateFormatMap();

    public static SimpleDateFormat getFormat(String pattern, boolean useDefaultLocale) {
        Map<String, SimpleDateFormat> formats = cache.get().get();
        if(formats == null) {
            formats = new HashMap<String, SimpleDateFormat>();
            cache.set(new SoftReference<Map<String, SimpleDateFormat>>(formats));
        }

        // The key is the pattern alone. The first call for a pattern on a thread fixes its locale,
        // and later calls get that instance whatever useDefaultLocale says.
        SimpleDateFormat format = formats.get(pattern);
        if(format == null) {
            if(useDefaultLocale) {
                format = new SimpleDateFormat(pattern, Locale.getDefault());
            } else {
                format = new SimpleDateFormat(pattern, Locale.US);
            }

            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            formats.put(pattern, format);
        }

        return format;
    }
}
