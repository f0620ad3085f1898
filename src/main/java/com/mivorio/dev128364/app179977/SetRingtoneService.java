/*
 * Handles one intent at a time on the IntentService worker thread. It reads the item, asset folder
 * and sound type from extras, copies the track's bytes into a new media store entry, and sets that
 * entry as the default sound of the type. Each handled intent ends in a broadcast of PREFIX plus
 * RINGTONE_SET or ERROR with the default category. From Android 10 the media store places the file
 * through RELATIVE_PATH; before that the file is written straight into the public folder and its
 * path is stored in DATA.
 */
package com.mivorio.dev128364.app179977;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track (asset, file or remote file) to the ringtone, notification or alarm folder, registers it with
 * the media store and makes it the default sound of that type; broadcasts RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

	/**
	 * Prefix shared by the extra names and by the broadcast actions.
	 */
	static final String PREFIX = "com.mivorio.dev128364.app179977.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		// A missing item ends in an ERROR broadcast; a missing type defaults to ringtone.
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// Changes only when setSound returns true; any IOException or RuntimeException leaves
		// ERROR.
		String action = "ERROR";
		try {
			if (item != null && setSound(item, folder, type))
				action = "RINGTONE_SET";
		} catch (IOException e) {
			// broadcast ERROR
		} catch (RuntimeException e) {
			// broadcast ERROR
		}
		Intent in = new Intent(PREFIX + action);
		in.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(in);
	}

	private boolean setSound(AudioItem item, String folder, int type) throws IOException {
		// Any type other than notification or alarm goes to the ringtones folder.
		String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
		// The file name is the URI's last segment, e.g. ".../tones/bell.mp3" gives "bell.mp3";
		// with no segment it returns false before opening anything.
		String name = Uri.parse(item.getUri()).getLastPathSegment();
		if (name == null || name.length() == 0)
			return false;
		InputStream in = open(item, folder);
		try {
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name));
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			// An extension MimeTypeMap does not know falls back to audio/mpeg.
			values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/mpeg");
			// For ringtone, notification or alarm exactly one of these flags is true.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			File file = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// scoped storage: the media store places the file in the folder
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			} else {
				File dir = Environment.getExternalStoragePublicDirectory(directory);
				dir.mkdirs();
				file = new File(dir, name);
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			}
			ContentResolver resolver = getContentResolver();
			// The media store row is created before any bytes are copied; a null result returns
			// false.
			Uri sound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (sound == null)
				return false;
			// Before Android 10 the bytes go to the file path; from Android 10 they go to the
			// stream the resolver opens for the new row.
			OutputStream out = file != null ? new FileOutputStream(file) : resolver.openOutputStream(sound);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1)
					out.write(buffer, 0, count);
			} finally {
				out.close();
			}
			// The default is changed only after the copy has finished.
			RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
			return true;
		} finally {
			// The input stream is closed on every path once open has succeeded.
			in.close();
		}
	}

	/** The track's bytes: from the assets (in the playlist's folder), a local file, or the network. */
	private InputStream open(AudioItem item, String folder) throws IOException {
		String uri = item.getUri();
		if (item.isAsset())
			return getAssets().open(folder == null || folder.length() == 0 ? uri : folder + "/" + uri);
		if (item.isLocal())
			return new FileInputStream(uri.startsWith("file:") ? Uri.parse(uri).getPath() : uri);
		// Anything else is read from the network, which blocks the worker thread until the copy
		// ends.
		return new URL(uri).openStream();
	}
}
