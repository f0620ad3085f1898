/*
 * Blinks the current-time view: each run shows or hides it according to blinkVisible and then
 * inverts the flag, so repeated posting toggles the view.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

// scheduler objects
final class Podcast2452BlinkRunnable implements Runnable {
   final Podcast2452 podcast;

   Podcast2452BlinkRunnable(Podcast2452 host) {
      podcast = host;
   }

   public final void run() {
      // When the view is null the whole run is skipped, including the flag flip.
      if (podcast.timeCurrentView != null) {
         if (podcast.blinkVisible) {
            podcast.timeCurrentView.setVisibility(View.VISIBLE);
         } else {
            podcast.timeCurrentView.setVisibility(View.INVISIBLE);
         }
         podcast.blinkVisible = !podcast.blinkVisible;
      }
   }
}
