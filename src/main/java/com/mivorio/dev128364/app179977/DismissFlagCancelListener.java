/*
 * Clears the host's showingTrackInfo flag when the dialog it is attached to is cancelled, whether
 * by back press or an outside touch.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
    final Podcast2453 podcast;

    DismissFlagCancelListener(Podcast2453 host) {
        this.podcast = host;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
