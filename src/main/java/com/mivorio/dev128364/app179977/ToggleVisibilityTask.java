package com.mivorio.dev128364.app179977;

import android.view.View;

final class ToggleVisibilityTask implements Runnable
{
    final Radio6780 radio;
    ToggleVisibilityTask(Radio6780 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void run()
    {
        if (radio.timeCurrent != null)
        {
            if (radio.timeTextHidden)
                radio.timeCurrent.setVisibility(View.VISIBLE);
            else
                radio.timeCurrent.setVisibility(View.INVISIBLE);

            radio.timeTextHidden = !(radio.timeTextHidden);
        }
    }
}
