/*
 * Robolectric tests drive AudioCacheService against a local HTTP server. Each test binds the
 * service, loads the podcast section's cache file, then downloads, cancels, deletes or reloads
 * entries, and checks statuses, files on disk and broadcasts. The work advances through
 * started-service intents, so the helpers run started services on Host and poll until the expected
 * state appears. External storage is set to mounted before each test; only the last test unmounts
 * it to check that download and delete refuse.
 */
package com.mivorio.dev128364.app179977;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The audio download cache as the radio and podcast sections drive it: bound, then by calls and intents. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * Prefix shared by the service's actions, broadcast actions and extra names.
	 */
	static final String P = "com.mivorio.dev128364.app179977.";
	/**
	 * 20000 bytes, filled in setUp with i*7 cut to a byte, so a byte-for-byte compare catches
	 * dropped or reordered bytes.
	 */
	static final byte[] AUDIO = new byte[20000];

	Application app;
	AudioCacheService service;
	HttpServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < AUDIO.length; i++)
			AUDIO[i] = (byte) (i * 7);
		// Without mounted storage the service refuses downloads, as the last test shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		service = bind("Podcast2452_cache.dat");
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop(0);
	}

	/** Binds AudioCacheService as the sections do and loads the section's cache map. */
	AudioCacheService bind(String cacheFile) throws Exception {
		// A one-element array lets the anonymous connection hand the bound service back out.
		final AudioCacheService[] bound = new AudioCacheService[1];
		app.bindService(new Intent(P + "AudioCache.action.START", null, app, AudioCacheService.class),
				new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder binder) {
						bound[0] = (AudioCacheService) ((LocalBinder) binder).getService();
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
					}
				}, Context.BIND_AUTO_CREATE);
		// bound[0] is checked only after Host.idle, since the connection callback is what fills
		// it.
		Host.idle();
		assertNotNull(bound[0]);
		load(bound[0], cacheFile);
		return bound[0];
	}

	void load(final AudioCacheService s, final String cacheFile) throws Exception {
		// Loading ends through a started-service step, so each poll runs started services until
		// loadedFileName names this file.
		s.requestCacheFile(cacheFile);
		Host.waitFor(() -> {
			Host.runStartedServices();
			return cacheFile.equals(s.loadedFileName);
		});
	}

	/** The last broadcast sent with this action, or null. */
	Intent lastBroadcast(String action) {
		// found is overwritten on every match, so the latest broadcast with the action wins.
		Intent found = null;
		for (Intent in : shadowOf(app).getBroadcastIntents())
			if (action.equals(in.getAction()))
				found = in;
		return found;
	}

	/**
	 * True if any STATUS_CHANGE broadcast carried this URI and state name; the order is not
	 * checked.
	 */
	boolean statusBroadcast(String uri, CacheItemState state) {
		for (Intent in : shadowOf(app).getBroadcastIntents())
			if ((P + "AudioCache.broadcast.STATUS_CHANGE").equals(in.getAction())
					&& uri.equals(in.getStringExtra(P + "extra.FILE"))
					&& state.name().equals(in.getStringExtra(P + "extra.STATUS")))
				return true;
		return false;
	}

	/**
	 * Each poll first runs started services, so queued download work can move the status along.
	 */
	void waitForStatus(final String uri, final CacheItemState state) throws Exception {
		Host.waitFor(() -> {
			Host.runStartedServices();
			return service.getStatus(uri) == state;
		});
	}

	String download(String path) throws Exception {
		// The field is replaced here, so tearDown stops only the most recent server.
		server = Host.serve(path, "audio/mpeg", AUDIO);
		String uri = Host.url(server, path);
		assertTrue(service.download(uri, false, false));
		waitForStatus(uri, CacheItemState.DOWNLOADED);
		return uri;
	}

	@Test
	public void downloadWritesTheFileAndEndsDownloaded() throws Exception {
		String uri = download("/episodes/show-1.mp3");

		String path = service.getFilePath(uri);
		assertTrue(path.startsWith(service.getCachePath()));
		assertTrue(path.endsWith("show-1.mp3"));
		assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
		assertTrue(service.isDownloaded(uri));
		// One download must broadcast QUEUED, DOWNLOADING and DOWNLOADED for its URI.
		assertTrue(statusBroadcast(uri, CacheItemState.QUEUED));
		assertTrue(statusBroadcast(uri, CacheItemState.DOWNLOADING));
		assertTrue(statusBroadcast(uri, CacheItemState.DOWNLOADED));
		Intent done = lastBroadcast(P + "AudioCache.broadcast.DOWNLOADED");
		assertEquals(uri, done.getStringExtra(P + "extra.FROM_URI"));
		assertEquals(path, done.getStringExtra(P + "extra.TO_PATH"));
	}

	@Test
	public void secondDownloadOfTheSameUrlIsAlreadyInCache() throws Exception {
		String uri = download("/episodes/show-2.mp3");
		shadowOf(app).clearStartedServices();

		// The third argument comes back as the AUTOPLAY extra of the ALREADY_IN_CACHE broadcast.
		assertTrue(service.download(uri, false, true));

		// The repeat starts no service: the cached file is reported, and the status becomes READY
		// rather than DOWNLOADED.
		assertNull(shadowOf(app).getNextStartedService());
		Intent in = lastBroadcast(P + "AudioCache.broadcast.ALREADY_IN_CACHE");
		assertEquals(uri, in.getStringExtra(P + "extra.FROM_URI"));
		assertEquals(service.getFilePath(uri), in.getStringExtra(P + "extra.TO_PATH"));
		assertTrue(in.getBooleanExtra(P + "extra.AUTOPLAY", false));
		assertEquals(CacheItemState.READY, service.getStatus(uri));
	}

	@Test
	public void twoUrlsWithTheSameFileNameGetTwoFiles() throws Exception {
		String first = download("/a/episode.mp3");
		// Stopped by hand because the next download replaces the field that tearDown stops.
		server.stop(0);
		String second = download("/b/episode.mp3");

		// The same file name under two paths must map to two distinct files, both kept.
		assertFalse(service.getFilePath(first).equals(service.getFilePath(second)));
		assertTrue(new File(service.getFilePath(first)).exists());
		assertTrue(new File(service.getFilePath(second)).exists());
	}

	@Test
	public void cancelStopsADownload() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler declares 40000 bytes but sends 20000, then waits up to 10 s on the latch.
		// The download therefore stays in DOWNLOADING while it is cancelled.
		server.createContext("/slow.mp3", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, AUDIO.length * 2);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(AUDIO);
				out.flush();
				release.await(10, TimeUnit.SECONDS);
				out.write(AUDIO);
			} catch (Exception e) {
				// the client went away
			}
		});
		server.start();
		String uri = Host.url(server, "/slow.mp3");
		assertTrue(service.download(uri, false, false));
		waitForStatus(uri, CacheItemState.DOWNLOADING);
		String path = service.getFilePath(uri);

		// Cancel is issued while the server still holds the response open.
		service.cancelDownload(uri);
		Host.runStartedServices();
		// Releasing the latch lets the handler finish its second write or fail it, since the
		// client has gone.
		release.countDown();

		waitForStatus(uri, CacheItemState.CANCELLED);
		assertFalse(new File(path).exists());
		assertFalse(service.isDownloaded(uri));
	}

	@Test
	public void refusedContentEndsInError() throws Exception {
		// One URL answers with an HTML content type, and the other is not the served path. Both
		// downloads must end in ERROR and leave no file.
		server = Host.serve("/page.mp3", "text/html; charset=utf-8", "<html></html>".getBytes("UTF-8"));
		String page = Host.url(server, "/page.mp3");
		String missing = Host.url(server, "/missing.mp3");
		assertTrue(service.download(page, false, false));
		assertTrue(service.download(missing, false, false));

		waitForStatus(page, CacheItemState.ERROR);
		waitForStatus(missing, CacheItemState.ERROR);
		assertFalse(new File(service.getFilePath(page)).exists());
		assertFalse(new File(service.getFilePath(missing)).exists());
		assertFalse(service.isDownloaded(page));
	}

	@Test
	public void deleteRemovesTheFileAndTheTrackIsReadyAgain() throws Exception {
		final String uri = download("/episodes/show-3.mp3");
		String path = service.getFilePath(uri);

		// Deletion is sent as the sections send it: a DELETE intent carrying the URI.
		Intent delete = new Intent(P + "AudioCache.action.DELETE", null, app, AudioCacheService.class);
		delete.putExtra(P + "extra.FROM_URI", uri);
		app.startService(delete);
		Host.runStartedServices();
		Host.waitFor(() -> !service.isDownloaded(uri));

		assertFalse(new File(path).exists());
		assertEquals(CacheItemState.READY, service.getStatus(uri));
		assertEquals(path, lastBroadcast(P + "AudioCache.broadcast.DELETED").getStringExtra(P + "extra.TO_PATH"));
		// Once the file is gone, a direct delete of the same URI returns false.
		assertFalse(service.deleteFile(uri));
	}

	@Test
	public void mapIsSavedPerSectionAndLoadsBack() throws Exception {
		String uri = download("/episodes/show-4.mp3");
		// The downloaded entry gets progress 61000 and PAUSED; the other URI gets progress only
		// and loads back with status NONE.
		service.setProgressStatus(uri, 61000, CacheItemState.PAUSED);
		service.setProgress("http://127.0.0.1/other.mp3", 5000);

		// Switching to another section's file saves the current map to its own file and starts
		// from that section's entries, so the podcast URI is absent.
		load(service, "Radio6779_cache.dat");
		assertTrue(app.getFileStreamPath("Podcast2452_cache.dat").exists());
		assertFalse(service.contains(uri));
		assertEquals(-1, service.getProgress(uri));

		// Reloading the first section restores progress, status, the download flag and the file
		// path.
		load(service, "Podcast2452_cache.dat");
		assertEquals(61000, service.getProgress(uri));
		assertEquals(CacheItemState.PAUSED, service.getStatus(uri));
		assertTrue(service.isDownloaded(uri));
		assertTrue(new File(service.getFilePath(uri)).exists());
		assertEquals(5000, service.getProgress("http://127.0.0.1/other.mp3"));
		assertEquals(CacheItemState.NONE, service.getStatus("http://127.0.0.1/other.mp3"));

		// Status changes made after a reload still broadcast STATUS_CHANGE.
		service.setStatus(uri, CacheItemState.PLAYING);
		assertTrue(statusBroadcast(uri, CacheItemState.PLAYING));

		// on a device the map travels to the saver and back from the loader as a Parcel
		Parcel parcel = Parcel.obtain();
		((AudioCacheMap) service.cache).writeToParcel(parcel, 0);
		// The parcel is rewound first; otherwise createFromParcel would start reading at the end
		// of the data.
		parcel.setDataPosition(0);
		AudioCacheMap copy = AudioCacheMap.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals(61000, copy.getProgress(uri));
		assertEquals(CacheItemState.PLAYING, copy.getStatus(uri));
		assertEquals(service.getFilePath(uri), copy.getFilePath(uri));
		assertTrue(copy.isDownloaded(uri));
	}

	@Test
	public void withStorageNotMountedDownloadAndDeleteRefuse() throws Exception {
		String uri = download("/episodes/show-5.mp3");
		shadowOf(app).clearStartedServices();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);

		// With storage removed, both a cached URI and a new one are refused, and no service is
		// started.
		assertFalse(service.download(uri, true, false));
		assertFalse(service.download("http://127.0.0.1/new.mp3", false, false));
		assertFalse(service.deleteFile(uri));

		assertNull(shadowOf(app).getNextStartedService());
		// The refused delete leaves the file and its DOWNLOADED status untouched, and the new URI
		// never enters the map.
		assertTrue(new File(service.getFilePath(uri)).exists());
		assertEquals(CacheItemState.DOWNLOADED, service.getStatus(uri));
		assertFalse(service.contains("http://127.0.0.1/new.mp3"));
	}
}
