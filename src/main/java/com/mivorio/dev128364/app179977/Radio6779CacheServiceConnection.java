/*
 * Binds a Radio6779 to the audio cache service. On connect it stores the service, marks it bound
 * and requests its cache file. On disconnect it clears the bound flag, the service reference and
 * the background task.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio6779CacheServiceConnection implements ServiceConnection
{
    final Radio6779 radio;
    Radio6779CacheServiceConnection(Radio6779 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // Throws ClassCastException if the binder is not a LocalBinder.
        radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
        radio.cacheServiceBound = true;

        radio.audioCacheService.requestCacheFile("Radio6779_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        radio.cacheServiceBound = false;
        radio.audioCacheService = null;
        radio.backgroundTask = null;
    }
}
