package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	
		if("com.mivorio.dev128364.app179977.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
			// Results without a name, or for a file other than the save in progress, are dropped.
			if(fileName == null || !fileName.equals(service.savingFileName))
				return;
			
			service.broadcastSaved(fileName);
			service.saving = false;
			// savingFileName is cleared before startLoad runs, so a later startSave of the same
			// name is not mistaken for a duplicate.
			service.savingFileName = "";
			
			if(service.pendingLoadFileName != null) {
				if(service.pendingLoadFileName.length() > 0) {
					// startLoad clears pendingLoadFileName itself when it starts this load, so the
					// next line only matters when startLoad declined, e.g. because the same file
					// is already loading.
					service.startLoad(service.pendingLoadFileName);
					service.pendingLoadFileName = "";
				}
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
			if(fileName == null || !fileName.equals(service.savingFileName))
				return;
			
			service.broadcastCancelled(fileName);
			service.saving = false;
			service.savingFileName = "";
			
			if(service.pendingLoadFileName != null) {
				if(service.pendingLoadFileName.length() > 0) {
					service.startLoad(service.pendingLoadFileName);
					service.pendingLoadFileName = "";
				}
			}
		}
		else if ("com.mivorio.dev128364.app179977.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
			if(fileName == null || !fileName.equals(service.savingFileName))
				return;
			
			// An error still releases the queued load, so a failed save does not block switching
			// files.
			service.broadcastError();
			service.saving = false;
			service.savingFileName = "";
			
			if(service.pendingLoadFileName != null) {
				if(service.pendingLoadFileName.length() > 0) {
					service.startLoad(service.pendingLoadFileName);
					service.pendingLoadFileName = "";
				}
			}
		}
	} 
}
