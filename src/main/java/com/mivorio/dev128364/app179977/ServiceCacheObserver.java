/*
 * Forwards every cache status change, with its URI and state, to the AudioCacheService's
 * broadcastStatusChange.
 */
package com.mivorio.dev128364.app179977;

public class ServiceCacheObserver implements CacheObserver {
	final AudioCacheService service;

	public ServiceCacheObserver(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheItemState state) {
		service.broadcastStatusChange(uri, state);
	}
}
