package com.mivorio.dev128364.app179977;

final class PlayingIndicatorBlink implements Runnable {
    final Podcast2453 podcast;

    PlayingIndicatorBlink(Podcast2453 host) {
        this.podcast = host;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.blinkVisible) {
                this.podcast.timeCurrentView.setVisibility(0);
            } else {
                this.podcast.timeCurrentView.setVisibility(4);
            }
            Podcast2453 podcast2453 = this.podcast;
            if (!this.podcast.blinkVisible) {
                z = true;
            }
            podcast2453.blinkVisible = z;
        }
    }
}
