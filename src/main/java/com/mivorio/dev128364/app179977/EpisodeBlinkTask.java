package com.mivorio.dev128364.app179977;

final class EpisodeBlinkTask implements Runnable {
    final Podcast2453_Episode episode;

    EpisodeBlinkTask(Podcast2453_Episode host) {
        this.episode = host;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.episode.blinkView != null) {
            if (this.episode.blinkVisible) {
                this.episode.blinkView.setVisibility(0);
            } else {
                this.episode.blinkView.setVisibility(4);
            }
            Podcast2453_Episode podcast2453_Episode = this.episode;
            if (!this.episode.blinkVisible) {
                z = true;
            }
            podcast2453_Episode.blinkVisible = z;
        }
    }
}
