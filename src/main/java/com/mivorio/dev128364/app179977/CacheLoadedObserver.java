/*
 * Adapts a cache status change into a broadcast by the receiver's service.
 */
package com.mivorio.dev128364.app179977;

public class CacheLoadedObserver implements CacheObserver {
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	public CacheLoadedObserver(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String uri, CacheItemState state) {
		// The uri and state are passed on unchanged.
		receiver.service.broadcastStatusChange(uri, state);
	}
}
