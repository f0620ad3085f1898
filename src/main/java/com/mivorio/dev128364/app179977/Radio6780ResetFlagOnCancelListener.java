/*
 * Clears Radio6780's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class Radio6780ResetFlagOnCancelListener implements DialogInterface.OnCancelListener
{
    final Radio6780 radio;
    Radio6780ResetFlagOnCancelListener(Radio6780 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface d)
    {
        radio.showingTrackInfo = false;
    }
}
