/*
 * The callback for each change of a cache item's state.
 */
package com.mivorio.dev128364.app179977;

public interface CacheObserver {
	void onStatusChanged(String uri, CacheItemState state);
}
