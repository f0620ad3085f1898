package com.mivorio.dev128364.app179977;

import android.view.View;

final class StopClickListener implements View.OnClickListener {
   final Podcast2452_Episode episode;

   private StopClickListener(Podcast2452_Episode e) {
      episode = e;
   }

   StopClickListener(Podcast2452_Episode e, byte unused) {
      this(e);
   }

   public final void onClick(View v) {
      episode.runAction(episode.downloadAction);
   }

}
