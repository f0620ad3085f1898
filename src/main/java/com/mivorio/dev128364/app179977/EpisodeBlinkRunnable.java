/*
 * One blink step for an episode view: it shows or hides blinkView according to blinkVisible, then
 * flips the flag so the next run does the opposite.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class EpisodeBlinkRunnable implements Runnable {
   final Podcast2452_Episode episode;

   EpisodeBlinkRunnable(Podcast2452_Episode host) {
      episode = host;
   }

   public final void run() {
      // While blinkView is null nothing happens, and the flag does not flip either.
      if (episode.blinkView != null) {
         if (episode.blinkVisible) {
            episode.blinkView.setVisibility(View.VISIBLE);
         } else {
            episode.blinkView.setVisibility(View.INVISIBLE);
         }
         episode.blinkVisible = !episode.blinkVisible;
      }
   }
}
