/*
 * Runnable that scrolls the given ScrollView to x 0 and Radio6780's stored vertical offset.
 */
package com.mivorio.dev128364.app179977;

import android.widget.ScrollView;

final class Radio6780ScrollToPositionTask implements Runnable
{
    final ScrollView scrollView;
    final Radio6780 radio;
    Radio6780ScrollToPositionTask(Radio6780 radio, ScrollView scrollView)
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
