/*
 * Reads the icon for each row position from a typed-array resource on a background thread. Callers
 * add ThumbnailTask entries to the synchronized queue, and loadTask, the body of worker, drains
 * that queue. For each icon it finds, loadTask stores the drawable in the disk cache and posts
 * delivery to the main thread. The typed array is shared state guarded by the loader's monitor.
 * shutdown drops pending tasks and recycles the array, after which load returns null, and
 * updateResources swaps in an array read from new resources.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Loads the section icons (R.array.activity_000_icons) of the dashboard rows on a worker thread.
final class ThumbnailLoader {
    final DiskImageCache cache;
    /**
     * The synchronized wrapper makes only single calls atomic, so loadTask holds the list's own
     * lock for its check-then-remove.
     */
    final List<ThumbnailTask> queue = Collections.synchronizedList(new ArrayList<ThumbnailTask>());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TypedArray icons;

    final Runnable loadTask = new Runnable() {
        public void run() {
            for(;;) {
                final ThumbnailTask task;
                // The empty check and the removal share one lock, so no other thread can take the
                // last task between them. The loop ends as soon as the queue is empty.
                synchronized(queue) {
                    if(queue.isEmpty()) {
                        return;
                    }
                    task = queue.remove(0);
                }
                // Loading runs outside the queue lock so tasks can still be added meanwhile. A
                // null result, from a missing icon or after shutdown, is dropped without delivery.
                final Drawable drawable = load(task.position);
                if(drawable != null) {
                    cache.put(task.position, drawable);
                    // Views may be touched only on the main thread, hence the post to the
                    // main-looper handler.
                    handler.post(new Runnable() {
                        public void run() {
                            task.request.deliver(drawable);
                        }
                    });
                }
            }
        }
    };
    Thread worker = new Thread(loadTask);

    ThumbnailLoader(DiskImageCache cache, Context context) {
        this.cache = cache;
        this.icons = context.getResources().obtainTypedArray(R.array.activity_000_icons);
    }

    private synchronized Drawable load(int position) {
        if(this.icons == null || position >= this.icons.length()) {
            return null;
        }
        return this.icons.getDrawable(position);
    }

    final synchronized void shutdown() {
        this.queue.clear();
        if(this.icons != null) {
            // Nulling the field after recycle makes later load calls return null instead of
            // reading a recycled array.
            this.icons.recycle();
            this.icons = null;
        }
    }

    final synchronized void updateResources(Resources resources) {
        if(this.icons != null) {
            this.icons.recycle();
        }
        this.icons = resources.obtainTypedArray(R.array.activity_000_icons);
    }
}
