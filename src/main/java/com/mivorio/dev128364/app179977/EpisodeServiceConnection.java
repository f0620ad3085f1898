/*
 * Binds an episode screen to the audio player service and reconciles the screen's playlist with
 * the one the service already holds. On connect it stores the service, marks it bound and notifies
 * the episode. If the episode has a playlist, the code decides which playlist wins; otherwise it
 * may adopt the service's playlist. On disconnect it clears the reference and the bound flag.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeServiceConnection implements ServiceConnection {
   final Podcast2452_Episode episode;

   EpisodeServiceConnection(Podcast2452_Episode host) {
      episode = host;
   }

   public final void onServiceConnected(ComponentName name, IBinder service) { // cast the IBinder and get the service instance
      LocalBinder binder = (LocalBinder) service;
      episode.audioService = (AudioService) binder.getService();
      if (episode.audioService != null) {
         episode.audioBound = true;
         episode.onAudioServiceConnected();
         // get playlist
         if (episode.playlist != null) {
            Playlist p = episode.audioService.getPlaylist();
            // Cases in order: a missing or empty service playlist is replaced by the episode's; a
            // matching one is adopted so both sides share the same object; a mismatched one that
            // is preparing, playing or paused is left alone; any other is replaced.
            if (p == null || p.size() == 0) {
               episode.audioService.setPlaylist(episode.playlist);
               episode.audioService.setPlayerType(2);
            } else if (episode.playlist.matches(p)) {
               episode.playlist = p;
            } else if(p.getState() == PlayerState.Preparing || p.getState() == PlayerState.Playing || p.getState() == PlayerState.Paused) {
               // use the current playlist
            } else {
               episode.audioService.setPlaylist(episode.playlist);
               episode.audioService.setPlayerType(2);
            }
            episode.invalidateOptionsMenu();
            if(episode.audioService != null) {
               // The play button is shown only when the paused service sits on this episode's
               // track index and holds a matching item.
               if(episode.playlist.getCurrentIndex() == episode.trackIndex && episode.audioService.playerState == PlayerState.Paused) {
                  // restore current playlist item
                  final AudioItem currentItem = episode.playlist.getCurrentItem();
                  if(currentItem != null && currentItem.matches(episode.audioService.getCurrentItem())) {
                     episode.showPlayButton();
                  }
               }
            }
         } else {
            // adopt the service's playlist if it was created by this class
            Playlist p = episode.audioService.getPlaylist();
            // Adoption needs a non-empty playlist with player type 2 whose owner class equals this
            // class name, or whose id appears inside that name.
            if(p != null && p.size() > 0 && episode.audioService.getPlayerType() == 2) {
               final String className = episode.getClass().getName();
               if(className.equals(p.getOwnerClass()) || className.contains(p.getId())) {
                  // restore playlist
                  episode.playlist = p;
                  episode.setTrackIndex(episode.playlist.getCurrentIndex());
               }
            }
         }
      }
   }

   public final void onServiceDisconnected(ComponentName name) {
      episode.audioBound = false;
      episode.audioService = null;
   }
}
