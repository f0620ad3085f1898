/*
 * Toggles the visibility of Radio6780's timeCurrent view on each run, using the shared
 * blinkVisible flag to alternate.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class Radio6780BlinkRunnable implements Runnable
{
    final Radio6780 radio;
    Radio6780BlinkRunnable(Radio6780 radio)
    {
        this.radio = radio;
    }
    
    @Override
    public final void run()
    {
        // With no view, nothing happens and blinkVisible stays unchanged.
        if (radio.timeCurrent != null)
        {
            if (radio.blinkVisible)
                radio.timeCurrent.setVisibility(View.VISIBLE);
            else
                radio.timeCurrent.setVisibility(View.INVISIBLE);

            // Flipped after use: a run with the flag true shows the view, and the next run hides
            // it.
            radio.blinkVisible = !(radio.blinkVisible);
        }
    }
}
