/*
 * Each run shows or hides Radio6779's time view according to blinkVisible and then flips that
 * flag, so successive runs alternate the view's visibility.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class Radio6779BlinkRunnable implements Runnable
{
    final Radio6779 radio;
    Radio6779BlinkRunnable(Radio6779 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        // Without a time view nothing changes, and the flag is not flipped either.
        if (radio.timeCurrentView != null)
        {
            if (radio.blinkVisible)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);

            radio.blinkVisible = !(radio.blinkVisible);
        }
    }
}
