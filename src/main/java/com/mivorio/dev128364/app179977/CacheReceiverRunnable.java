package com.mivorio.dev128364.app179977;

final class CacheReceiverRunnable implements Runnable {
   final Podcast2452_Episode.AudioCacheServiceReceiver receiver;

   CacheReceiverRunnable(Podcast2452_Episode.AudioCacheServiceReceiver r) {
      receiver = r;
   }

   public final void run() {
      if (receiver.episode.audioService != null) {
         if (receiver.episode.audioService.isPlaying()) {
            receiver.episode.receiveCacheStatus(CacheItemState.PLAYING);
         } else if (receiver.episode.audioService.isPaused()) {
            receiver.episode.receiveCacheStatus(CacheItemState.PAUSED);
         } else if (receiver.episode.audioCacheService != null) {
            receiver.episode.receiveCacheStatus(receiver.episode.audioCacheService.getStatus(receiver.episode.getFileName()));

         }
      } else if (receiver.episode.audioCacheService != null) {
         receiver.episode.receiveCacheStatus(receiver.episode.audioCacheService.getStatus(receiver.episode.getFileName()));
      }

      receiver.episode.refreshUi();
   }
}
