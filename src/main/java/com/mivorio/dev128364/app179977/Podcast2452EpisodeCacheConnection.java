/*
 * Connects an episode screen to the audio cache service, opens the cache file and shows cache info
 * for the episode's current track.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast2452EpisodeCacheConnection implements ServiceConnection {
   final Podcast2452_Episode episode;

   Podcast2452EpisodeCacheConnection(Podcast2452_Episode host) {
      episode = host;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) { // cast the IBinder and get the service instance
      LocalBinder binder = (LocalBinder) service;
      episode.cacheService = (AudioCacheService) binder.getService();
      episode.cacheBound = true;
      if (episode.cacheService != null) {
         episode.cacheService.requestCacheFile("Podcast2452_cache.dat");
         // Without a playlist nothing more is shown or refreshed.
         if(episode.playlist != null) {
            final AudioItem item = episode.playlist.getItem(episode.trackIndex);
            if(item != null) {
               episode.showCacheInfo(item.getUri());

               // Cache status is shown when no player is bound, or when the player is on another
               // playlist or another track index. For this exact track it is skipped.
               boolean same = true;
               if (episode.audioService != null) {
                  same = episode.playlist.matches(episode.audioService.getPlaylist());
                  same = same && (episode.audioService.getCurrentIndex() == episode.trackIndex);
                  if (!same) {
                     episode.showCacheStatus(item.getUri());
                  }
               } else {
                  episode.showCacheStatus(item.getUri());
               }
            }

            // The refresh runs whenever a playlist exists, even if the track index has no item.
            episode.refreshView();
         }
      }
   }

   public final void onServiceDisconnected(ComponentName name) {
      episode.cacheBound = false;
      episode.cacheService = null;
   }
}
