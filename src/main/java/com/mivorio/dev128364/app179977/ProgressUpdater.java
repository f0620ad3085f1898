/*
 * Updates the list screen's seek bar and current-time label from the player position, reposting
 * itself each second while playing.
 */
package com.mivorio.dev128364.app179977;

final class ProgressUpdater implements Runnable {
   final Podcast2452 podcast;

   ProgressUpdater(Podcast2452 host) {
      podcast = host;
   }

   public final void run() {
      if (podcast.audioService != null) {
         if (podcast.seekBar != null) {
            int position = podcast.audioService.getPosition();
            // A position of -1 sets the bar to -1 and the label to 0:00. Any other value is shown
            // through formatTime.
            if (position != -1) {
               podcast.seekBar.setProgress(position);
               podcast.setCurrentTimeText(Podcast2452.formatTime(position));
            } else {
               podcast.seekBar.setProgress(position);
               podcast.setCurrentTimeText("0:00");
            }

            if (podcast.audioService.isPlaying()) {
               podcast.seekBar.postDelayed(podcast.progressRunnable, 1000);
            }
         }
      }
   }
}
