package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class ResetFlagOnClickListenerAlt implements DialogInterface.OnClickListener
{
    final Radio6780 radio;
    ResetFlagOnClickListenerAlt(Radio6780 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface d, int which)
    {
        radio.showingTrackInfo = false;
    }
}
