/*
 * Connects the podcast list screen to the audio player service and aligns the service's playlist
 * with the screen's. On connect it stores the service, marks it bound, may install or adopt the
 * playlist, starts a cache refresh and refreshes the options menu. Disconnect only clears the
 * bound flag.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast2452ServiceConnection implements ServiceConnection {
   final Podcast2452 podcast;

   Podcast2452ServiceConnection(Podcast2452 host) {
      podcast = host;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) { // cast the IBinder and get the service instance

      LocalBinder binder = (LocalBinder) service;
      podcast.audioService = (AudioService) binder.getService();
      podcast.playerBound = true;

      if (podcast.playlist != null) {
         if (podcast.audioService != null) {
            Playlist p = podcast.audioService.getPlaylist();
            // An empty service gets this playlist, and a matching one is adopted and passed to the
            // adapter. A different non-empty playlist is left as it is, with no change to player
            // type or caching.
            if(p == null || p.size() == 0) {
               podcast.audioService.setPlaylist(podcast.playlist);
               podcast.audioService.setPlayerType(2);
               podcast.audioService.setCacheEnabled(Podcast2452.autoCacheEnabled);
            }
            else if(podcast.playlist.matches(p)) {
               podcast.playlist = p;
               podcast.audioService.setPlayerType(2);
               podcast.audioService.setCacheEnabled(Podcast2452.autoCacheEnabled);
               PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(p);
               }
            }
            podcast.startRefreshCacheTask();
            // A pending restore plays the first track once and then clears the flag.
            if(podcast.restorePending) {
               podcast.playTrack(0);
               podcast.restorePending = false;
            }
         }
      }

      podcast.invalidateOptionsMenu();
   }

   public final void onServiceDisconnected(ComponentName name) {
      podcast.playerBound = false;
   }
}
