package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener
{
    final Radio6779 radio;
    ResetFlagOnClickListener(Radio6779 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface d, int which)
    {
        radio.showingTrackInfo = false;
    }
}
