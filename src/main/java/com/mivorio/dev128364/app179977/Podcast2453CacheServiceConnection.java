/*
 * Connects the second podcast screen to the audio cache service. It stores the service, opens its
 * own cache file, gives the service to the list adapter as its status provider and starts the
 * cache state task. Disconnect clears the reference, the audio load task and the adapter's
 * provider.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast2453CacheServiceConnection implements ServiceConnection {
   final Podcast2453 podcast;

   Podcast2453CacheServiceConnection(Podcast2453 host) {
      podcast = host;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) { // cast the IBinder and get the service instance
      LocalBinder binder = (LocalBinder) service;
      podcast.cacheService = (AudioCacheService) binder.getService();
      podcast.cacheBound = true;
      podcast.cacheService.requestCacheFile("Podcast2453_cache.dat");

      // Player caching is switched on only if the player already holds this screen's playlist.
      if(podcast.audioService != null) {
         if(podcast.playlist != null && podcast.playlist.matches(podcast.audioService.getPlaylist())) {
            podcast.audioService.setCacheEnabled(true);
         }
      }
      PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
      if(adapter != null) {
         adapter.setStatusProvider(podcast.cacheService);
      }
      podcast.startCacheStateTask();
   }

   public final void onServiceDisconnected(ComponentName name) {
      podcast.cacheBound = false;
      podcast.cacheService = null;
      podcast.audioLoadTask = null;

      // List rows stop reading status from the lost service.
      PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
      if(adapter != null) {
         adapter.setStatusProvider((AudioCache)null);
      }
   }

}
