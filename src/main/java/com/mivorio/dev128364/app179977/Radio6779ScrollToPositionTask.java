/*
 * Runnable that scrolls the given ScrollView to x 0 and Radio6779's stored vertical offset.
 */
package com.mivorio.dev128364.app179977;

import android.widget.ScrollView;

final class Radio6779ScrollToPositionTask implements Runnable
{
    final ScrollView scrollView;
    final Radio6779 radio;
    Radio6779ScrollToPositionTask(Radio6779 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        // The offset is read at run time, not at construction, so later changes are honored.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
