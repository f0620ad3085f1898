/*
 * On a click, runs the episode screen's current secondary action: download, cancel or delete, as
 * chosen by its last refreshView.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class Podcast2452EpisodeDownloadClickListener implements View.OnClickListener {
   final Podcast2452_Episode episode;

   Podcast2452EpisodeDownloadClickListener(Podcast2452_Episode host) {
      episode = host;
   }

   public final void onClick(View v) {
      episode.runAction(episode.downloadAction);
   }

}
