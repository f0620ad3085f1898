/*
 * Takes a parcelled map and a file name from the intent, writes the map on the worker thread and
 * broadcasts the outcome. The broadcast carries the same file name, so receivers can tell which
 * cache file it answers.
 */
package com.mivorio.dev128364.app179977;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

/** Writes the audio cache map of the intent to its app file and broadcasts SAVED, or ERROR. */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
		// A missing map extra makes save throw NullPointerException, which the RuntimeException
		// catch turns into ERROR.
		AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev128364.app179977.extra.AUDIO_CACHE");
		Intent in = new Intent();
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra("com.mivorio.dev128364.app179977.extra.FILENAME", fileName);
		try {
			map.save(this, fileName);
			in.setAction("com.mivorio.dev128364.app179977.AudioCacheSaver.broadcast.SAVED");
		} catch (IOException | RuntimeException e) {
			in.setAction("com.mivorio.dev128364.app179977.AudioCacheSaver.broadcast.ERROR");
		}
		sendBroadcast(in);
	}
}
