/*
 * Clears the host's showingTrackInfo flag when any button of the attached dialog is clicked,
 * whichever button was pressed.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class DismissFlagClickListener implements DialogInterface.OnClickListener {
    final Podcast2453 podcast;

    DismissFlagClickListener(Podcast2453 host) {
        this.podcast = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
