/*
 * Shows one episode, the one at the TRACK_INDEX extra in the section playlist, and keeps its
 * controls in step with AudioService and AudioCacheService. onCreate finds the views, takes the
 * playlist and builds the helpers through two overridable hooks, then setTrackIndex fills the
 * screen. onStart binds both services and registers three receivers, and onStop undoes each of
 * these. The connections, receivers and runnables call back into the package-visible fields and
 * methods, so these are state shared with them. playlist and trackIndex together pick the item
 * that every method reads through getItem().
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Date;

/**
 * One episode of a podcast section: its title, date and description, played and paused through
 * AudioService, downloaded, cancelled and deleted through AudioCacheService. Podcast2452_Episode and
 * Podcast2453_Episode are this screen with their section's playlist, cache file and helpers.
 */
public class Podcast2454_Episode extends SherlockActivity {
	Playlist playlist;
	int trackIndex;
	AudioService audioService;
	/**
	 * Cleared in onStop. startPlayback binds again only while it is false.
	 */
	boolean audioBound;
	AudioCacheService cacheService;
	boolean cacheBound;
	SeekBar seekBar;
	/**
	 * onStop removes all of its callbacks and messages.
	 */
	final Handler progressHandler = new Handler();
	View errorView;
	/**
	 * The action the secondary button runs, recomputed by refreshView. DOWNLOADING means cancel,
	 * DOWNLOADED means delete, and NONE means download.
	 */
	CacheItemState downloadAction = CacheItemState.NONE;
	/**
	 * Set to the time view in onCreate. setPlayerState starts the blink timer only when paused;
	 * otherwise it stops the timer and makes this view visible.
	 */
	View blinkView;
	boolean blinkVisible;
	Runnable progressRunnable;
	PositionListener positionListener;
	ServiceConnection audioConnection;
	ServiceConnection cacheConnection;
	BroadcastReceiver cacheReceiver;
	BroadcastReceiver audioReceiver;
	BroadcastReceiver downloaderReceiver;
	ProgressTimer blinkTimer;
	ImageButton playButton;
	Button actionButton;
	private TextView titleView;
	private TextView dateView;
	private TextView descriptionView;
	private TextView statusView;
	private TextView timeView;
	private TextView progressView;
	/**
	 * The last cache state shown. setTrackIndex resets it to NONE, and refreshView reads it to
	 * spot a queued or running download.
	 */
	private CacheItemState cacheState = CacheItemState.NONE;
	/**
	 * Keeps onStop from unregistering receivers that onStart never registered.
	 */
	private boolean receiversRegistered;

	/** The section playlist the list screen handed over. */
	Playlist getSectionPlaylist() {
		return Podcast2454_PlaylistManager.getCurrentPlaylist();
	}

	/** The section's connections, receivers, runnables and listeners. */
	void createHelpers() {
		// Called from onCreate after the views are found, because listeners are set on seekBar,
		// playButton and actionButton. Subclasses replace the whole set.
		audioConnection = new AudioServiceConnection(this);
		cacheConnection = new Podcast2454EpisodeCacheConnection(this);
		progressRunnable = new ProgressUpdateRunnable(this);
		blinkTimer = new ProgressTimer(new Podcast2454EpisodeBlinkRunnable(this));
		seekBar.setOnSeekBarChangeListener(new Podcast2454EpisodeSeekBarListener(this));
		playButton.setOnClickListener(new Podcast2454EpisodePlayClickListener(this));
		actionButton.setOnClickListener(new Podcast2454EpisodeDownloadClickListener(this));
		cacheReceiver = new Podcast2454_Episode$AudioCacheServiceReceiver(this);
		audioReceiver = new Podcast2454_Episode$AudioServiceReceiver(this);
		downloaderReceiver = new Podcast2454_Episode$FileDownloaderReceiver(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcast_episode);
		titleView = (TextView) findViewById(R.id.title);
		dateView = (TextView) findViewById(R.id.date);
		descriptionView = (TextView) findViewById(R.id.description);
		statusView = (TextView) findViewById(R.id.status);
		progressView = (TextView) findViewById(R.id.download_progress);
		timeView = (TextView) findViewById(R.id.time_current);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		playButton = (ImageButton) findViewById(R.id.play);
		actionButton = (Button) findViewById(R.id.download);
		// In this layout the blinking view is the time view and the error view is the status view.
		blinkView = timeView;
		errorView = statusView;
		// A missing extra shows the first episode, index 0.
		trackIndex = getIntent().getIntExtra("TRACK_INDEX", 0);
		// Must be read before setTrackIndex, which reads it through getItem().
		playlist = getSectionPlaylist();
		createHelpers();
		// No service is bound yet, so this shows only text and reset controls. Cache and player
		// state appear once the connections call back.
		setTrackIndex(trackIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Both bindings create their service if needed. Player type 2 is the same value play()
		// sends.
		Intent audioIntent = new Intent("com.mivorio.dev128364.app179977.audio.action.START", null, this, AudioService.class);
		audioIntent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 2);
		bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
		bindService(new Intent("com.mivorio.dev128364.app179977.AudioCache.action.START", null, this, AudioCacheService.class),
				cacheConnection, Context.BIND_AUTO_CREATE);
		// Each filter carries CATEGORY_DEFAULT, so only broadcasts whose categories are all in the
		// filter (none, or the default one) are delivered.
		String cache = "com.mivorio.dev128364.app179977.AudioCache.broadcast.";
		IntentFilter filter = new IntentFilter();
		for (String action : new String[] { "LOADED", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED",
				"CANCELLED", "ERROR", "STATUS_CHANGE" })
			filter.addAction(cache + action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(cacheReceiver, filter);
		filter = new IntentFilter();
		for (String action : new String[] { "STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED",
				"ERROR" })
			filter.addAction("com.mivorio.dev128364.app179977.broadcast." + action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(audioReceiver, filter);
		filter = new IntentFilter();
		for (String action : new String[] { "PROGRESS", "CANCELLED", "ERROR" })
			filter.addAction("com.mivorio.dev128364.app179977.FileDownloader.broadcast." + action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(downloaderReceiver, filter);
		receiversRegistered = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Both unbinds run every time, matching the two binds in onStart. The service fields are
		// nulled so later clicks and callbacks see no service; play() and runAction then return
		// early.
		unbindService(audioConnection);
		audioBound = false;
		audioService = null;
		unbindService(cacheConnection);
		cacheBound = false;
		cacheService = null;
		if (receiversRegistered) {
			unregisterReceiver(cacheReceiver);
			unregisterReceiver(audioReceiver);
			unregisterReceiver(downloaderReceiver);
			receiversRegistered = false;
		}
		// The progress updater is posted on the seek bar, so it is removed there. The handler is
		// emptied and the blink timer halted so nothing keeps updating a stopped screen.
		seekBar.removeCallbacks(progressRunnable);
		progressHandler.removeCallbacksAndMessages(null);
		blinkTimer.stop();
	}

	AudioItem getItem() {
		// Null when there is no playlist, which getFileUri turns into an empty string.
		return playlist != null ? playlist.getItem(trackIndex) : null;
	}

	String getFileUri() {
		AudioItem item = getItem();
		// Never null, so callers test length() rather than null.
		return item != null && item.getUri() != null ? item.getUri() : "";
	}

	boolean isCurrentFile(String uri) {
		// A null or empty uri never matches, even for an item with no uri.
		return uri != null && uri.length() > 0 && uri.equals(getFileUri());
	}

	/** Whether the service's current track is this episode. */
	boolean isCurrentTrack() {
		// Needs both a matching playlist and the same index. For example, index 3 of another
		// section's playlist is not this track.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
				&& audioService.getCurrentIndex() == trackIndex;
	}

	/** Shows the episode at the index: text, player and cache state. */
	void setTrackIndex(int index) {
		// The order matters. Playback is stopped and the view reset, the download text and cache
		// state are cleared, and only then is the cache and player state reapplied, so nothing
		// from the previous episode lingers.
		trackIndex = index;
		AudioItem item = getItem();
		titleView.setText(item != null ? item.getTitle() : "");
		String date = item != null ? item.getPubDate() : null;
		// An empty or unparsable date falls back to showing the raw string, or null.
		Date parsed = date != null && date.length() > 0 ? DateParser.parse(date) : null;
		dateView.setText(parsed != null ? DateUtils.formatDateTime(this, parsed.getTime(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR) : date);
		descriptionView.setText(item != null ? item.getDescription() : "");
		// Duration is in seconds and the bar counts milliseconds, so a 90 s episode gives a max of
		// 90000.
		seekBar.setMax(item != null ? item.getDuration() * 1000 : 0);
		onPlaybackStopped();
		resetPlaybackView();
		resetDownloadState();
		cacheState = CacheItemState.NONE;
		setStatusText("");
		if (item != null && cacheService != null) {
			showCacheInfo(item.getUri());
			// When this episode is the current track, its live position comes from the service
			// rather than the saved cache progress.
			if (!isCurrentTrack())
				showCacheStatus(item.getUri());
		}
		// Does nothing until an audio service is bound.
		if (isCurrentTrack())
			onAudioServiceConnected();
		refreshView();
	}

	void onAudioServiceConnected() {
		if (isCurrentTrack()) {
			// audioService is non-null here because isCurrentTrack checked it.
			setPlayerState(audioService.getState());
			if (audioService.isPlaying())
				onPlaybackStarted();
		}
		// Runs whether or not this is the current track, so the button's enabled state and icon
		// are always brought up to date.
		refreshControls();
	}

	/** This episode is the paused current track. */
	void showPlayButton() {
		setPlayerState(PlayerState.Paused);
		// getPosition is read straight from audioService, so a bound service is required. A
		// position of 0 leaves the bar and time as they were.
		int position = audioService.getPosition();
		if (position > 0) {
			seekBar.setProgress(position);
			setTimeText(TimeFormatter.formatMillis(position));
		}
	}

	void showCacheInfo(String uri) {
		if (cacheService != null)
			setCacheState(cacheService.getStatus(uri));
	}

	/** The saved position and status of an episode that is not playing. */
	void showCacheStatus(String uri) {
		if (cacheService == null)
			return;
		// A saved progress of 0 or less leaves the bar at its reset position.
		int position = cacheService.getProgress(uri);
		if (position > 0) {
			seekBar.setProgress(position);
			setTimeText(TimeFormatter.formatMillis(position));
		}
		setCacheState(cacheService.getStatus(uri));
	}

	void setCacheState(CacheItemState state) {
		// A null state keeps the previous cache state and status text.
		if (state == null)
			return;
		cacheState = state;
		setStatusText(state.getLabel(this));
	}

	void updateCacheStatus(String uri, CacheItemState state) {
		// Skipped when no cache service is bound.
		if (cacheService != null)
			cacheService.setStatus(uri, state);
	}

	void setStatusText(String text) {
		statusView.setText(text);
	}

	void updateProgressText(String done, String total) {
		// For example, done "3" and total "10" show "3 / 10".
		progressView.setText(done + " / " + total);
	}

	void resetDownloadState() {
		progressView.setText("");
	}

	/** The secondary button acts on the state: cancel a download, delete a downloaded file, else download. */
	void refreshView() {
		String uri = getFileUri();
		AudioItem item = getItem();
		// QUEUED also counts as a running download. With no bound cache service a file is never
		// seen as downloaded, so the button offers download.
		if (cacheState == CacheItemState.QUEUED || cacheState == CacheItemState.DOWNLOADING)
			downloadAction = CacheItemState.DOWNLOADING;
		else if (cacheService != null && uri.length() > 0 && cacheService.isDownloaded(uri))
			downloadAction = CacheItemState.DOWNLOADED;
		else
			downloadAction = CacheItemState.NONE;
		actionButton.setText(downloadAction == CacheItemState.DOWNLOADING ? R.string.audio_context_menu_cancel_download
				: downloadAction == CacheItemState.DOWNLOADED ? R.string.audio_context_menu_delete
						: R.string.audio_context_menu_download);
		// The button is hidden when there is no item, when the item is not downloadable, and for
		// live streams.
		actionButton.setVisibility(item != null && item.isDownloadable() && !item.getTrackType().isLiveStream()
				? View.VISIBLE : View.GONE);
		refreshControls();
	}

	void runAction(CacheItemState action) {
		String uri = getFileUri();
		// Without a bound cache service or a uri, the click does nothing.
		if (cacheService == null || uri.length() == 0)
			return;
		if (action == CacheItemState.DOWNLOADING)
			cacheService.cancelDownload(uri);
		else if (action == CacheItemState.DOWNLOADED)
			cacheService.deleteFile(uri);
		else
			cacheService.download(uri, false, false);
	}

	/** The main button: pause this episode when it plays, else play it from its saved position. */
	void play() {
		if (audioService == null || playlist == null)
			return;
		// Preparing counts as playing, so a click while buffering pauses instead of restarting.
		if (isCurrentTrack() && (audioService.isPlaying() || audioService.getState() == PlayerState.Preparing)) {
			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			return;
		}
		// Otherwise the service gets this playlist, player type and caching before the PLAY
		// intent, so TRACK_INDEX refers to this playlist.
		audioService.setPlaylist(playlist);
		audioService.setPlayerType(2);
		audioService.setCacheEnabled(true);
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", trackIndex);
		intent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 2);
		if (cacheService != null) {
			// Resumes from the cache service's saved progress. A value of 0 is still sent as
			// SEEK_TO; only negative values are left out.
			int position = cacheService.getProgress(getFileUri());
			if (position >= 0)
				intent.putExtra("com.mivorio.dev128364.app179977.extra.SEEK_TO", position);
		}
		startPlayback(intent);
	}

	void startPlayback(Intent intent) {
		// The service is started so playback continues after an unbind. The same intent is used
		// for binding, and only when not bound yet.
		startService(intent);
		if (!audioBound)
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	}

	void setPlayerState(PlayerState state) {
		// Preparing shows the pause icon just as Playing does; every other state shows play.
		playButton.setImageResource(state == PlayerState.Playing || state == PlayerState.Preparing
				? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		// Only the paused state blinks. In any other state the view is made visible so a blink
		// cannot leave it hidden.
		if (state == PlayerState.Paused) {
			blinkTimer.start();
		} else {
			blinkTimer.stop();
			blinkView.setVisibility(View.VISIBLE);
		}
	}

	void onPlaybackStarted() {
		AudioItem item = getItem();
		// A duration of 0 keeps the max that setTrackIndex set.
		if (item != null && item.getDuration() > 0)
			seekBar.setMax(item.getDuration() * 1000);
		// Removed before posting so the updater is never queued twice.
		seekBar.removeCallbacks(progressRunnable);
		seekBar.post(progressRunnable);
	}

	void onPlaybackStopped() {
		seekBar.removeCallbacks(progressRunnable);
		blinkTimer.stop();
		blinkView.setVisibility(View.VISIBLE);
	}

	void resetPlaybackView() {
		// setTrackIndex calls this after onPlaybackStopped to clear the previous episode's
		// position and icon.
		seekBar.setProgress(0);
		setTimeText("0:00");
		playButton.setImageResource(android.R.drawable.ic_media_play);
	}

	void refreshControls() {
		// The play button is disabled when there is no item.
		playButton.setEnabled(getItem() != null);
		// The icon is forced to play only for another track. The current track's icon is left to
		// setPlayerState.
		if (!isCurrentTrack())
			playButton.setImageResource(android.R.drawable.ic_media_play);
	}

	void setTimeText(String text) {
		timeView.setText(text);
	}
}
