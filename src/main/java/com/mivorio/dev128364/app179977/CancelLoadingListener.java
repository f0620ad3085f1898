/*
 * Cancels the pending track-info load when its loading dialog is cancelled, dropping the host's
 * task and item references and removing dialog 3.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Podcast2453 podcast;

    CancelLoadingListener(Podcast2453 host) {
        this.podcast = host;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task the cancel does nothing, so a second cancel after the reset has no
        // effect.
        if (this.podcast.currentTask != null) {
            this.podcast.currentTask.cancel(true);
            this.podcast.currentTask = null;
            this.podcast.trackInfoItem = null;
            this.podcast.removeDialog(3);
        }
    }
}
