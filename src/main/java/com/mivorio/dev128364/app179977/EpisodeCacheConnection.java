package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
   final Podcast2452_Episode episode;

   EpisodeCacheConnection(Podcast2452_Episode e) {
      episode = e;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) { // cast the IBinder and get the service instance
      LocalBinder binder = (LocalBinder) service;
      episode.audioCacheService = (AudioCacheService) binder.getService();
      episode.cacheBound = true;
      if (episode.audioCacheService != null) {
         episode.audioCacheService.requestCacheFile("Podcast2452_cache.dat");
         if(episode.playlist != null) {
            final AudioItem item = episode.playlist.getItem(episode.position);
            if(item != null) {
               episode.prepare(item.getKey());

               boolean same = true;
               if (episode.audioService != null) {
                  same = episode.playlist.isActive(episode.audioService.getPlaylist());
                  same = same && (episode.audioService.getCurrentIndex() == episode.position);
                  if (!same) {
                     episode.requestCache(item.getKey());
                  }
               } else {
                  episode.requestCache(item.getKey());
               }
            }

            episode.refreshUi();
         }
      }
   }

   public final void onServiceDisconnected(ComponentName name) {
      episode.cacheBound = false;
      episode.audioCacheService = null;
   }
}
