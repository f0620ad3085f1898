/*
 * Connects the episode screen to the audio cache service. On connect it stores the service, asks
 * it to load its cache file, shows cache info for the selected track and refreshes the view. Cache
 * status is shown only when the audio service is not on that same track, so playback state is left
 * to the audio side. On disconnect both fields are cleared.
 */
package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Podcast2454EpisodeCacheConnection implements ServiceConnection {
	final Podcast2454_Episode episode;

	Podcast2454EpisodeCacheConnection(Podcast2454_Episode episode) {
		this.episode = episode;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		LocalBinder binder = (LocalBinder) service;
		episode.cacheService = (AudioCacheService) binder.getService();
		// cacheBound becomes true even if getService returns null, while the rest of the setup
		// runs only for a non-null service.
		episode.cacheBound = true;
		
		if (episode.cacheService != null) {
			// Request load
			episode.cacheService.requestCacheFile("Podcast2454_cache.dat");
			
			// Show state
			if (episode.playlist != null) {
				AudioItem item = episode.playlist.getItem(episode.trackIndex);
				if (item != null) {
					episode.showCacheInfo(item.getUri());
					if (episode.audioService != null) {
						boolean isCurrent = episode.playlist.matches(episode.audioService.getPlaylist());
						// The track counts as current only when the service holds a matching
						// playlist and is on the episode's trackIndex.
						isCurrent = isCurrent && episode.audioService.getCurrentIndex() == episode.trackIndex;
						if (!isCurrent) {
							// Not where audio being played so don't use it!
							episode.showCacheStatus(item.getUri());
						}
					}
					else {
						// No audio service so update state
						episode.showCacheStatus(item.getUri());
					}
				}
				episode.refreshView();
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		episode.cacheBound = false;
		episode.cacheService = null;
	}
}
