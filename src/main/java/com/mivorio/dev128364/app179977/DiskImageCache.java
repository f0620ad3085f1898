/*
 * Holds the dashboard's row thumbnails in memory, keyed by row position.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

// The dashboard's thumbnails by row position, kept in memory.
final class DiskImageCache {
    /**
     * Holds at most 32 entries; the least recently used entry is evicted first.
     */
    private final LruCache<Integer, Drawable> drawables = new LruCache<Integer, Drawable>(32);

    DiskImageCache(Context context) {
    }

    final boolean contains(int position) {
        // This goes through get, so a check also marks the entry as recently used.
        return this.drawables.get(Integer.valueOf(position)) != null;
    }

    final Drawable get(int position) {
        return this.drawables.get(Integer.valueOf(position));
    }

    final void put(int position, Drawable drawable) {
        // Null drawables are skipped, because LruCache.put rejects null values.
        if(drawable != null) {
            this.drawables.put(Integer.valueOf(position), drawable);
        }
    }
}
