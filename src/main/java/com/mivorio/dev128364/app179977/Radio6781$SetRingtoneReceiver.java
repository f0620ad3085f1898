/*
 * Broadcast receiver bound to a Radio6781 activity through its constructor; onReceive reads the
 * intent's action and returns without acting on it.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6781$SetRingtoneReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        intent.getAction();
    }

    final Radio6781 radio;

    public Radio6781$SetRingtoneReceiver(Radio6781 activity)
    {
        super();
        radio = activity;
    }
}
