/*
 * Scrolls the given view to x 0 and the host's saved trackInfoScrollY, so a reset value of 0 shows
 * the top.
 */
package com.mivorio.dev128364.app179977;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
   final Podcast2452 podcast;
   final ScrollView scrollView;

   ScrollRunnable(Podcast2452 host, ScrollView view) {
      podcast = host;
      scrollView = view;
   }

   public final void run() {
      scrollView.scrollTo(0, podcast.trackInfoScrollY);
   }

}
