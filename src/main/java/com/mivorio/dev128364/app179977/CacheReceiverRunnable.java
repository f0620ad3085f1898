/*
 * Refreshes an episode screen's cache-state indicator from the bound player and cache services,
 * then redraws the view.
 */
package com.mivorio.dev128364.app179977;

final class CacheReceiverRunnable implements Runnable {
   final Podcast2452_Episode$AudioCacheServiceReceiver receiver;

   CacheReceiverRunnable(Podcast2452_Episode$AudioCacheServiceReceiver cacheReceiver) {
      receiver = cacheReceiver;
   }

   /**
    * Player state wins over cache state. Playing or paused is shown directly, and only an idle
    * player or an unbound player falls back to the cache's stored status for the episode's file
    * URI. With neither service bound the state stays as it was, but the view still refreshes.
    */
   public final void run() {
      if (receiver.episode.audioService != null) {
         if (receiver.episode.audioService.isPlaying()) {
            receiver.episode.setCacheState(CacheItemState.PLAYING);
         } else if (receiver.episode.audioService.isPaused()) {
            receiver.episode.setCacheState(CacheItemState.PAUSED);
         } else if (receiver.episode.cacheService != null) {
            receiver.episode.setCacheState(receiver.episode.cacheService.getStatus(receiver.episode.getFileUri()));

         }
      } else if (receiver.episode.cacheService != null) {
         receiver.episode.setCacheState(receiver.episode.cacheService.getStatus(receiver.episode.getFileUri()));
      }

      receiver.episode.refreshView();
   }
}
