/*
 * Makes the episode screen's blinkView blink: each run shows or hides the view according to
 * blinkVisible, then flips the flag so the next run does the opposite.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class EpisodeBlinkTask implements Runnable {
    final Podcast2453_Episode episode;

    EpisodeBlinkTask(Podcast2453_Episode host) {
        this.episode = host;
    }

    @Override
    public final void run() {
        // With no view the flag is left unchanged, so blinking resumes in the same phase.
        if (this.episode.blinkView != null) {
            if (this.episode.blinkVisible) {
                this.episode.blinkView.setVisibility(View.VISIBLE);
            } else {
                this.episode.blinkView.setVisibility(View.INVISIBLE);
            }
            this.episode.blinkVisible = !this.episode.blinkVisible;
        }
    }
}
