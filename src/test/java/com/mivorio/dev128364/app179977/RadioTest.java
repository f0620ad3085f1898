/*
 * Drives the radio sections Radio6779, Radio6780 and Radio6781 as Robolectric activities: list
 * rows, play/pause/stop through the bound audioService, the blinking time view, the Track info
 * dialog and the Share intent from the context menu, the repeat and shuffle indicators and menu
 * items, and a .pls station list that is loaded and expanded through started services. Stream URLs
 * are registered with ShadowMediaPlayer by stream(). Tests that need HTTP call serveStations(),
 * which points the JVM proxy at a loopback server answering /7.html with statistics and .pls paths
 * with the current pls field. A CountDownLatch can hold back the statistics response, so a test
 * can cancel a request that is still running. tapIndicators and contextMenu are static so the
 * podcast tests reuse them.
 */
package com.mivorio.dev128364.app179977;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The radio sections: station list, playback through AudioService, track info and share from the context menu,
 * options menu preferences, and a .pls station list expanded by the playlist manager. The stations' remote hosts
 * (string arrays) are reached through an HTTP proxy setting pointing at a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	/**
	 * Created only by tests that call serveStations; tearDown stops it only when it exists.
	 */
	private HttpServer server;
	/**
	 * Body for any .pls request; volatile because the server thread reads it while the test
	 * changes it between refreshes.
	 */
	private volatile String pls;
	/**
	 * When set, each statistics request waits on it, so the track-info task stays running until
	 * the test releases it.
	 */
	private CountDownLatch statsGate;

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// Releasing the latch lets a request still blocked on it end before the server stops,
		// rather than waiting out its 10-second limit.
		if (statsGate != null)
			statsGate.countDown();
		if (server != null)
			server.stop(0);
	}

	/** A local server that answers every host (as the HTTP proxy) with the station files. */
	private void serveStations(String stats) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = "";
			// Statistics requests wait on the gate for up to 10 seconds, then get the stats text
			// wrapped in a minimal HTML page.
			if (path.endsWith("/7.html")) {
				try {
					if (statsGate != null)
						statsGate.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the handler thread can still see that it was
					// interrupted.
					Thread.currentThread().interrupt();
				}
				body = "<html><body>" + stats + "</body></html>";
			} else if (path.endsWith(".pls"))
				body = pls;
			// An empty body means no response is available; it is sent as a 404 with no body
			// (length -1).
			byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
			exchange.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		// Routes HTTP requests to the stations' remote hosts to this server; the path then selects
		// stats or .pls.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static void stream(String uri) {
		// Registers a one-hour stream with a 10 ms preparation delay; deliver() advances 100 ms,
		// enough for it to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(3600000, 10));
	}

	/** Runs the started services (a command reaches the bound AudioService), then lets the player prepare. */
	private static void deliver() throws Exception {
		// A tap or button sends a command through a started service; running it first and then
		// advancing the clock lets the player reach its new state.
		Host.runStartedServices();
		advance(100);
	}

	private static void advance(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int visibility(android.app.Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static void assertPlayShown(android.app.Activity activity, boolean playShown) {
		// Play and pause are alternatives: the one not in use is GONE, not just INVISIBLE.
		assertEquals(playShown ? View.VISIBLE : View.GONE, visibility(activity, R.id.play));
		assertEquals(playShown ? View.GONE : View.VISIBLE, visibility(activity, R.id.pause));
	}

	/** Long-presses a row and picks an item of the context menu dialog by its title. */
	static void contextMenu(ListView list, int row, String title) {
		// A long press is simulated on the child view at the row's index, so the row must be laid
		// out as a child of the list.
		assertTrue(list.showContextMenuForChild(list.getChildAt(row)));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Items are matched by their displayed text, so a changed menu title fails with the
			// AssertionError below instead of clicking a wrong item.
			if (title.equals(items.getItemAtPosition(i).toString())) {
				shadowOf(items).performItemClick(i);
				// Idles so the action the item starts (a task, dialog or intent) is under way
				// before the caller checks it.
				Host.idle();
				return;
			}
		}
		throw new AssertionError("no context item " + title);
	}

	@Test
	public void stationPlaysPausesAndStopsFromTheControls() throws Exception {
		stream("http://stream.mivorio.com:8000/radio6779");
		Radio6779 radio = Robolectric.buildActivity(Radio6779.class).setup().get();
		Host.idle();
		ListView list = radio.getListView();
		// The section shows two stations; row 0 is played and row 1's description is checked.
		assertEquals(2, list.getCount());
		assertEquals("Mivorio Radio", text(list.getChildAt(0), R.id.title));
		assertEquals("News and interviews", text(list.getChildAt(1), R.id.description));
		assertPlayShown(radio, true);

		shadowOf(list).performItemClick(0);
		deliver();
		assertEquals(PlayerState.Playing, radio.audioService.getState());
		assertEquals("Mivorio Radio", text(radio.getWindow().getDecorView(), R.id.track_title));
		assertPlayShown(radio, false);
		// Three seconds of looper time show as "0:03" in the current-time view.
		advance(3000);
		assertEquals("0:03", text(radio.getWindow().getDecorView(), R.id.time_current));

		// Paused: play shown again and the time blinks; back to playing it stays shown.
		radio.findViewById(R.id.pause).performClick();
		deliver();
		assertEquals(PlayerState.Paused, radio.audioService.getState());
		assertPlayShown(radio, true);
		// While paused, the time view is hidden within 500 ms, part of its blinking.
		advance(500);
		assertEquals(View.INVISIBLE, visibility(radio, R.id.time_current));
		radio.findViewById(R.id.play).performClick();
		deliver();
		assertEquals(PlayerState.Playing, radio.audioService.getState());
		assertPlayShown(radio, false);
		// After playing resumes, the time view must be visible again and stay so once any pending
		// blink has passed.
		advance(1500);
		assertEquals(View.VISIBLE, visibility(radio, R.id.time_current));

		// Stop leaves the service Stopped and shows Play again.
		radio.findViewById(R.id.stop).performClick();
		deliver();
		assertEquals(PlayerState.Stopped, radio.audioService.getState());
		assertPlayShown(radio, true);
	}

	@Test
	public void trackInfoShowsTheStreamStatisticsAndShareSendsTheStation() throws Exception {
		// By the expected text, the fields give listeners (12), peak (40), maximum (100), unique
		// listeners (9), bitrate (128) and the current song title.
		serveStations("12,1,40,100,9,128,Blue in Green");
		Radio6779 radio = Robolectric.buildActivity(Radio6779.class).setup().get();
		Host.idle();
		ListView list = radio.getListView();

		contextMenu(list, 0, "Track info");
		Host.waitFor(() -> radio.showingTrackInfo);
		Dialog info = ShadowDialog.getLatestDialog();
		View view = info.findViewById(R.id.scrollview);
		String nl = System.getProperty("line.separator");
		// The dialog title combines the station name and the song from the stats page, separated
		// by a blank line.
		assertEquals("Mivorio Radio" + nl + nl + "Blue in Green", text(view, R.id.title_text));
		assertEquals("The station is online." + nl + "Listeners: 12 (9 unique)" + nl + "Peak listeners: 40" + nl
				+ "Maximum listeners: 100" + nl + "Bitrate: 128 kbps", text(view, R.id.shoutcast_text));
		assertEquals("Music around the clock", text(view, R.id.description_text));
		// Stats with no artist keep the artist section hidden.
		assertEquals(View.GONE, view.findViewById(R.id.artist_heading).getVisibility());
		// The finished task clears its field, so no reference outlives the dialog.
		assertEquals(null, radio.infoTask);
		info.dismiss();

		contextMenu(list, 1, "Share");
		Intent share = shadowOf(radio).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Row 1's share text is the station title followed by its stream URL.
		assertEquals("Listening to Mivorio Talk http://stream.mivorio.com:8002/radio6779_talk",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aTrackInfoProgressRestoredWhileTheListLoadsEndsInTheBundledTracksTitle() throws Exception {
		Bundle state = new Bundle(); // saved while the progress showed for a bundled track
		// The saved track is an ASSET, so its title is known without any network request.
		state.putParcelable("GettingTrackInfo", new AudioItem("intro.mp3", "Intro", "", TrackType.ASSET, "", "", "", 0));
		// Marks the section's PlaylistManager as still LOADING, so the activity starts with no
		// playlist.
		RuntimeEnvironment.getApplication().getSharedPreferences(
				"com.mivorio.dev128364.app179977.Radio6779.PlaylistManager", 0).edit().putString("STATUS", "LOADING").commit();
		Radio6779 radio = Robolectric.buildActivity(Radio6779.class).setup(state).get();
		radio.showDialog(3); // Android restores the progress dialog that showed; Robolectric leaves it to the test
		Host.idle();
		assertEquals(null, radio.playlist);
		assertTrue(radio.showingTrackInfo);
		// Even with no playlist loaded, the restored request completes with the bundled track's
		// title.
		assertEquals("Intro", radio.trackInfoTitle);
	}

	@Test
	public void cancellingTheProgressDialogCancelsTheTrackInfoTask() throws Exception {
		statsGate = new CountDownLatch(1);
		serveStations("12,1,40,100,9,128,Blue in Green");
		Radio6779 radio = Robolectric.buildActivity(Radio6779.class).setup().get();
		Host.idle();

		contextMenu(radio.getListView(), 0, "Track info");
		// The statistics request is held by the gate, so the latest dialog is the progress dialog
		// of the running task.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		progress.cancel();
		Host.idle();
		// The gate opens only after the cancel, so the server answers a task that is already
		// cancelled.
		statsGate.countDown();
		// The real sleep lets the background request finish on its own thread; advancing the
		// looper then runs any callback it posted to the main thread.
		Thread.sleep(500);
		advance(500);
		// A cancelled task must not open the info dialog and must clear its field.
		assertFalse(radio.showingTrackInfo);
		assertEquals(null, radio.infoTask);
	}

	@Test
	public void jazzStationPlaysAndPauses() throws Exception {
		stream("http://stream.mivorio.com:8004/radio6780");
		Radio6780 radio = Robolectric.buildActivity(Radio6780.class).setup().get();
		Host.idle();
		ListView list = radio.getListView();
		assertEquals("Mivorio Jazz", text(list.getChildAt(0), R.id.title));
		shadowOf(list).performItemClick(0);
		deliver();
		assertEquals(PlayerState.Playing, radio.audioService.getState());
		assertEquals("Mivorio Jazz", text(radio.getWindow().getDecorView(), R.id.track_title));
		assertPlayShown(radio, false);
		radio.findViewById(R.id.pause).performClick();
		deliver();
		assertEquals(PlayerState.Paused, radio.audioService.getState());
		assertPlayShown(radio, true);
		advance(500);
		assertEquals(View.INVISIBLE, visibility(radio, R.id.time_current));
		radio.findViewById(R.id.play).performClick();
		deliver();
		assertEquals(View.VISIBLE, visibility(radio, R.id.time_current));
	}

	/**
	 * Taps the repeat indicator three times (one track, all tracks, off again) and the shuffle indicator twice (on,
	 * off again), reading the section's playlist after each tap.
	 */
	static void tapIndicators(android.app.Activity activity, String playlistField) throws Exception {
		// The field is read by name through reflection because sections keep their playlist in
		// fields with different names.
		java.lang.reflect.Field field = activity.getClass().getDeclaredField(playlistField);
		field.setAccessible(true);
		// A detached View with the indicator's id is enough, since the activity's onClick goes by
		// the view's id.
		View box = new View(activity);
		box.setId(R.id.indicator_repeat_box);
		for (RepeatMode mode : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
			((View.OnClickListener) activity).onClick(box);
			// The field is read again after each tap, so a playlist object swapped in by the tap
			// is still checked.
			assertEquals(mode, ((Playlist) field.get(activity)).getRepeatMode());
		}
		box.setId(R.id.indicator_shuffle_box);
		for (PlayOrder order : new PlayOrder[] { PlayOrder.SHUFFLE, PlayOrder.SEQUENTIAL }) {
			((View.OnClickListener) activity).onClick(box);
			assertEquals(order, ((Playlist) field.get(activity)).getPlayOrder());
		}
	}

	@Test
	public void shuffleAndRepeatChoicesAreKept() throws Exception {
		// Runs the indicator cycle on Radio6779, then on Radio6780, where it also checks the menu
		// path.
		tapIndicators(Robolectric.buildActivity(Radio6779.class).setup().get(), "playlist");
		Radio6780 radio = Robolectric.buildActivity(Radio6780.class).setup().get();
		Host.idle();
		tapIndicators(radio, "playlist");
		// Menu items are wrapped for the options-menu callback, which takes the ActionBarSherlock
		// item type.
		radio.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(
				new RoboMenuItem(R.id.shuffle_mode_on)));
		radio.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(
				new RoboMenuItem(R.id.repeat_mode_single)));
		// Both choices are stored under enum names in the AudioActivity preference file and
		// applied to the current playlist.
		SharedPreferences prefs = radio.getSharedPreferences("com.mivorio.dev128364.app179977.AudioActivity", 0);
		assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
		assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
		assertEquals(PlayOrder.SHUFFLE, radio.playlist.getPlayOrder());
		assertEquals(RepeatMode.ONE_TRACK, radio.playlist.getRepeatMode());
	}

	@Test
	public void plsStationListIsExpandedByTheManagerAndKeepsThePlayingMarker() throws Exception {
		serveStations("3,1,5,50,2,96,Bach");
		String local = "http://127.0.0.1:" + server.getAddress().getPort();
		// The .pls entry points at the loopback server itself, so the stream URL needs no proxy;
		// Length -1 marks it as live.
		pls = "[playlist]\nFile1=" + local + "/classic\nTitle1=Classic One\nLength1=-1\nNumberOfEntries=1\n";
		stream(local + "/classic");
		stream(local + "/baroque");
		Radio6781 radio = Robolectric.buildActivity(Radio6781.class).setup().get();
		Host.idle();
		ListView list = radio.getListView();
		// The first command has the manager LOAD a saved list; with none saved, it then queues
		// another started service, which the wait below detects.
		deliver(); // LOAD: no saved list yet
		Host.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
		// The queued command expands the .pls into one station.
		deliver(); // EXPAND the .pls
		Host.waitFor(() -> list.getCount() == 1);
		assertEquals("Classic One", text(list.getChildAt(0), R.id.title));
		contextMenu(list, 0, "Track info");
		Host.waitFor(() -> radio.mShowingTrackInfo);
		View info = ShadowDialog.getLatestDialog().findViewById(R.id.scrollview);
		assertEquals("Classic One" + System.getProperty("line.separator") + System.getProperty("line.separator")
				+ "Bach", text(info, R.id.title_text));
		assertEquals("Classical music", text(info, R.id.description_text));
		ShadowDialog.getLatestDialog().dismiss();
		// This section keeps its playlist in mPlaylist.
		tapIndicators(radio, "mPlaylist");

		shadowOf(list).performItemClick(0);
		deliver();
		assertEquals(PlayerState.Playing, radio.mAudioService.getState());
		// Playing row 0 shows the playing indicator on its marker.
		assertEquals(R.drawable.indicator_playing, markerOf(list, 0));

		// The station list changes on the server; a refresh while playing keeps the row marked as playing.
		pls = "[playlist]\nFile1=" + local + "/classic\nTitle1=Classic One\nFile2=" + local
				+ "/baroque\nTitle2=Baroque Two\nNumberOfEntries=2\n";
		radio.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(
				new RoboMenuItem(R.id.refresh)));
		deliver();
		Host.waitFor(() -> list.getCount() == 2);
		advance(100);
		assertEquals("Baroque Two", text(list.getChildAt(1), R.id.title));
		assertEquals(R.drawable.indicator_playing, markerOf(list, 0));

		// A station is put before it, then a refresh brings the same list: the playing station keeps its mark.
		pls = "[playlist]\nFile1=" + local + "/baroque\nTitle1=Baroque Two\nFile2=" + local
				+ "/classic\nTitle2=Classic One\nNumberOfEntries=2\n";
		for (int refresh = 0; refresh < 2; refresh++) {
			Playlist before = radio.mPlaylist;
			radio.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.MenuItemWrapper(
					new RoboMenuItem(R.id.refresh)));
			deliver();
			// Waits for the playlist object to be replaced, because with an unchanged list the row
			// count gives nothing to wait on.
			Host.waitFor(() -> radio.mPlaylist != before);
			advance(100);
			assertEquals("Classic One", text(list.getChildAt(1), R.id.title));
			assertEquals(R.drawable.indicator_playing, markerOf(list, 1));
		}
	}

	/**
	 * Asserts that the row's marker is visible and returns the resource id of the drawable it
	 * shows.
	 */
	private static int markerOf(ListView list, int row) {
		ImageView marker = (ImageView) list.getChildAt(row).findViewById(R.id.play_marker);
		assertEquals(View.VISIBLE, marker.getVisibility());
		return shadowOf(marker.getDrawable()).getCreatedFromResId();
	}
}
