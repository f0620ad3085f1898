/*
 * Clears Radio6779's showingTrackInfo flag when any button of its dialog is clicked. The button
 * index is ignored.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class Radio6779ResetFlagOnClickListener implements DialogInterface.OnClickListener
{
    final Radio6779 radio;
    Radio6779ResetFlagOnClickListener(Radio6779 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface d, int which)
    {
        radio.showingTrackInfo = false;
    }
}
