/*
 * Reconciles Podcast2453's cache records with the files on storage and the player's state on a
 * background thread, then refreshes the list if anything changed. For each playlist item that has
 * a cache record, the downloaded flag is cleared when storage is not ready or the file is missing.
 * When the player is bound, queued items are downloaded if downloads are allowed, leftover playing
 * or streaming marks on other items are reset to STOPPED, and the player's current item gets
 * PLAYING, STREAMING or PAUSED. Both loops stop early once the task is cancelled.
 */
package com.mivorio.dev128364.app179977;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Podcast2453RefreshCacheTask extends AsyncTask<Void, Void, Boolean> {
    final Podcast2453 podcast;

    public Podcast2453RefreshCacheTask(Podcast2453 host) {
        this.podcast = host;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean modified;
        // Without a playlist or cache service nothing is checked and the result is false.
        if (this.podcast.playlist != null && this.podcast.cacheService != null) {
            boolean storageReady = StorageUtil.isStorageReady();
            boolean downloadAllowed = StorageUtil.isDownloadAllowed();
            if (this.podcast.audioService != null) {
                boolean currentPlaylist = this.podcast.playlist.matches(this.podcast.audioService.getPlaylist());
                AudioItem currentItem = currentPlaylist ? this.podcast.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.podcast.playlist.size();
                modified = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String cacheKey = item.getUri();
                        boolean isCurrentItem = item.matches(currentItem);
                        if (this.podcast.cacheService.contains(cacheKey)) {
                            CacheItem cacheItem = this.podcast.cacheService.getItem(cacheKey);
                            // For example, when storage is not ready every downloaded record is
                            // reset, even if its file exists.
                            if (cacheItem.isDownloaded() && !(storageReady && this.podcast.isCachedFilePresent(cacheKey))) {
                                this.podcast.cacheService.setDownloaded(cacheKey, false);
                                modified = true;
                            }
                            CacheItemState status = cacheItem.getState();
                            // Queued items start downloading only when downloads are allowed;
                            // non-downloadable items and live streams stay queued.
                            if (downloadAllowed && status == CacheItemState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    this.podcast.cacheService.download(item.getUri(), false, false);
                                }
                            } else if ((status == CacheItemState.PLAYING || status == CacheItemState.STREAMING) && (!currentPlaylist || !isCurrentItem)) {
                                this.podcast.cacheService.setStatus(cacheKey, CacheItemState.STOPPED);
                                modified = true;
                            }
                        }
                        // The currentPlaylist check keeps these marks off items when the player
                        // holds another playlist.
                        if (currentPlaylist && isCurrentItem) {
                            if (this.podcast.audioService.isPlaying()) {
                                if (this.podcast.audioService.isStreaming()) {
                                    this.podcast.cacheService.setStatus(cacheKey, CacheItemState.STREAMING);
                                } else {
                                    this.podcast.cacheService.setStatus(cacheKey, CacheItemState.PLAYING);
                                }
                                // modified is set even if the status was already the same, so
                                // while audio plays or is paused each run notifies the adapter.
                                modified = true;
                            } else if (this.podcast.audioService.isPaused()) {
                                this.podcast.cacheService.setStatus(cacheKey, CacheItemState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
            } else {
                // With no player bound only the downloaded-file check runs.
                int count = this.podcast.playlist.size();
                modified = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.podcast.playlist.getItem(i);
                    if (item != null) {
                        String cacheKey = item.getUri();
                        if (this.podcast.cacheService.contains(cacheKey)
                                && this.podcast.cacheService.getItem(cacheKey).isDownloaded()
                                && !(storageReady && this.podcast.isCachedFilePresent(cacheKey))) {
                            this.podcast.cacheService.setDownloaded(cacheKey, false);
                            modified = true;
                        }
                    }
                }
            }
        } else {
            modified = false;
        }
        return new Boolean(modified);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // A cancelled task or an unchanged result leaves the list untouched.
        if (!isCancelled() && changed) {
            BaseAdapter listAdapter = (BaseAdapter) this.podcast.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
