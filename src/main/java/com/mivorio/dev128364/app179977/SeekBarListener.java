/*
 * Handles user drags on an episode seek bar by seeking the player and recording the progress in
 * the cache.
 */
package com.mivorio.dev128364.app179977;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final Podcast2452_Episode episode;

   SeekBarListener(Podcast2452_Episode host) {
      episode = host;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Programmatic updates are ignored, and nothing happens without a bound player. The player
      // seeks only when it is on this playlist and track, but the label and cache progress always
      // update, so a drag still stores a position for this file.
      if (fromUser) {
         if (episode.audioService != null) {
            boolean same = false;
            if (episode.playlist != null) {
               same = episode.playlist.matches(episode.audioService.getPlaylist());
               same = same && (episode.audioService.getCurrentIndex() == episode.trackIndex);
            }

            if (same) {
               episode.audioService.seekTo(progress);
            }
            episode.setTimeText(TimeFormatter.formatMillis(progress));
            if (episode.cacheService != null) {
               episode.cacheService.setProgress(episode.getFileUri(), progress);
            }
         }
      }
   }

   public final void onStartTrackingTouch(SeekBar seekBar) {

   }

   public final void onStopTrackingTouch(SeekBar seekBar) {

   }
}
