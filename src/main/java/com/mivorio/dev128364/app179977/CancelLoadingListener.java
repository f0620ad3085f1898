package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class CancelLoadingListener implements DialogInterface.OnCancelListener {
    final Podcast2453 podcast;

    CancelLoadingListener(Podcast2453 host) {
        this.podcast = host;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.podcast.currentTask != null) {
            this.podcast.currentTask.cancel(true);
            Podcast2453.access$4900(this.podcast);
            Podcast2453.access$4200(this.podcast);
            this.podcast.removeDialog(3);
        }
    }
}
