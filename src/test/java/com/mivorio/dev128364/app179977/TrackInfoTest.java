/*
 * Tests stream statistics, file tags and ringtone setting. Each test starts background work and
 * waits through Host.waitFor on a slot that a listener or receiver fills. RemoteTrackTask reads a
 * stream's statistics page from a loopback server, and FileTrackTask reads tags that Robolectric's
 * metadata shadow holds for a path. SetRingtoneService gets its extras under the `P` prefix and
 * answers with broadcasts that a registered receiver records in order. The server is stopped after
 * each test, whichever test set it.
 */
package com.mivorio.dev128364.app179977;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
	/**
	 * Prefix for the service's extra names and broadcast actions.
	 */
	static final String P = "com.mivorio.dev128364.app179977.SetRingtoneService.";

	HttpServer server;
	/**
	 * These one-element arrays let the anonymous listeners store results that the test thread then
	 * reads.
	 */
	final StreamInfo[] stream = new StreamInfo[1];
	final TrackInfo[] track = new TrackInfo[1];
	final boolean[] loaded = new boolean[1];

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	StreamInfo streamInfo(String uri) throws Exception {
		// The slot is cleared first, because the wait below ends on any non-null value, including
		// one left by an earlier call.
		stream[0] = null;
		new RemoteTrackTask(new StreamInfoListener() {
			@Override
			public void onStreamInfo(StreamInfo info) {
				stream[0] = info;
			}
		}).execute(uri);
		Host.waitFor(() -> stream[0] != null);
		return stream[0];
	}

	@Test
	public void streamStatisticsReachListener() throws Exception {
		server = Host.serve("/7.html", "text/html",
				"<html><body>12,1,30,100,9,128,Artist - Song, live</body></html>".getBytes("ISO-8859-1"));
		// The page is served at /7.html while the task gets the stream URL, and the statistics
		// still reach the listener.
		StreamInfo info = streamInfo(Host.url(server, "/;stream.mp3"));
		assertArrayEquals(new int[] { 12, 1, 30, 100, 9, 128 }, new int[] { info.getCurrentListeners(),
				info.getStatus(), info.getPeakListeners(), info.getMaxListeners(), info.getUniqueListeners(),
				info.getBitrate() });
		assertEquals("Artist - Song, live", info.getCurrentSong());

		// a page without the statistics line, and no server at all
		server.stop(0);
		server = Host.serve("/7.html", "text/html", "<html><body>Not found</body></html>".getBytes("UTF-8"));
		// A page without the statistics line yields the shared empty instance, checked by
		// identity.
		assertSame(StreamInfo.empty(), streamInfo(Host.url(server, "/stream")));
		String gone = Host.url(server, "/stream");
		server.stop(0);
		server = null;
		// With no server at all, the result is the same empty instance rather than an error.
		assertSame(StreamInfo.empty(), streamInfo(gone));
	}

	@Test
	public void fileTagsReachCallback() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
		// The file is never written. The tags exist only in the shadow, keyed by the absolute
		// path.
		DataSource source = DataSource.toDataSource(file.getAbsolutePath());
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "First");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		new FileTrackTask(new LoadCallback() {
			@Override
			public void onLoaded(TrackInfo info) {
				track[0] = info;
				loaded[0] = true;
			}
		}).execute("file://" + file.getAbsolutePath());
		Host.waitFor(() -> loaded[0]);
		assertEquals("The Band", track[0].getArtist());
		assertEquals("First", track[0].getAlbum());
		assertEquals("1999", track[0].getYear());

		// without a year tag, the year of the date tag
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("/dated.mp3"),
				MediaMetadataRetriever.METADATA_KEY_DATE, "19650101T000000.000Z");
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource("/dated.mp3");
		assertEquals("1965", FileTrackTask.readTags(retriever).getYear());
	}

	@Test
	public void ringtoneIsSetFromFile() throws Exception {
		// Storage is marked as mounted before the service runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		final List<String> results = new ArrayList<String>();
		IntentFilter filter = new IntentFilter(P + "RINGTONE_SET");
		filter.addAction(P + "ERROR");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Records each broadcast action in arrival order, so the first and second runs can be told
		// apart.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getAction());
			}
		}, filter);

		File file = new File(app.getCacheDir(), "bell.mp3");
		byte[] bytes = { 'I', 'D', '3', 4, 0, 0, 1, 2, 3 };
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		setRingtone(new AudioItem("file://" + file.getAbsolutePath(), "Bell", "", TrackType.FILE, "", "", "", 1));
		Host.waitFor(() -> results.size() == 1);
		assertEquals(P + "RINGTONE_SET", results.get(0));
		Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		// The buffer is one byte longer than the source, so a read that returns exactly the source
		// length shows that the stored copy is no longer.
		byte[] copy = new byte[bytes.length + 1];
		try (InputStream in = app.getContentResolver().openInputStream(sound)) {
			assertEquals(bytes.length, in.read(copy));
		}
		assertArrayEquals(bytes, Arrays.copyOf(copy, bytes.length));

		// A file that does not exist must produce ERROR and leave the default ringtone URI
		// unchanged.
		setRingtone(new AudioItem("file:///no/such/file.mp3", "None", "", TrackType.FILE, "", "", "", 1));
		Host.waitFor(() -> results.size() == 2);
		assertEquals(P + "ERROR", results.get(1));
		assertEquals(sound, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}

	static void setRingtone(AudioItem item) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, SetRingtoneService.class);
		intent.putExtra(P + "AUDIO_ITEM", item);
		// The audio folder is passed as an empty string.
		intent.putExtra(P + "AUDIO_FOLDER", "");
		intent.putExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		app.startService(intent);
		// Starting the service only queues it, and runStartedServices is what runs it.
		Host.runStartedServices();
	}
}
