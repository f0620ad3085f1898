/*
 * Clears Radio6779's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class Radio6779ResetFlagOnCancelListener implements DialogInterface.OnCancelListener
{
    final Radio6779 radio;
    Radio6779ResetFlagOnCancelListener(Radio6779 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface d)
    {
        radio.showingTrackInfo = false;
    }
}
