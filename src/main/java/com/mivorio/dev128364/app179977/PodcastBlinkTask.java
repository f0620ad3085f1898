package com.mivorio.dev128364.app179977;

final class PodcastBlinkTask implements Runnable {
    final Podcast2454 podcast;

    PodcastBlinkTask(Podcast2454 host) {
        this.podcast = host;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.blinkVisible) {
                this.podcast.currentTimeView.setVisibility(0);
            } else {
                this.podcast.currentTimeView.setVisibility(4);
            }
            Podcast2454 podcast2454 = this.podcast;
            if (!this.podcast.blinkVisible) {
                z = true;
            }
            podcast2454.blinkVisible = z;
        }
    }
}
