/*
 * Exercises the six PlaylistManager services through their EXPAND, SAVE, LOAD and CANCEL intents
 * and reads the outcome from their broadcasts, as the screens do. Each manager keeps its playlist
 * behind static accessors, which the tests use to hand in a template and to read the result. The
 * R79 to P54 subclasses override getResources so that resource ids 1 to 4 return the static
 * arrays, whose feed URL points at a local HttpServer. A receiver per section queues the
 * broadcasts, and next() takes them in order, waiting because an expansion finishes after the
 * start call has returned. The second test covers a missing, stale or corrupt file, failed
 * expansions and a cancelled download.
 */
package com.mivorio.dev128364.app179977;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The managers driven by LOAD / EXPAND / SAVE / CANCEL intents, read through their broadcasts as the screens do. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Actions and broadcasts are named under PKG plus the section, while extras share EXTRA across
	 * all sections.
	 */
	static final String PKG = "com.mivorio.dev128364.app179977.";
	static final String EXTRA = PKG + "PlaylistManager.extra.";

	/** The section arrays the EXPAND intent names by id (1..4): their feed URL is the local server's. */
	static String[][] arrays;

	/**
	 * Shares the base assets, metrics and configuration. Ids 1 to 4 map to arrays[0..3], the
	 * files, titles, descriptions and track types that intent() names, and every other id goes to
	 * the real resources. For example, id 4 gives arrays[3], such as {"PLAYLIST", "ASSET"}.
	 */
	static Resources withArrays(final Resources base) {
		return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				return id >= 1 && id <= 4 ? arrays[id - 1] : super.getStringArray(id);
			}
		};
	}

	/**
	 * Public static so Robolectric can construct it through a no-argument constructor. The same
	 * holds for the five subclasses below.
	 */
	public static class R79 extends Radio6779_PlaylistManager {
		@Override
		public Resources getResources() {
			return withArrays(super.getResources());
		}
	}

	public static class R80 extends Radio6780_PlaylistManager {
		@Override
		public Resources getResources() {
			return withArrays(super.getResources());
		}
	}

	public static class R81 extends Radio6781_PlaylistManager {
		@Override
		public Resources getResources() {
			return withArrays(super.getResources());
		}
	}

	public static class P52 extends Podcast2452_PlaylistManager {
		@Override
		public Resources getResources() {
			return withArrays(super.getResources());
		}
	}

	public static class P53 extends Podcast2453_PlaylistManager {
		@Override
		public Resources getResources() {
			return withArrays(super.getResources());
		}
	}

	public static class P54 extends Podcast2454_PlaylistManager {
		@Override
		public Resources getResources() {
			return withArrays(super.getResources());
		}
	}

	final Application app = RuntimeEnvironment.getApplication();
	final List<Intent> received = new ArrayList<Intent>();

	private void listen(String section) {
		IntentFilter filter = new IntentFilter();
		for (String b : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR" })
			filter.addAction(PKG + section + ".PlaylistManager.broadcast." + b);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	/** Waits for the next broadcast and checks its name (and STATUS extra, when given after a space). */
	private Intent next(String expected) throws Exception {
		// Polls while the main looper idles, then takes the oldest broadcast first.
		Host.waitFor(() -> !received.isEmpty());
		Intent intent = received.remove(0);
		// Keeps the text after the last dot, for example PLAYLIST_NOT_LOADED. When the expected
		// text has a space, the STATUS extra is appended, as in "PLAYLIST_NOT_LOADED NOT_FOUND".
		String action = intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
		assertEquals(expected, expected.contains(" ") ? action + " " + intent.getStringExtra(EXTRA + "STATUS") : action);
		return intent;
	}

	private static Intent intent(String section, String action, String filename) {
		Intent intent = new Intent(PKG + section + ".PlaylistManager.action." + action);
		intent.putExtra(EXTRA + "FILENAME", filename);
		if (action.equals("EXPAND")) {
			// Ids 1 to 4 match withArrays. SAVE_AFTER_EXPANDING makes a PLAYLIST_SAVED follow
			// PLAYLIST_EXPANDED.
			intent.putExtra(EXTRA + "FILES_RES_ID", 1).putExtra(EXTRA + "TITLES_RES_ID", 2)
					.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3).putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4)
					.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		}
		return intent;
	}

	private static <T extends Service> ServiceController<T> run(Class<T> cls, Intent intent) {
		// Each call builds a new service instance, which is why a playlist is read back through
		// the static accessors.
		return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
	}

	/** The screen's template playlist (as in expandPlaylist), handed to the manager before EXPAND. */
	private Playlist template(String section) {
		return new PlaylistExpander(app).setPath(section + "/folder").setOrigin(PlaylistOrigin.MANUAL)
				.setPlayOrder(PlayOrder.SEQUENTIAL).setRepeatMode(RepeatMode.ALL_TRACKS).setOwner(PKG + section + "_Episode")
				.build();
	}

	private void cycle(String section, Class<? extends Service> cls, Supplier<Playlist> get, Consumer<Playlist> set)
			throws Exception {
		listen(section);
		String file = section + "_playlist.json";
		Playlist template = template(section);
		// The manager expands the playlist set here, and PLAYLIST_EXPANDED carries that playlist's
		// id.
		set.accept(template);
		run(cls, intent(section, "EXPAND", file));
		assertEquals(template.getId(), next("PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals(file, next("PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
		Playlist expanded = get.get();
		assertEquals(3, expanded.size());
		// The expanded playlist keeps the template's folder, owner, origin and repeat mode, as the
		// next assertion spells out.
		assertTrue(expanded.matches(template));
		assertEquals(section + "/folder|" + PKG + section + "_Episode|MANUAL|ALL_TRACKS", expanded.getFolder() + "|"
				+ expanded.getOwnerClass() + "|" + expanded.getOrigin() + "|" + expanded.getRepeatMode());

		// the screen changes track and order, saves, and later loads it back
		expanded.setCurrentIndex(1);
		expanded.setPlayOrder(PlayOrder.SHUFFLE);
		run(cls, intent(section, "SAVE", file));
		next("PLAYLIST_SAVED");
		// Cleared so that LOAD must rebuild the playlist from the file.
		set.accept(null);
		run(cls, intent(section, "LOAD", file));
		assertEquals(file, next("PLAYLIST_LOADED").getStringExtra(EXTRA + "FILENAME"));
		Playlist loaded = get.get();
		// The loaded playlist equals the saved one, and its current index of 1 survived.
		assertTrue(loaded.isEqualTo(expanded));
		assertEquals(1, loaded.getCurrentIndex());
		// Three manual steps give the same indexes on both copies, so the shuffle sequence is
		// restored too.
		for (int i = 0; i < 3; i++) {
			expanded.next(AdvanceMode.MANUAL);
			loaded.next(AdvanceMode.MANUAL);
			assertEquals(expanded.getCurrentIndex(), loaded.getCurrentIndex());
		}
	}

	@Test
	public void eachManagerExpandsSavesAndLoadsItsPlaylist() throws Exception {
		// One server serves all six cycles and is stopped in the finally block.
		HttpServer server = PlaylistTest.serve("/radio.pls", PlaylistTest.PLS);
		try {
			// Files, titles, descriptions and track types, read through ids 1 to 4. The PLAYLIST
			// entry expands the served file, and the ASSET entry stays a single item.
			arrays = new String[][] { { Host.url(server, "/radio.pls"), "intro.mp3" }, { "Radio", "Intro" },
					{ "", "" }, { "PLAYLIST", "ASSET" } };
			cycle("Radio6779", R79.class, Radio6779_PlaylistManager::getCurrentPlaylist, Radio6779_PlaylistManager::setCurrentPlaylist);
			cycle("Radio6780", R80.class, Radio6780_PlaylistManager::getLoadedPlaylist, Radio6780_PlaylistManager::setLoadedPlaylist);
			cycle("Radio6781", R81.class, Radio6781_PlaylistManager::getCurrentPlaylist, Radio6781_PlaylistManager::setCurrentPlaylist);
			cycle("Podcast2452", P52.class, Podcast2452_PlaylistManager::getCurrentPlaylist, Podcast2452_PlaylistManager::setCurrentPlaylist);
			cycle("Podcast2453", P53.class, Podcast2453_PlaylistManager::getPlaylist, Podcast2453_PlaylistManager::setPlaylist);
			cycle("Podcast2454", P54.class, Podcast2454_PlaylistManager::getCurrentPlaylist, Podcast2454_PlaylistManager::setCurrentPlaylist);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void missingStaleOrBrokenFilesAndFailedOrCancelledExpansionsAreReported() throws Exception {
		// requested signals that the handler was reached. release holds the response for up to 8
		// s, so CANCEL arrives mid-download. The finally block releases it so the handler does not
		// wait out its timeout.
		final CountDownLatch requested = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/slow", exchange -> {
			requested.countDown();
			try {
				release.await(8, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			byte[] body = PlaylistTest.PLS.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		// Each entry holds a path, a status code and a body.
		for (String[] answer : new String[][] { { "/cut", "200", "<rss><channel><item><title>Ep" },
				{ "/text", "200", "ep1.mp3" }, { "/moved", "301", "<html><body>Moved Permanently</body></html>" } })
			server.createContext(answer[0], exchange -> {
				byte[] body = answer[2].getBytes("UTF-8");
				exchange.getResponseHeaders().add("Location", "https://127.0.0.1:1/feed"); // read with a redirect only
				exchange.sendResponseHeaders(Integer.parseInt(answer[1]), body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			});
		server.start();
		String s = "Podcast2454", file = "Podcast2454_playlist.json";
		listen(s);
		try {
			run(P54.class, intent(s, "LOAD", file));
			// No file has been saved yet, so the status is NOT_FOUND.
			next("PLAYLIST_NOT_LOADED NOT_FOUND");

			Podcast2454_PlaylistManager.setCurrentPlaylist(template(s));
			run(P54.class, intent(s, "SAVE", file));
			next("PLAYLIST_SAVED");
			// Sleeps 20 ms so the saved file is older than the 5 ms MAX_AGE given below, which
			// yields STALE.
			Thread.sleep(20);
			run(P54.class, intent(s, "LOAD", file).putExtra(EXTRA + "MAX_AGE_MILLISECS", 5L));
			next("PLAYLIST_NOT_LOADED STALE");

			try (OutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE)) {
				// A truncated JSON document, so loading fails with ERROR_LOADING.
				out.write("{\"timestamp\":".getBytes("UTF-8"));
			}
			run(P54.class, intent(s, "LOAD", file));
			next("PLAYLIST_NOT_LOADED ERROR_LOADING");

			// No context is registered for this path, so the server answers with an error status.
			arrays = new String[][] { { Host.url(server, "/gone.m3u") }, { "Gone" }, { "" }, { "PLAYLIST" } };
			run(P54.class, intent(s, "EXPAND", file));
			// A freshly built template carries the same id as the one the manager holds.
			assertEquals(template(s).getId(), next("ERROR ERROR_EXPANDING").getStringExtra(EXTRA + "PLAYLIST_ID"));

			// a feed cut off inside an item, plain text for a podcast entry, or the page of a feed that moved to https
			// (a redirect that is not followed across protocols) is unreadable: nothing is saved
			for (String path : new String[] { "/cut", "/text", "/moved" }) {
				arrays = new String[][] { { Host.url(server, path) }, { "Feed" }, { "" }, { "PODCAST" } };
				run(P54.class, intent(s, "EXPAND", file));
				next("ERROR ERROR_EXPANDING");
			}
			// The file still holds the truncated content, so none of the failed expansions wrote
			// to it.
			assertEquals("{\"timestamp\":", new String(java.nio.file.Files.readAllBytes(app.getFileStreamPath(file).toPath()), "UTF-8"));

			// CANCEL while the feed is still downloading
			arrays[0][0] = Host.url(server, "/slow");
			ServiceController<P54> manager = run(P54.class, intent(s, "EXPAND", file));
			// run() has returned while the handler is blocked, so the expansion is still
			// downloading.
			assertTrue(requested.await(8, TimeUnit.SECONDS));
			// CANCEL goes to the same running instance, with start id 2.
			manager.withIntent(new Intent(PKG + s + ".PlaylistManager.action.CANCEL")).startCommand(0, 2);
			next("ERROR CANCELLED_EXPANDING");
			assertFalse(Podcast2454_PlaylistManager.isExpanding(app));
			// After the cancel, the current playlist is empty and no expansion is running.
			assertEquals(0, Podcast2454_PlaylistManager.getCurrentPlaylist().size());
		} finally {
			release.countDown();
			server.stop(0);
		}
	}
}
