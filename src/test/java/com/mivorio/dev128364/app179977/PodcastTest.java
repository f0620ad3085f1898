/*
 * Drives the three podcast list sections and their episode screens as Robolectric activities,
 * against a local HttpServer created fresh for each test. Setting the JVM HTTP proxy properties
 * sends every feed host to that server, which answers /podcast245... paths with an RSS feed built
 * by feed() and .mp3 paths with a fixed byte array. The volatile fields episodes, audioMissing and
 * pubDate are read on the server thread, so a test can change the next response mid-run. Started
 * services and bound services are run through settle(), and time advances through play(). The
 * tests cover saving and reloading the list, playback and pause, download and delete, share text,
 * refresh, and the play-mode preference.
 */
package com.mivorio.dev128364.app179977;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The podcast sections as the dashboard opens them. Their feeds (http://podcast.mivorio.com/...) are answered by a
 * server on 127.0.0.1 that the JVM's proxy setting points at; the episodes are served by it directly.
 */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest {
	/**
	 * Body for every served episode; the download test compares the saved file's length with these
	 * 24000 bytes.
	 */
	static final byte[] AUDIO = new byte[24000];

	HttpServer server;
	String base;
	/**
	 * Number of items in the next feed response; tests raise it to tell a fresh fetch from a saved
	 * list.
	 */
	volatile int episodes = 2;
	/**
	 * When true, every .mp3 request gets a 404, so downloads fail.
	 */
	volatile boolean audioMissing;
	volatile String pubDate; // when set, every episode's date as the feed gives it

	@Before
	public void setUp() throws Exception {
		// Marks external storage as mounted so the episode download path is available to the cache
		// service under Robolectric.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Feed paths get the feed; .mp3 paths get the audio unless audioMissing is set;
			// anything else gets a null body and so a 404.
			byte[] body = path.startsWith("/podcast245") ? feed().getBytes("UTF-8") : path.endsWith(".mp3") && !audioMissing ? AUDIO : null;
			exchange.getResponseHeaders().add("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : "application/rss+xml");
			// A length of -1 tells HttpServer there is no body, which matches the 404 case.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null)
					out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// Proxy settings make HTTP requests to remote feed hosts arrive at this server with the
		// full URL, whose path still selects the response. Episode URLs already point at the
		// server directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		// Registers a 60-second media length with no preparation delay for ep1–ep3, so
		// ShadowMediaPlayer can prepare and play those URLs.
		for (int i = 1; i <= 3; i++)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/ep" + i + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		// Clearing the proxy properties keeps later tests in the same JVM from being routed to a
		// stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/**
	 * Builds the feed on each request from the current fields: episode i is titled "Episode i",
	 * lasts 1:00 and encloses /epi.mp3 on the server. Its date comes from pubDate when set,
	 * otherwise from a fixed pattern per i.
	 */
	String feed() {
		StringBuilder items = new StringBuilder();
		for (int i = 1; i <= episodes; i++)
			items.append("<item><title>Episode " + i + "</title><description>About " + i + "</description>"
					+ "<pubDate>" + (pubDate != null ? pubDate : "Mon, 0" + i + " Jan 2024 10:00:00 +0000")
					+ "</pubDate><itunes:duration>1:00</itunes:duration>"
					+ "<enclosure url=\"" + base + "/ep" + i + ".mp3\" type=\"audio/mpeg\"/></item>");
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/"
				+ "podcast-1.0.dtd\"><channel><title>Show</title>" + items + "</channel></rss>";
	}

	/** Does Android's part (started services, broadcasts) until the condition holds. */
	static void settle(Callable<Boolean> condition) throws Exception {
		// Started services are run again on each poll, because the conditions wait on work that a
		// service command triggers.
		Host.waitFor(() -> {
			Host.runStartedServices();
			return condition.call();
		});
	}

	static void play(long ms) {
		// Advances the main looper's clock by ms and runs what falls due, which drives playback
		// progress and UI timers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static <T extends ListActivity> T openList(Class<T> section, int rows) throws Exception {
		final T list = Robolectric.buildActivity(section).setup().get();
		// Waits for an exact row count, so a list that loads more or fewer rows makes the wait
		// fail instead of passing early.
		settle(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == rows);
		return list;
	}

	static String row(ListActivity list, int position, int id) {
		// Builds a new row view on each call rather than reading a visible child, so it reflects
		// the adapter's current data.
		return ((TextView) list.getListAdapter().getView(position, null, list.getListView()).findViewById(id)).getText()
				.toString();
	}

	/** Taps a row and opens the screen the tap starts. */
	@SuppressWarnings("unchecked")
	static <T extends Podcast2454_Episode> T tap(ListActivity list, int position) throws Exception {
		// The episode screen's class is taken from the started intent rather than fixed, so each
		// section can open its own Podcast2454_Episode subclass.
		shadowOf(list.getListView()).performItemClick(position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(position, intent.getIntExtra("TRACK_INDEX", -1));
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T episode = Robolectric.buildActivity(cls, intent).setup().get();
		// The screen is only usable once both bound services have connected and set their fields.
		settle(() -> episode.audioService != null && episode.cacheService != null);
		return episode;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int playImage(Activity a) {
		return shadowOf(((ImageButton) a.findViewById(R.id.play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachSectionListsItsFeedSavesItAndLoadsItOnTheNextStart() throws Exception {
		// The same checks run for each section; its saved list is a file named after the section
		// class.
		for (Class<? extends ListActivity> section : new Class[] { Podcast2452.class, Podcast2453.class, Podcast2454.class }) {
			episodes = 2;
			ListActivity list = openList(section, 2);
			assertEquals("Episode 1", row(list, 0, R.id.title));
			assertEquals("Episode 2", row(list, 1, R.id.title));
			final File saved = RuntimeEnvironment.getApplication().getFileStreamPath(section.getSimpleName() + "_playlist.json");
			// The first start fetches the feed, and the second start must not happen before the
			// list is written, or it would fetch again.
			settle(() -> saved.exists());

			// the saved list is loaded, not the feed
			episodes = 3;
			ListActivity again = openList(section, 2);
			assertEquals("Episode 2", row(again, 1, R.id.title));
			RadioTest.tapIndicators(again, "playlist");
		}
	}

	@Test
	public void episodePlaysAndPausesThroughTheServiceAndTheListFindsIt() throws Exception {
		ListActivity list = openList(Podcast2454.class, 2);
		final Podcast2454_Episode episode = tap(list, 1);
		assertEquals("Episode 2", text(episode, R.id.title));
		assertEquals("About 2", text(episode, R.id.description));
		assertTrue(text(episode, R.id.date).contains("2024"));
		// Before Play is pressed, the button shows the play icon.
		assertEquals(android.R.drawable.ic_media_play, playImage(episode));

		episode.findViewById(R.id.play).performClick();
		settle(() -> episode.audioService.isPlaying());
		assertEquals(1, episode.audioService.getCurrentIndex());
		assertEquals(android.R.drawable.ic_media_pause, playImage(episode));
		// After 3000 ms of looper time the seek bar must have reached at least 2000 ms, which
		// leaves room for preparation and update intervals.
		play(3000);
		assertTrue(episode.seekBar.getProgress() >= 2000);
		assertEquals(TimeFormatter.formatMillis(episode.seekBar.getProgress()), text(episode, R.id.time_current));

		episode.findViewById(R.id.play).performClick();
		settle(() -> episode.audioService.isPaused());
		// The position is recorded at pause and must stay the same through 2000 ms of clock time.
		int at = episode.audioService.getPosition();
		assertTrue(at >= 3000);
		play(2000);
		assertEquals(at, episode.audioService.getPosition());
		assertEquals(TimeFormatter.formatMillis(at), text(episode, R.id.time_current));
		assertEquals("Paused", text(episode, R.id.status));
		assertEquals(android.R.drawable.ic_media_play, playImage(episode));
		// The current-time view is expected to blink while paused, so its visibility flips within
		// 500 ms.
		int shown = episode.findViewById(R.id.time_current).getVisibility();
		play(500);
		assertNotEquals(shown, episode.findViewById(R.id.time_current).getVisibility());

		// Play resumes where it paused
		episode.findViewById(R.id.play).performClick();
		settle(() -> episode.audioService.isPlaying());
		// Resuming must continue from the paused position rather than restart: it must be within
		// one second after it.
		assertTrue(episode.audioService.getPosition() >= at && episode.audioService.getPosition() < at + 1000);

		// The list's menu item opens the episode screen for the track the service is playing,
		// index 1 here.
		assertTrue(shadowOf(list).clickMenuItem(R.id.goto_current_track));
		Intent current = shadowOf(list).getNextStartedActivity();
		assertEquals(Podcast2454_Episode.class.getName(), current.getComponent().getClassName());
		assertEquals(1, current.getIntExtra("TRACK_INDEX", -1));
	}

	@Test
	public void episodeDownloadsAndDeletesItsFile() throws Exception {
		final ListActivity list = openList(Podcast2453.class, 2);
		final Podcast2453_Episode episode = tap(list, 0);
		final String uri = base + "/ep1.mp3";
		assertEquals(episode.getString(R.string.audio_context_menu_download), text(episode, R.id.download));

		// a failed download leaves the episode to be downloaded again
		audioMissing = true;
		episode.findViewById(R.id.download).performClick();
		settle(() -> "Error".equals(text(episode, R.id.status)));
		assertFalse(episode.cacheService.isDownloaded(uri));
		assertEquals(episode.getString(R.string.audio_context_menu_download), text(episode, R.id.download));

		audioMissing = false;
		episode.findViewById(R.id.download).performClick();
		// Waits for both the cache service and the screen's status text; either one alone can
		// arrive first.
		settle(() -> episode.cacheService.isDownloaded(uri) && "Downloaded".equals(text(episode, R.id.status)));
		File file = new File(episode.cacheService.getFilePath(uri));
		// The stored file must hold exactly the served bytes.
		assertEquals(AUDIO.length, file.length());
		assertEquals(episode.getString(R.string.audio_context_menu_delete), text(episode, R.id.download));
		// The list row shares the cache state and must show the download too.
		settle(() -> row(list, 0, R.id.status).contains("Downloaded"));

		// Once the episode is downloaded, the same button deletes it, then shows a toast and
		// offers Download again.
		episode.findViewById(R.id.download).performClick();
		settle(() -> !episode.cacheService.isDownloaded(uri) && "Deleted".equals(text(episode, R.id.status)));
		assertFalse(file.exists());
		assertEquals(episode.getString(R.string.downloaded_file_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(episode.getString(R.string.audio_context_menu_download), text(episode, R.id.download));
	}

	@Test
	public void aFailedDownloadFromTheListShowsItsMessage() throws Exception {
		audioMissing = true;
		final Podcast2452 list = openList(Podcast2452.class, 2);
		// The context menu's download action needs the list's bound cache service, so the test
		// waits for it first.
		settle(() -> list.audioCacheService != null);
		RadioTest.contextMenu(list.getListView(), 0, list.getString(R.string.audio_context_menu_download));
		// The toast is expected to carry the HTTP status line of the failed request.
		settle(() -> "HTTP 404 Not Found".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void sharingAnEpisodeWhoseDateIsNotReadLeavesTheDateOut() throws Exception {
		// A date in a form other than the feed's RFC 822 one; the expected share text has no date
		// part.
		pubDate = "January 5, 2024";
		Podcast2452 list = openList(Podcast2452.class, 2);
		RadioTest.contextMenu(list.getListView(), 0, list.getString(R.string.audio_context_menu_share));
		assertEquals("Listening to Episode 1 (Show) " + base + "/ep1.mp3",
				shadowOf(list).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void refreshExpandsTheFeedAgainAndKeepsThePlayingState() throws Exception {
		final Podcast2452 list = openList(Podcast2452.class, 2);
		final Podcast2452_Episode episode = tap(list, 0);
		episode.findViewById(R.id.play).performClick();
		settle(() -> episode.audioService.isPlaying());

		// The next feed has three episodes, so the refresh must fetch again rather than reuse the
		// saved list.
		episodes = 3;
		assertTrue(shadowOf(list).clickMenuItem(R.id.refresh));
		settle(() -> list.getListAdapter().getCount() == 3);
		assertEquals("Episode 3", row(list, 2, R.id.title));
		// The refreshed list keeps the Playing state of the episode that was started, and the
		// service keeps playing.
		assertEquals(PlayerState.Playing, list.playlist.getState());
		assertTrue(episode.audioService.isPlaying());

		// The old playlist object is kept so the test can wait until a second refresh of the
		// unchanged feed has replaced it.
		final Playlist before = list.playlist;
		assertTrue(shadowOf(list).clickMenuItem(R.id.refresh)); // the same feed again
		settle(() -> list.playlist != before);
		// After that refresh the current index is 0, the tapped and playing episode.
		assertEquals(0, list.playlist.getCurrentIndex());
	}

	@Test
	public void preferencesShowAndStoreTheDefaultPlayMode() throws Exception {
		PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		// With nothing stored, the default play mode is STREAM and the summary shows it.
		assertEquals(PlayerType.STREAM, PodcastPreferences.getDefaultPlayMode(prefs));
		ListPreference mode = (ListPreference) prefs.findPreference("DEFAULT_PLAY_MODE");
		assertEquals("Stream", mode.getSummary().toString());

		// Setting the value both updates the summary and is what getDefaultPlayMode then returns.
		mode.setValue(PlayerType.DOWNLOAD.name());
		assertEquals("Download", mode.getSummary().toString());
		assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getDefaultPlayMode(prefs));
	}
}
