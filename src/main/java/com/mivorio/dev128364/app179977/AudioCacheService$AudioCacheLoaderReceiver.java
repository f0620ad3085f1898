/*
 * Receives the loader's result broadcasts and applies them to the owning service's state. Each
 * action is ignored unless its file name matches the service's loadingFileName, so results for an
 * earlier request are dropped. On success the parcelled map replaces the service's cache. Every
 * handled outcome is rebroadcast and then ends the load by clearing loading and loadingFileName.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	
	/**
	 * Owning service whose package-private fields this receiver reads and writes directly; set
	 * once in the constructor.
	 */
	final AudioCacheService service;
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if("com.mivorio.dev128364.app179977.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
			// A null name, or one that differs from the load in progress, belongs to no current
			// request: a LOADED for "a.dat" that arrives after startLoad("b.dat") is discarded.
			if(fileName == null || !fileName.equals(service.loadingFileName))
				return;
			
			service.loadedFileName = fileName;
			// The loaded map replaces the whole cache, so any item states held before the load are
			// lost.
			service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev128364.app179977.extra.AUDIO_CACHE");
			// Clears a queued request for this same file so the saver receiver does not start
			// loading it again.
			if(fileName.equals(service.pendingLoadFileName)) {
				service.pendingLoadFileName = "";
			}
			// Attaches an observer to the newly received map; the one set in onCreate belonged to
			// the map this one replaces.
			service.cache.setCallback(new CacheLoadedObserver(this));
			
			service.broadcastLoaded(fileName);
			service.loading = false;
			// Clearing loadingFileName lets startLoad accept this name again later, since
			// startLoad skips a name equal to the load in progress.
			service.loadingFileName = "";
		}
		else if ("com.mivorio.dev128364.app179977.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
			if(fileName == null || !fileName.equals(service.loadingFileName))
				return;
						
			service.broadcastCancelled(fileName);
			service.loading = false;
			service.loadingFileName = "";
		}
		else if ("com.mivorio.dev128364.app179977.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
			if(fileName == null || !fileName.equals(service.loadingFileName))
				return;
			
			service.broadcastError();
			service.loading = false;
			service.loadingFileName = "";
		}
	} 
}
