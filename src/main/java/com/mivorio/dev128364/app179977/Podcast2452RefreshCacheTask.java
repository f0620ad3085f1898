/*
 * Background sweep that keeps the cache service's per-item records in line with storage and with
 * the player, then refreshes the list if anything changed. When a player is bound, doInBackground
 * walks the host's playlist to reset stale playing states, start queued downloads and write the
 * current item's live state. Without a player it only clears invalid downloaded flags. The result
 * is a Boolean change flag, and onPostExecute uses it to decide whether to redraw the adapter.
 */
package com.mivorio.dev128364.app179977;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Podcast2452RefreshCacheTask extends AsyncTask {
   final Podcast2452 podcast;

   public Podcast2452RefreshCacheTask(Podcast2452 host) {
      podcast = host;
   }

   protected final Object doInBackground(Object... args) {
      // Stays false when the playlist or the cache service is missing, so the list is not redrawn.
      boolean cacheChanged = false;

      if (podcast.playlist != null && podcast.audioCacheService != null) {
         AudioItem currentItem;
         boolean storageReady = StorageUtil.isStorageReady();
         boolean downloadAllowed = StorageUtil.isDownloadAllowed();
         boolean active = false;

         if (podcast.audioService != null) {
            active = podcast.playlist.matches(podcast.audioService.getPlaylist());

            // With an inactive player, items are compared against AudioItem.empty(). The later
            // live-state write also requires active, so it is skipped in that case.
            if (active) {
               currentItem = podcast.audioService.getCurrentItem();
            } else {
               currentItem = AudioItem.empty();
            }

            // check each item
            final int count = podcast.playlist.size();
            // Checking isCancelled on each pass lets a cancelled sweep stop early, keeping the
            // changes made so far.
            for (int i = 0; i < count && !isCancelled(); i++) {
               final AudioItem item = podcast.playlist.getItem(i);
               if (item != null) {
                  final String key = item.getUri();
                  final boolean isCurrent = item.matches(currentItem);

                  if (podcast.audioCacheService.contains(key)) {
                     // check to see if item is allowed to be cached
                     final CacheItem cacheItem = podcast.audioCacheService.getItem(key);

                     // A downloaded flag is cleared if storage is not ready or the host no longer
                     // reports the file as cached. For example, when storage is not ready, every
                     // entry reached here that is marked downloaded is reset.
                     if (cacheItem.isDownloaded() && (!storageReady || !podcast.isCached(key))) {
                        podcast.audioCacheService.setDownloaded(key, false);
                        cacheChanged = true;
                     }

                     final CacheItemState state = cacheItem.getState();

                     // Queued entries start downloading only when downloads are allowed and the
                     // item is downloadable and not a live stream. PLAYING or STREAMING on any
                     // entry other than the active player's current item becomes STOPPED.
                     if (downloadAllowed && state == CacheItemState.QUEUED) {
                        // kick off pending downloads
                        if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                           podcast.audioCacheService.download(item.getUri(), false, false);
                        }
                     } else if (state == CacheItemState.PLAYING || state == CacheItemState.STREAMING) {
                        if (!active || !isCurrent) {
                           podcast.audioCacheService.setStatus(key, CacheItemState.STOPPED);
                           cacheChanged = true;
                        }
                     }
                  }

                  // The current item's status is then overwritten from the player: STREAMING or
                  // PLAYING while playing, PAUSED while paused, nothing otherwise. Each write
                  // counts as a change even when the value is unchanged.
                  if (active && isCurrent) {
                     // check if player status needs to update
                     if (podcast.audioService.isPlaying()) {
                        if (podcast.audioService.isStreaming()) {
                           podcast.audioCacheService.setStatus(key, CacheItemState.STREAMING);
                           cacheChanged = true;
                        } else {
                           podcast.audioCacheService.setStatus(key, CacheItemState.PLAYING);
                           cacheChanged = true;
                        }
                     } else if (podcast.audioService.isPaused()) {
                        podcast.audioCacheService.setStatus(key, CacheItemState.PAUSED);
                        cacheChanged = true;
                     }
                  }
               }
            }
         } else {
            // just check each item for invalid cache flags
            final int count = podcast.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
               final AudioItem item = podcast.playlist.getItem(i);
               if (item != null) {
                  final String key = item.getUri();
                  if (podcast.audioCacheService.contains(key)) {
                     final CacheItem cacheItem = podcast.audioCacheService.getItem(key);
                     // check to see if item is allowed to be cached
                     if (cacheItem.isDownloaded() && (!storageReady || !podcast.isCached(key))) {
                        podcast.audioCacheService.setDownloaded(key, false);
                        cacheChanged = true;
                     }
                  }
               }
            }
         }
      }

      // Boxed so it passes through the raw AsyncTask result type.
      return new Boolean(cacheChanged);
   }

   protected final void onCancelled() {
   }

   protected final void onPostExecute(Object result) {
      final Boolean changed = (Boolean) result;
      // A cancelled task or a sweep with no changes leaves the list untouched.
      if (!isCancelled() && changed) {
         // update UI
         BaseAdapter adapter = (BaseAdapter) podcast.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }
}
