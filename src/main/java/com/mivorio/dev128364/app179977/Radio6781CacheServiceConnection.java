/*
 * Binds a Radio6781 to the audio cache service. On connect it stores the service, marks it bound
 * and requests its own cache file. On disconnect it clears the bound flag, the service reference
 * and mBackgroundTask.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio6781CacheServiceConnection implements ServiceConnection
{
    final Radio6781 radio;
    Radio6781CacheServiceConnection(Radio6781 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // Throws ClassCastException if the binder is not a LocalBinder.
        radio.mAudioCacheService = (AudioCacheService)((LocalBinder)service).getService();
        radio.mCacheServiceBound = true;

        radio.mAudioCacheService.requestCacheFile("Radio6781_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        radio.mCacheServiceBound = false;
        radio.mAudioCacheService = null;
        radio.mBackgroundTask = null;
    }
}
