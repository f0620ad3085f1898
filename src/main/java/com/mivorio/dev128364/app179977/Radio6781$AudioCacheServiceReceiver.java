/*
 * Broadcast receiver that keeps a Radio6781 field; its onReceive returns without reading the
 * intent.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6781$AudioCacheServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

    Radio6781 radio;
}
