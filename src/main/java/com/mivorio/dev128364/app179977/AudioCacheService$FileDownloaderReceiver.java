package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();
		
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		//if downloading
		if("com.mivorio.dev128364.app179977.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			
			String from = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
			// Guards against a missing or empty URI and against items the cache does not hold,
			// e.g. after the cache was replaced by a loaded one while the download ran.
			if(from == null || from.length() < 1 || !service.cache.contains(from))
				return;

			// The target path is forwarded as given and is null if the sender left it out.
			String to = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.TO_PATH");
			service.cache.setStatus(from, CacheItemState.DOWNLOADING);
			
			service.broadcastDownloading(from, to);
		}
		
		//if download is complete successfully
		if("com.mivorio.dev128364.app179977.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			
			String from = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
			if(from == null || from.length() < 1 || !service.cache.contains(from))
				return;

			String to = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.TO_PATH");
			// The downloaded flag is set as well as the status; download and deleteFile test this
			// flag, not the status, to decide whether the item has a file.
			service.cache.setDownloaded(from, true);
			service.cache.setStatus(from, CacheItemState.DOWNLOADED);
			
			// The autoplay choice made when the download was requested travels through the
			// downloader and back, so the listener of the cache's DOWNLOADED broadcast can act on
			// it.
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", false);
			service.broadcastDownloaded(from, to, autoplay);
		}
		//if download is cancelled
		else if("com.mivorio.dev128364.app179977.FileDownloader.broadcast.CANCELLED".equals(action)) {
			
			String from = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
			if(from == null || from.length() < 1 || !service.cache.contains(from))
				return;
			
			// A cancel is not rebroadcast here; only the item status records it.
			service.cache.setStatus(from, CacheItemState.CANCELLED);
		}
		//if download is complete with error
		if ("com.mivorio.dev128364.app179977.FileDownloader.broadcast.ERROR".equals(action)) {
			String from = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
			if(from == null || from.length() < 1 || !service.cache.contains(from))
				return;
			
			service.cache.setStatus(from, CacheItemState.ERROR);
			String message = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
			// With a non-empty message the error is reported for this URI; otherwise a generic
			// error with an empty file name is sent.
			if(message != null && message.length() > 0) {
				service.broadcastErrorMessage(from, message);
			}
			else
				service.broadcastError();
		}
	}
}
