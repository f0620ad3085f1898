/*
 * Periodic update of an episode screen's seek bar and time label, rescheduling itself every second
 * while the player is playing.
 */
package com.mivorio.dev128364.app179977;

final class Podcast2452EpisodeProgressUpdater implements Runnable {
   final Podcast2452_Episode episode;

   Podcast2452EpisodeProgressUpdater(Podcast2452_Episode host) {
      episode = host;
   }

   public final void run() {
      // Runs only with a seek bar and a player that is playing or paused; otherwise it returns
      // without rescheduling, which ends the loop.
      if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
         boolean same = false;
         if (episode.playlist != null) {
            same = episode.playlist.matches(episode.audioService.getPlaylist());
            same = same && (episode.audioService.getCurrentIndex() == episode.trackIndex);
         }

         // The display changes only when the player is on this screen's playlist and track. A
         // position of 0 or less shows 0:00.
         if (same) {
            final int position = episode.audioService.getPosition();
            if (position > 0) {
               episode.seekBar.setProgress(position);
               episode.setTimeText(TimeFormatter.formatMillis(position));
            } else {
               episode.seekBar.setProgress(0);
               episode.setTimeText("0:00");
            }
         }

         if (episode.audioService.isPlaying()) {
            episode.seekBar.postDelayed(episode.progressRunnable, 1000);
         }
      }
   }
}
