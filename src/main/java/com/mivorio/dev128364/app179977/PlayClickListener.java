/*
 * Click listener that starts playback by calling play on its episode screen.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class PlayClickListener implements View.OnClickListener {
   final Podcast2452_Episode episode;

   PlayClickListener(Podcast2452_Episode host) {
      episode = host;
   }

   public final void onClick(View v) {
      episode.play();
   }

}
