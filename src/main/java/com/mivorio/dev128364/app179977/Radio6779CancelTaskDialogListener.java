/*
 * When the dialog is cancelled, cancels Radio6779's running info task with interruption, clears
 * the task and pending item, and removes dialog 3.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class Radio6779CancelTaskDialogListener implements DialogInterface.OnCancelListener
{
    final Radio6779 radio;
    Radio6779CancelTaskDialogListener(Radio6779 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        // A null task means nothing is in flight, so repeated cancels do nothing.
        if (radio.infoTask != null)
        {
            // Cancel the running task
            radio.infoTask.cancel(true);
            radio.infoTask = null;
            radio.pendingItem = null;
            radio.removeDialog(3);
        }
    }
}
