/*
 * Scrolls the given ScrollView to the host's saved trackInfoScrollY, keeping x at 0.
 */
package com.mivorio.dev128364.app179977;

import android.widget.ScrollView;

final class ScrollToSavedPosition implements Runnable {
    final Podcast2453 podcast;
    final ScrollView view;

    ScrollToSavedPosition(Podcast2453 host, ScrollView dialogTextView) {
        this.podcast = host;
        this.view = dialogTextView;
    }

    @Override
    public final void run() {
        view.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
