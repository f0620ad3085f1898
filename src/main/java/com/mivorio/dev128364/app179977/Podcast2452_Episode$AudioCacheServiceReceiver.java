/*
 * Handles the LOADED broadcast itself and refreshes the episode only when the loaded file is
 * Podcast2452's cache file. Every other action goes to the Podcast2454 receiver.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.content.Intent;

/** Podcast2452's episode cache receiver: Podcast2454's, loaded from its own cache file. */
public class Podcast2452_Episode$AudioCacheServiceReceiver extends Podcast2454_Episode$AudioCacheServiceReceiver
{
	final Podcast2452_Episode episode;

	public Podcast2452_Episode$AudioCacheServiceReceiver(Podcast2452_Episode owner)
	{
		super(owner);
		episode = owner;
	}

	@Override public void onReceive(Context c, Intent i)
	{
		String action = i.getAction();
		if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.LOADED".equals(action))
		{
			if ("Podcast2452_cache.dat".equals(i.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME")))
				episode.refreshView();
		}
		else
			super.onReceive(c, i);
	}

	@Override Runnable cacheStateRunnable()
	{
		// Replaces the superclass hook with a CacheReceiverRunnable bound to this receiver.
		return new CacheReceiverRunnable(this);
	}
}
