/*
 * Connects Radio6780 to the audio cache service. On connection it stores the service, marks it
 * bound and requests the named cache file. On disconnection it clears the bound flag, the service
 * reference and backgroundTask.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio6780CacheServiceConnection implements ServiceConnection
{
    final Radio6780 radio;
    Radio6780CacheServiceConnection(Radio6780 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // Expects a LocalBinder whose service is an AudioCacheService; any other binder throws
        // ClassCastException.
        radio.audioCacheService = (AudioCacheService)((LocalBinder)service).getService();
        radio.cacheBound = true;

        // The request needs the service reference, which exists only from this point.
        radio.audioCacheService.requestCacheFile("Radio6780_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        radio.cacheBound = false;
        radio.audioCacheService = null;
        radio.backgroundTask = null;
    }
}
