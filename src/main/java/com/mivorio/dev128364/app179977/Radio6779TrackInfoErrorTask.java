/*
 * Runnable that removes dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.mivorio.dev128364.app179977;

import android.widget.Toast;

final class Radio6779TrackInfoErrorTask implements Runnable
{
    final Radio6779 radio;
    Radio6779TrackInfoErrorTask(Radio6779 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
