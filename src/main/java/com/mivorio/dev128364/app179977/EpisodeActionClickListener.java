package com.mivorio.dev128364.app179977;

import android.view.View;

final class EpisodeActionClickListener implements View.OnClickListener {
    final Podcast2453_Episode episode;

    private EpisodeActionClickListener(Podcast2453_Episode host) {
        this.episode = host;
    }

    EpisodeActionClickListener(Podcast2453_Episode host, byte b) {
        this(host);
    }

    @Override
    public final void onClick(View v) {
        this.episode.play();
    }
}
