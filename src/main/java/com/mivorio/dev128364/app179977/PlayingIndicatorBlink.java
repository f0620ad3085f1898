/*
 * Makes Podcast2453's current-time view blink: each run shows or hides it according to
 * blinkVisible, then flips the flag for the next run.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class PlayingIndicatorBlink implements Runnable {
    final Podcast2453 podcast;

    PlayingIndicatorBlink(Podcast2453 host) {
        this.podcast = host;
    }

    @Override
    public final void run() {
        // Without the view the flag stays unchanged.
        if (this.podcast.timeCurrentView != null) {
            if (this.podcast.blinkVisible) {
                this.podcast.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.podcast.blinkVisible = !this.podcast.blinkVisible;
        }
    }
}
