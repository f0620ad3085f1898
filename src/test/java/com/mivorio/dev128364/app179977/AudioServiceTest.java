/*
 * Drives AudioService under Robolectric the way the screens do: it binds to get the service object
 * and hands it a playlist, then sends PLAY, PAUSE, STOP, SKIP and REWIND as started-service
 * intents. Each test checks the service's state, index and position, the posted notification, and
 * the broadcasts that the receiver from setUp records in received. ShadowMediaPlayer answers each
 * URI from the MediaInfo registered for it, so advancing the main looper clock with play() moves
 * playback forward by the same number of milliseconds. Host.runStartedServices hands each command
 * to the bound instance, so every command reaches the service under test. The tests also cover
 * track completion per repeat mode, player errors, the cache path and SoundboardService.
 */
package com.mivorio.dev128364.app179977;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Prefix shared by the action, broadcast and extra names used here. If a name built from it
	 * differs from the service's, last() returns null and the assertion fails with a
	 * NullPointerException.
	 */
	static final String P = "com.mivorio.dev128364.app179977.";
	static final String[] URIS = { "http://127.0.0.1:9/a.mp3", "http://127.0.0.1:9/b.mp3", "http://127.0.0.1:9/c.mp3" };

	Application app;
	/**
	 * Every broadcast the receiver from setUp gets, in delivery order. last() and states() read
	 * it, and a test may clear it to ignore earlier broadcasts.
	 */
	final List<Intent> received = new ArrayList<Intent>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// MediaInfo(10000, 0) gives each URI a duration of 10000 ms and no preparation delay, so a
		// track is prepared at once and ends after 10000 ms of looper time.
		for (String uri : URIS)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new MediaInfo(10000, 0));
		IntentFilter filter = new IntentFilter();
		for (String name : new String[] { "STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED",
				"TRACK_CHANGED", "ERROR" })
			filter.addAction(P + "broadcast." + name);
		// An intent filter only matches an intent whose categories it all lists, so this lets
		// broadcasts that carry CATEGORY_DEFAULT through.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	/**
	 * Items are titled "Track 0", "Track 1" and so on by position, which the now-playing and error
	 * assertions depend on. The owner class given here is the screen that the notification must
	 * open.
	 */
	static Playlist playlist(RepeatMode repeat, String... uris) {
		List<AudioItem> items = new ArrayList<AudioItem>();
		for (int i = 0; i < uris.length; i++)
			items.add(new AudioItem(uris[i], "Track " + i, "", TrackType.FILE, "", "", "", 10));
		return new Playlist("Podcast2453", "com.mivorio.dev128364.app179977.Podcast2453", "", PlaylistOrigin.MANUAL,
				PlayOrder.SEQUENTIAL, repeat, items);
	}

	/** Binds AudioService as the screens do and hands it the playlist. */
	AudioService bind(Playlist playlist, boolean cacheEnabled) {
		// One-element array so the anonymous ServiceConnection can store the service it receives.
		final AudioService[] bound = new AudioService[1];
		app.bindService(new Intent(P + "audio.action.START", null, app, AudioService.class), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				bound[0] = (AudioService) ((LocalBinder) service).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// onServiceConnected is delivered through the main looper, so bound[0] stays null until it
		// has idled.
		Host.idle();
		bound[0].setPlaylist(playlist);
		// The service echoes this value in the PLAYER_TYPE extra of STATE_CHANGED, which
		// playPauseStopThroughCommands checks.
		bound[0].setPlayerType(2);
		bound[0].setCacheEnabled(cacheEnabled);
		// Runs any work the setters posted before the caller sends its first command.
		Host.idle();
		return bound[0];
	}

	/**
	 * A negative index leaves out TRACK_INDEX, as PAUSE, STOP, SKIP and REWIND are sent.
	 * runStartedServices delivers the intent and idles, so the caller's next assertions already
	 * see the result.
	 */
	void command(String action, int index) throws Exception {
		Intent intent = new Intent(action, null, app, AudioService.class);
		if (index >= 0)
			intent.putExtra(P + "extra.TRACK_INDEX", index);
		app.startService(intent);
		Host.runStartedServices();
	}

	/**
	 * Advances the main looper clock and runs what falls due. For example, play(2000) after PLAY
	 * leaves the position at 2000.
	 */
	static void play(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Scans from the newest entry backwards and returns null when no broadcast with that name
	 * arrived.
	 */
	Intent last(String name) {
		for (int i = received.size() - 1; i >= 0; i--)
			if ((P + "broadcast." + name).equals(received.get(i).getAction()))
				return received.get(i);
		return null;
	}

	@Test
	public void playPauseStopThroughCommands() throws Exception {
		Playlist playlist = playlist(RepeatMode.OFF, URIS);
		AudioService service = bind(playlist, false);

		command(service.getPlayAction(), 1);
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(1, service.getCurrentIndex());
		assertEquals(PlayerState.Playing, playlist.getState());
		// Streaming because bind(playlist, false) disabled the cache, so the remote URI itself is
		// played.
		assertTrue(service.isStreaming());
		Intent state = last("STATE_CHANGED");
		assertEquals("Playing", state.getStringExtra(P + "extra.STATE"));
		assertEquals(2, state.getIntExtra(P + "extra.PLAYER_TYPE", 0));
		assertEquals(URIS[1], ((AudioItem) state.getParcelableExtra(P + "extra.CURRENT_ITEM")).getUri());
		assertEquals("Track 1", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(P + "extra.NOW_PLAYING_TEXT"));
		assertEquals(1, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));

		// the notification opens the playlist's owner screen
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Index 0 is the playback notification that PLAY posted.
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Track 1", shadowOf(notification).getContentText());
		assertEquals(P + "Podcast2453",
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		play(2000);
		command(service.getPauseAction(), -1);
		assertEquals(PlayerState.Paused, service.getState());
		// The pause reports where playback stopped: 2000 ms after the start.
		assertEquals(2000, last("POSITION_CHANGED").getIntExtra(P + "extra.SEEK_POSITION", 0));
		play(1000);
		// Looper time that passes while paused does not move the position.
		assertEquals(2000, service.getPosition());

		// PLAY of the paused track resumes it
		command(service.getPlayAction(), 1);
		assertEquals(PlayerState.Playing, service.getState());
		// Resumed at 2000 rather than from 0.
		assertEquals(2000, service.getPosition());

		command(service.getStopAction(), -1);
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals("Stopped", last("STATE_CHANGED").getStringExtra(P + "extra.STATE"));
		// STOP removes the playback notification.
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	@Test
	public void skipAndRewindFollowRepeatMode() throws Exception {
		Playlist playlist = playlist(RepeatMode.OFF, URIS);
		AudioService service = bind(playlist, false);
		command(service.getPlayAction(), 1);

		command(service.getSkipAction(), -1);
		assertEquals(2, service.getCurrentIndex());
		assertEquals(PlayerState.Playing, service.getState());
		assertEquals(URIS[2], service.getCurrentItem().getUri());
		command(service.getSkipAction(), -1); // OFF: no track after the last
		assertEquals(2, service.getCurrentIndex());

		// The service reads the repeat mode from the playlist at each skip, so changing the shared
		// object takes effect without rebinding.
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		command(service.getSkipAction(), -1);
		assertEquals(0, service.getCurrentIndex());
		command(service.getRewindAction(), -1); // near the start: previous, wrapping
		assertEquals(2, service.getCurrentIndex());
		assertEquals("Track 2", service.getNowPlayingText());

		// far into the track: back to its start
		play(5000);
		command(service.getRewindAction(), -1);
		assertEquals(2, service.getCurrentIndex());
		// The same track restarts at 0 instead of going back to the previous one.
		assertEquals(0, service.getPosition());

		// paused: the index moves, nothing plays
		command(service.getPauseAction(), -1);
		// The position is still 0 after the last rewind, so this rewind goes back a track (2 to
		// 1). From Paused it only selects that track and ends in Stopped.
		command(service.getRewindAction(), -1);
		assertEquals(1, service.getCurrentIndex());
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals(1, last("TRACK_CHANGED").getIntExtra(P + "extra.TRACK_INDEX", -1));
	}

	@Test
	public void completedTrackMovesOnPerRepeatMode() throws Exception {
		// Registered after setUp for the same source, so URIS[0] lasts 1000 ms here and ends
		// inside play(1100).
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URIS[0]), new MediaInfo(1000, 0));
		Playlist playlist = playlist(RepeatMode.ONE_TRACK, URIS[0], URIS[1]);
		AudioService service = bind(playlist, false);
		command(service.getPlayAction(), 0);

		play(1100); // ONE_TRACK: the same track again
		assertEquals(0, service.getCurrentIndex());
		assertEquals(PlayerState.Playing, service.getState());

		playlist.setRepeatMode(RepeatMode.OFF);
		// With OFF, the next completion, at about 2000 ms, moves on to index 1.
		play(1100);
		assertEquals(1, service.getCurrentIndex());
		assertEquals(PlayerState.Playing, service.getState());

		// 10100 ms covers the full 10000 ms of URIS[1].
		play(10100); // OFF: the last track ends the playback
		assertEquals(1, service.getCurrentIndex());
		assertEquals(PlayerState.Stopped, service.getState());
	}

	@Test
	public void playerErrorBroadcastsError() throws Exception {
		MediaInfo failing = new MediaInfo(10000, 0);
		// An error raised 500 ms into playback, which play(600) passes.
		failing.scheduleErrorAtOffset(500, 1, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URIS[0]), failing);
		AudioService service = bind(playlist(RepeatMode.OFF, URIS), false);
		command(service.getPlayAction(), 0);
		assertEquals(PlayerState.Playing, service.getState());

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(shadowOf(manager).getAllNotifications().isEmpty());
		play(600);
		assertEquals(PlayerState.Stopped, service.getState());
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
		// The message is the audio_error_playing resource formatted with the failing item's title.
		assertEquals(app.getString(R.string.audio_error_playing, "Track 0"),
				last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));

		// a source the player cannot open
		ShadowMediaPlayer.addException(DataSource.toDataSource(URIS[1]), new java.io.IOException("gone"));
		// Cleared so that last("ERROR") can only return the broadcast of the second failure.
		received.clear();
		command(service.getPlayAction(), 1);
		// The data source throws on open, so the service reports an error and never reaches
		// Playing.
		assertEquals(PlayerState.Stopped, service.getState());
		assertEquals(app.getString(R.string.audio_error_playing, "Track 1"),
				last("ERROR").getStringExtra(P + "extra.ERROR_MESSAGE"));
	}

	@Test
	public void cachedCopyIsPlayedAndPositionKept() throws Exception {
		AudioService service = bind(playlist(RepeatMode.OFF, URIS), true);
		// The service's own cache instance, so the entries set below are the ones it consults.
		AudioCacheService cache = service.cache;
		cache.setFilePath(URIS[1], cache.createPath(URIS[1]));
		cache.setDownloaded(URIS[1], true);
		String copy = cache.getFilePath(URIS[1]);
		// The player opens the cached file path, so that path needs its own MediaInfo.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(copy), new MediaInfo(10000, 0));

		command(service.getPlayAction(), 1);
		assertEquals(PlayerState.Playing, service.getState());
		// The downloaded copy is chosen over the remote URI.
		assertFalse(service.isStreaming());
		assertEquals(DataSource.toDataSource(copy),
				shadowOf(service.player.mediaPlayer).getDataSource());
		// The cache status follows the player: PLAYING here, then PAUSED, STREAMING and STOPPED
		// below.
		assertEquals(CacheItemState.PLAYING, cache.getStatus(URIS[1]));

		play(3000);
		command(service.getPauseAction(), -1);
		assertEquals(CacheItemState.PAUSED, cache.getStatus(URIS[1]));
		// The saved progress is the position at the pause: 3000 ms.
		assertEquals(3000, cache.getProgress(URIS[1]));

		// not downloaded: streamed; STOP keeps its position
		Intent intent = new Intent(service.getPlayAction(), null, app, AudioService.class);
		// Built by hand because command() cannot add SEEK_TO.
		intent.putExtra(P + "extra.TRACK_INDEX", 2);
		intent.putExtra(P + "extra.SEEK_TO", 4000);
		app.startService(intent);
		Host.runStartedServices();
		assertTrue(service.isStreaming());
		assertEquals(CacheItemState.STREAMING, cache.getStatus(URIS[2]));
		assertEquals(4000, service.getPosition());
		play(1000);
		command(service.getStopAction(), -1);
		assertEquals(CacheItemState.STOPPED, cache.getStatus(URIS[2]));
		// 4000 ms from SEEK_TO plus 1000 ms played gives 5000.
		assertEquals(5000, cache.getProgress(URIS[2]));
	}

	@Test
	public void soundboardPlaysUrl() throws Exception {
		// The URL travels as the intent's data. No binding is made, so runStartedServices builds
		// and starts a new SoundboardService.
		Intent intent = new Intent(P + "soundboard.action.URL", Uri.parse(URIS[0]), app, SoundboardService.class);
		app.startService(intent);
		Host.runStartedServices();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(URIS[0] + " (Playing)", shadowOf(notification).getContentText());
		// states() keeps every STATE_CHANGED in order, so this also proves that no other state was
		// broadcast.
		assertEquals(Arrays.asList("Preparing", "Playing"), states());

		// played to its end: stopped, with no notification left
		play(10100);
		assertEquals(Arrays.asList("Preparing", "Playing", "Stopped"), states());
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
	}

	/**
	 * Collects the STATE extra of each STATE_CHANGED broadcast in arrival order.
	 */
	List<String> states() {
		List<String> states = new ArrayList<String>();
		for (Intent intent : received)
			if ((P + "broadcast.STATE_CHANGED").equals(intent.getAction()))
				states.add(intent.getStringExtra(P + "extra.STATE"));
		return states;
	}
}
