/*
 * Connects the podcast list screen to the audio cache service. It stores the service, opens the
 * cache file, gives the service to the list adapter as its status provider and starts a cache
 * refresh task. Disconnect undoes this wiring and drops the pending loader.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast2452CacheServiceConnection implements ServiceConnection {
   final Podcast2452 podcast;

   Podcast2452CacheServiceConnection(Podcast2452 host) {
      podcast = host;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) { // cast the IBinder and get the service instance
      LocalBinder binder = (LocalBinder) service;
      podcast.audioCacheService = (AudioCacheService) binder.getService();
      podcast.cacheBound = true;
      podcast.audioCacheService.requestCacheFile("Podcast2452_cache.dat");

      // Caching in the player is turned on only if the player already holds this screen's
      // playlist.
      if(podcast.audioService != null) {
         if(podcast.playlist != null && podcast.playlist.matches(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheEnabled(true);
         }
      }
      PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
      if(adapter != null) {
         adapter.setStatusProvider(podcast.audioCacheService);
      }
      podcast.startRefreshCacheTask();
   }

   public final void onServiceDisconnected(ComponentName name) {
      podcast.cacheBound = false;
      podcast.audioCacheService = null;
      podcast.pendingLoader = null;

      // Removing the adapter's provider keeps list rows from querying a service that is gone.
      PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
      if(adapter != null) {
         adapter.setStatusProvider((AudioCache)null);
      }
   }

}
