/*
 * Makes Podcast2454's current-time view blink: each run shows or hides it according to
 * blinkVisible, then flips the flag for the next run.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class PodcastBlinkTask implements Runnable {
    final Podcast2454 podcast;

    PodcastBlinkTask(Podcast2454 host) {
        this.podcast = host;
    }

    @Override
    public final void run() {
        // Without the view the flag stays unchanged.
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.blinkVisible) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.podcast.blinkVisible = !this.podcast.blinkVisible;
        }
    }
}
