/*
 * Connects the second podcast screen to the audio player service and reconciles playlists. On
 * connect it stores the service, marks it bound, installs or adopts the playlist, starts the cache
 * state task and refreshes the options menu. Disconnect clears only the bound flag and keeps the
 * service reference.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast2453ServiceConnection implements ServiceConnection {
   final Podcast2453 podcast;

   Podcast2453ServiceConnection(Podcast2453 host) {
      podcast = host;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) { // cast the IBinder and get the service instance

      LocalBinder binder = (LocalBinder) service;
      podcast.audioService = (AudioService) binder.getService();
      podcast.serviceBound = true;

      if (podcast.playlist != null) {
         if (podcast.audioService != null) {
            Playlist p = podcast.audioService.getPlaylist();
            // An empty service takes this playlist, and a matching one is adopted and handed to
            // the adapter. Any other playlist is left untouched.
            if(p == null || p.size() == 0) {
               podcast.audioService.setPlaylist(podcast.playlist);
               podcast.audioService.setPlayerType(2);
               podcast.audioService.setCacheEnabled(Podcast2453.downloadEnabled);
            }
            else if(podcast.playlist.matches(p)) {
               podcast.playlist = p;
               podcast.audioService.setPlayerType(2);
               podcast.audioService.setCacheEnabled(Podcast2453.downloadEnabled);
               PlaylistAdapter adapter = (PlaylistAdapter) podcast.getListAdapter();
               if(adapter != null) {
                  adapter.setPlaylist(p);
               }
            }
            podcast.startCacheStateTask();
            // needsReload triggers a single playTrack(0) and is then reset.
            if(podcast.needsReload) {
               podcast.playTrack(0);
               podcast.needsReload = false;
            }
         }
      }

      podcast.invalidateOptionsMenu();
   }

   public final void onServiceDisconnected(ComponentName name) {
      podcast.serviceBound = false;
   }
}
