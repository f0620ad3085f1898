package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class ResetFlagOnCancelListenerAlt implements DialogInterface.OnCancelListener
{
    final Radio6780 radio;
    ResetFlagOnCancelListenerAlt(Radio6780 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface d)
    {
        radio.showingTrackInfo = false;
    }
}
