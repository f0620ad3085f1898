package com.mivorio.dev128364.app179977;

import android.view.View;

final class ProgressCallback implements Runnable
{
    final Radio6779 radio;
    ProgressCallback(Radio6779 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.timeCurrentView != null)
        {
            if (radio.timeTextHidden)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);

            radio.timeTextHidden = !(radio.timeTextHidden);
        }
    }
}
