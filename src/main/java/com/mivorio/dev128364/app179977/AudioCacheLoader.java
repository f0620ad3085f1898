/*
 * Runs on the IntentService worker thread: it loads the map named by the FILENAME extra and
 * broadcasts the result. The broadcast carries the same file name, so receivers can tell which
 * cache file it answers.
 */
package com.mivorio.dev128364.app179977;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

/** Reads an audio cache map from its app file and broadcasts it (LOADED), or ERROR. */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
		Intent in = new Intent();
		in.addCategory(Intent.CATEGORY_DEFAULT);
		in.putExtra("com.mivorio.dev128364.app179977.extra.FILENAME", fileName);
		try {
			AudioCacheMap map = AudioCacheMap.load(this, fileName);
			in.setAction("com.mivorio.dev128364.app179977.AudioCacheLoader.broadcast.LOADED");
			in.putExtra("com.mivorio.dev128364.app179977.extra.AUDIO_CACHE", map);
		} catch (IOException | RuntimeException e) {
			in.setAction("com.mivorio.dev128364.app179977.AudioCacheLoader.broadcast.ERROR");
		}
		sendBroadcast(in);
	}
}
