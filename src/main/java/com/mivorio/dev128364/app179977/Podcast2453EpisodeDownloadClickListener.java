/*
 * Runs the episode screen's downloadAction through its runAction method when the attached view is
 * clicked.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class Podcast2453EpisodeDownloadClickListener implements View.OnClickListener {
    final Podcast2453_Episode episode;

    Podcast2453EpisodeDownloadClickListener(Podcast2453_Episode host) {
        this.episode = host;
    }

    @Override
    public final void onClick(View v) {
        this.episode.runAction(this.episode.downloadAction);
    }
}
