/*
 * When the dialog is cancelled, stops Radio6780's running track info task with interruption,
 * clears the task and pending track item, and removes dialog 3.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class Radio6780CancelTaskDialogListener implements DialogInterface.OnCancelListener
{
    final Radio6780 radio;
    Radio6780CancelTaskDialogListener(Radio6780 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // A null task means nothing is in flight, so repeated cancels do nothing.
        if (radio.trackInfoTask != null)
        {
            // Cancel the running task
            radio.trackInfoTask.cancel(true);
            radio.trackInfoTask = null;
            radio.pendingTrackItem = null;
            radio.removeDialog(3);
        }
    }
}
