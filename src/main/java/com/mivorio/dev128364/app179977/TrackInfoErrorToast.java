/*
 * Closes loading dialog 3 and shows a long toast saying the track info could not be obtained.
 */
package com.mivorio.dev128364.app179977;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
    final Podcast2453 podcast;

    TrackInfoErrorToast(Podcast2453 host) {
        this.podcast = host;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
