package com.mivorio.dev128364.app179977;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache state of the playlist items in line with the playback service
final class Radio6779CacheStateCheckTask extends AsyncTask<Object, Object, Object>
{
    /**
     * This must be set before execute(); doInBackground reads it without a null check.
     */
    Radio6779 radio;

    // Do this work in the background
    @Override
    protected final Object doInBackground(Object... params)
    {
        // True once any cache entry changes, so that onPostExecute knows to refresh the list.
        boolean result = false;

        // Without a playlist or a bound cache service, nothing is checked and the result stays
        // false.
        if ((radio.playlist == null) || (radio.audioCacheService == null))
        {
            if (radio.playlist != null)
            {
                AudioCacheService service = radio.audioCacheService;
            }
        }
        else
        {
            // Read once per run, so every item is judged against the same storage and download
            // state.
            boolean storageReady = StorageUtil.isStorageReady();
            boolean downloadAllowed = StorageUtil.isDownloadAllowed();

            if (radio.audioService != null)
            {
                // Determine which item is the current one
                final boolean currentInPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());

                AudioItem currentItem = null;

                if (currentInPlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();

                final int playlistSize = radio.playlist.size();

                for (int i = 0; i < playlistSize; i++)
                {
                    // If the task has been cancelled, stop
                    if (isCancelled())
                        break;

                    final AudioItem item = radio.playlist.getItem(i);

                    if (item != null)
                    {
                        final String uri = item.getUri();
                        final boolean audioItemIsCurrent = item.matches(currentItem);

                        // Check to see if the file is in the cache
                        final boolean cached = radio.audioCacheService.contains(uri);

                        if (cached)
                        {
                            // Get the cached item
                            final CacheItem cacheItem = radio.audioCacheService.getItem(uri);
                            // An entry marked downloaded is reset when storage is not ready or its
                            // file is not cached.
                            boolean missingRequestedItem = false;

                            if (cacheItem.isDownloaded())
                            {
                                if ((!storageReady) || (!radio.isCached(uri)))
                                {
                                    missingRequestedItem = true;
                                }
                            }

                            if (missingRequestedItem)
                            {
                                radio.audioCacheService.setDownloaded(uri, false);
                                result = true;
                            }

                            CacheItemState itemState = null;

                            // If the item is in the queue and we're on wifi, kick off the download
                            itemState = cacheItem.getState();

                            // Live streams and items that cannot be downloaded stay queued.
                            // Starting a download does not set result, so on its own it does not
                            // refresh the list.
                            if (downloadAllowed && (itemState == CacheItemState.QUEUED))
                            {
                                if (item.isDownloadable())
                                {
                                    if (!(item.getTrackType().isLiveStream()))
                                    {
                                        radio.audioCacheService.download(item.getUri(), false, false);
                                    }
                                }
                            }
                            else if ((itemState == CacheItemState.PLAYING) || (itemState == CacheItemState.STREAMING))
                            {
                                // If the item in the cache is playing or streaming and it is
                                // NOT the current item, then set it back to stopped
                                if (!(currentInPlaylist && audioItemIsCurrent))
                                {
                                    radio.audioCacheService.setStatus(uri, CacheItemState.STOPPED);
                                    result = true;
                                }
                            }
                        }

                        // This runs for the current item whether or not it is cached. When the
                        // item is neither playing nor paused, its status is left unchanged.
                        if (currentInPlaylist && audioItemIsCurrent)
                        {
                            // Check to see if the audio is streaming first
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(uri, CacheItemState.STREAMING);
                                    result = true;
                                }
                                else
                                {
                                    radio.audioCacheService.setStatus(uri, CacheItemState.PLAYING);
                                    result = true;
                                }
                            }
                            else if (radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(uri, CacheItemState.PAUSED);
                                result = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // Without the playback service no item can be current, so only the downloaded-file
                // check runs.
                final int count = radio.playlist.size();

                for (int i = 0; i < count; i++)
                {
                    // If the task has been cancelled, stop
                    if (isCancelled())
                        break;

                    final AudioItem item = radio.playlist.getItem(i);

                    if (item != null)
                    {
                        final String uri = item.getUri();

                        // Check to see if the file is in the cache
                        final boolean cached = radio.audioCacheService.contains(uri);

                        if (cached)
                        {
                            // Get the cached item
                            final CacheItem cacheItem = radio.audioCacheService.getItem(uri);

                            if (cacheItem.isDownloaded())
                            {
                                boolean missingRequestedItem = false;

                                if (storageReady && (radio.isCached(uri)))
                                {
                                }
                                else
                                {
                                    missingRequestedItem = true;
                                }

                                if (missingRequestedItem)
                                {
                                    radio.audioCacheService.setDownloaded(uri, false);
                                    result = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(result);
    }

    // Do NOT touch the UI since the class could have been cancelled
    @Override
    protected final void onCancelled() { }

    // Refresh the UI
    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean boolResult = (Boolean)result;

        // The task may be cancelled after doInBackground returns, so this is checked again before
        // touching the list.
        if (!isCancelled())
        {
            // The list is refreshed only when some entry changed. The refresh is skipped when the
            // screen has no list adapter.
            if (boolResult.booleanValue())
            {
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }

    }
}
