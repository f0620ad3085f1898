package com.mivorio.dev128364.app179977;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the current item of a playlist (an asset, a file, a stream, or the downloaded copy of the audio cache),
 * driven by the commands of the screens, and broadcasts its state to them.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

	/**
	 * Actions, broadcasts and extras are these prefixes plus a name, such as ACTION + "PLAY"; the
	 * screens must build the same strings.
	 */
	static final String ACTION = "com.mivorio.dev128364.app179977.audio.action.";
	static final String BROADCAST = "com.mivorio.dev128364.app179977.broadcast.";
	static final String EXTRA = "com.mivorio.dev128364.app179977.extra.";
	static final String CHANNEL_ID = "playback";
	/** Below this position (ms) REWIND goes to the previous track instead of restarting the current one. */
	static final int RESTART_THRESHOLD = 3000;

	PlayerState playerState = PlayerState.Stopped;
	FocusState focusState = FocusState.NoFocus;
	AudioFocusHelper audioFocusHelper;
	AudioPlayer player;

	Playlist playlist;
	int playerType;
	AudioItem currentItem;
	/**
	 * Set while a URL plays outside any playlist; the playlist's state and the cache are then left
	 * alone.
	 */
	String dataUri;
	boolean streaming;
	/**
	 * Position in ms to seek to once prepared; -1 means none.
	 */
	int resumePosition = -1;
	String nowPlayingText = "";

	AudioCacheService cache;
	ServiceConnection cacheConnection;

	public String getPlayAction() { return ACTION + "PLAY"; }
	public String getPauseAction() { return ACTION + "PAUSE"; }
	public String getStopAction() { return ACTION + "STOP"; }
	public String getSkipAction() { return ACTION + "SKIP"; }
	public String getRewindAction() { return ACTION + "REWIND"; }

	/** Id of the now-playing notification. */
	int getNotificationId() { return 1; }
	/** Request code of the notification's intent. */
	int getNotificationRequestCode() { return 2; }

	@Override
	public void onCreate() {
		super.onCreate();
		currentItem = AudioItem.empty();
		audioFocusHelper = new AudioFocusHelper(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder<AudioService>(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// true, so onRebind is called when a client binds again.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// Read before the action runs, so the broadcasts of this command carry the new type.
			if (intent.hasExtra(EXTRA + "PLAYER_TYPE"))
				playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);

			if (getPlayAction().equals(action))
				startPlayback(intent);
			else if (getPauseAction().equals(action))
				pause(true);
			else if (getStopAction().equals(action))
				stopPlayback();
			else if (getSkipAction().equals(action))
				skip();
			else if (getRewindAction().equals(action))
				rewind();
			else if ((ACTION + "URL").equals(action))
				playUrl(intent);
		}
		// The system does not restart the service after killing it; playback needs a new command.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		if (focusState == FocusState.Focused && audioFocusHelper != null)
			audioFocusHelper.abandonFocus();
		cancelNotification();
		// Unbinds the cache so the connection does not outlive the service.
		setCacheEnabled(false);
		super.onDestroy();
	}

	// ---- state

	public Playlist getPlaylist() { return playlist; }
	public void setPlaylist(Playlist playlist) { this.playlist = playlist; }
	public void setPlayerType(int playerType) { this.playerType = playerType; }
	public int getPlayerType() { return playerType; }
	public PlayerState getState() { return playerState; }
	public boolean isPlaying() { return playerState == PlayerState.Playing; }
	public boolean isPaused() { return playerState == PlayerState.Paused; }
	public boolean isStopped() { return playerState == PlayerState.Stopped; }
	public boolean isStreaming() { return streaming; }
	public String getNowPlayingText() { return nowPlayingText; }

	/** A track is loaded: preparing, playing or paused. */
	public boolean hasCurrentTrack() {
		return playerState != PlayerState.Stopped;
	}

	public AudioItem getCurrentItem() {
		return currentItem != null ? currentItem : AudioItem.empty();
	}

	public int getCurrentIndex() {
		return playlist != null ? playlist.getCurrentIndex() : -1;
	}

	public PlayOrder getPlayOrder() {
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null)
			playlist.setRepeatMode(mode);
	}

	/** Position in ms, or -1 without a track. */
	public int getPosition() {
		if (player == null || playerState == PlayerState.Stopped)
			return -1;
		// A preparing player has no position yet, so the pending seek target is reported, or 0
		// when there is none.
		if (playerState == PlayerState.Preparing)
			return Math.max(resumePosition, 0);
		return player.getCurrentPosition();
	}

	/**
	 * If the player cannot seek yet, the target is kept and applied in onPrepared.
	 */
	public void seekTo(int ms) {
		if (player != null && player.supports(PlayerCommand.SEEK_TO))
			player.seekTo(ms);
		else
			resumePosition = ms;
		onProgressChanged(getCurrentUri(), ms);
	}

	/** Sets the state on the service, its playlist and the cache item, then tells the screens. */
	void setPlayerState(PlayerState state) {
		// Read before the state changes, because getPosition depends on the old state. A stop read
		// afterwards would give -1 and lose the resume point.
		int position = getPosition();
		playerState = state;
		// A URL outside the playlist leaves the playlist's state as it is.
		if (playlist != null && dataUri == null)
			playlist.setPlayerState(state);
		updateCacheStatus(position);

		Intent in = newBroadcast("STATE_CHANGED");
		in.putExtra(EXTRA + "STATE", state.name());
		in.putExtra(EXTRA + "PLAYER_TYPE", playerType);
		in.putExtra(EXTRA + "CURRENT_ITEM", getCurrentItem());
		sendBroadcast(in);
	}

	// ---- cache

	public void setCacheEnabled(boolean enabled) {
		// Binding is asynchronous: cache stays null until CacheConnection receives it, and nothing
		// is recorded before then.
		if (enabled && cacheConnection == null) {
			cacheConnection = new CacheConnection(this);
			bindService(new Intent("com.mivorio.dev128364.app179977.AudioCache.action.START", null, this,
					AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		} else if (!enabled && cacheConnection != null) {
			unbindService(cacheConnection);
			cacheConnection = null;
			// Cleared at once; CacheConnection checks its identity, so a late connect cannot set
			// it again.
			cache = null;
		}
	}

	private void updateCacheStatus(int position) {
		String uri = getCurrentUri();
		if (cache == null || dataUri != null || uri.length() == 0)
			return;
		if (playerState == PlayerState.Playing)
			cache.setStatus(uri, streaming ? CacheItemState.STREAMING : CacheItemState.PLAYING);
		else if (playerState == PlayerState.Paused)
			cache.setProgressStatus(uri, position, CacheItemState.PAUSED);
		else if (playerState == PlayerState.Stopped) {
			// -1 means there was no player, and the stored resume position is kept.
			if (position >= 0)
				cache.setProgressStatus(uri, position, CacheItemState.STOPPED);
			else
				cache.setStatus(uri, CacheItemState.STOPPED);
		}
	}

	// ---- commands

	/** PLAY: plays the item at TRACK_INDEX (from SEEK_TO), or resumes it when it is the paused one. */
	void startPlayback(Intent intent) {
		if (playlist == null) {
			broadcastError(getString(R.string.no_track));
			return;
		}
		// Without TRACK_INDEX the current index is used. An invalid index falls back to 0, and an
		// empty playlist reports no track.
		int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex());
		if (!playlist.isValidIndex(index))
			index = 0;
		if (!playlist.isValidIndex(index)) {
			broadcastError(getString(R.string.no_track));
			return;
		}
		int seekTo = intent.getIntExtra(EXTRA + "SEEK_TO", -1);

		// The same uri already loaded from the playlist is not reloaded: it only seeks and, if
		// paused, resumes. A preparing track just gets the new target.
		boolean sameTrack = dataUri == null && playerState != PlayerState.Stopped
				&& playlist.getItem(index).matches(currentItem);
		if (sameTrack) {
			playlist.setCurrentIndex(index);
			if (seekTo >= 0)
				seekTo(seekTo);
			if (playerState == PlayerState.Paused) {
				setPlayerState(PlayerState.Playing);
				startMediaPlayer();
			}
			return;
		}
		stopCurrent();
		playlist.setCurrentIndex(index);
		// -1 when there is no SEEK_TO, so the new track starts from the beginning.
		resumePosition = seekTo;
		playCurrentItem();
	}

	/** Pauses; releaseFocus gives the audio focus back (a user's pause, not a focus loss). */
	void pause(boolean releaseFocus) {
		// Only a prepared track that is playing can pause; otherwise nothing happens.
		if (player == null || playerState != PlayerState.Playing || !player.supports(PlayerCommand.PAUSE))
			return;
		// Read before pausing, for the cache's resume position and the POSITION_CHANGED broadcast.
		int position = getPosition();
		player.pause();
		setPlayerState(PlayerState.Paused);
		onProgressChanged(getCurrentUri(), position);
		// A pause caused by focus loss passes false and keeps the focus listener, so a later gain
		// is seen.
		if (releaseFocus && focusState == FocusState.Focused && audioFocusHelper != null) {
			audioFocusHelper.abandonFocus();
			focusState = FocusState.NoFocus;
		}
	}

	void stopPlayback() {
		stopCurrent();
		if (focusState == FocusState.Focused && audioFocusHelper != null) {
			audioFocusHelper.abandonFocus();
			focusState = FocusState.NoFocus;
		}
		cancelNotification();
		// Ends the started service; it lives on while screens are still bound to it.
		stopSelf();
	}

	/** SKIP: the next track of the playlist (as its repeat mode allows); it plays if the current one was playing. */
	void skip() {
		if (playlist != null && playlist.next(AdvanceMode.MANUAL))
			changeTrack();
	}

	/** REWIND: back to the start of the track, or to the previous track near its start. */
	void rewind() {
		// Restarts the track with no playlist, while a URL plays, or past RESTART_THRESHOLD. At
		// 2500 ms REWIND goes to the previous track; at 4000 ms it restarts this one. A preparing
		// or stopped player also goes back a track.
		if ((playerState == PlayerState.Playing || playerState == PlayerState.Paused)
				&& (playlist == null || dataUri != null || getPosition() > RESTART_THRESHOLD)) {
			// A track that cannot seek, such as a live stream, is left as it is.
			if (player.supports(PlayerCommand.SEEK_TO)) {
				seekTo(0);
				// The stored resume position goes to 0 as well.
				if (cache != null && dataUri == null)
					cache.setProgress(getCurrentUri(), 0);
			}
		} else if (playlist != null && playlist.previous())
			changeTrack();
	}

	/** The playlist moved to another track: load it if a track was playing, else just tell the screens. */
	private void changeTrack() {
		// Read before stopCurrent sets Stopped. A track still preparing counts as playing.
		boolean play = playerState == PlayerState.Playing || playerState == PlayerState.Preparing;
		stopCurrent();
		if (play)
			playCurrentItem();
		else
			broadcastTrackChanged();
	}

	/** URL: plays the intent's data uri, outside any playlist. */
	void playUrl(Intent intent) {
		String uri = intent.getDataString();
		if (uri == null || uri.length() == 0)
			return;
		stopCurrent();
		dataUri = uri;
		// The empty item keeps the playlist untouched, and the title shown is the uri itself.
		currentItem = AudioItem.empty();
		resumePosition = -1;
		prepare(uri, null);
	}

	void startMediaPlayer() {
		if (player == null)
			return;
		// If the request is refused the player still starts, and focusState stays NoFocus.
		updateFocusState();
		player.start();
	}

	// ---- hooks (SoundboardService replaces them)

	void updateFocusState() {
		if ((focusState != FocusState.Focused) && (audioFocusHelper != null))
			if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
				focusState = FocusState.Focused;
	}

	/** A playlist track starts loading: tell the screens its index and title. */
	protected void onTrackStart() {
		broadcastTrackChanged();
		// The title is set before loading, so the notification shows it while the track prepares.
		setNowPlayingText(getTrackTitle());
	}

	/** The track played to its end: its resume position goes back to the start. */
	protected void onTrackEnd() {
		String uri = getCurrentUri();
		if (cache != null && dataUri == null && uri.length() > 0)
			cache.setProgressStatus(uri, 0, CacheItemState.STOPPED);
	}

	/** Nothing more to play: playback ends, then the hook runs. */
	private void completePlayback() {
		// Released first, so getPosition gives -1 and the Stopped update keeps the 0 set by
		// onTrackEnd.
		releasePlayer();
		setPlayerState(PlayerState.Stopped);
		cancelNotification();
		stopSelf();
		// The hook runs last, after stopSelf.
		onPlaybackComplete();
	}

	/** Playback has ended: an extra for subclasses. */
	protected void onPlaybackComplete() {
	}

	protected void onTitleChanged(String title) {
		updateNotification(title);
	}

	protected void onProgressChanged(String uri, long position) {
		Intent in = newBroadcast("POSITION_CHANGED");
		// Narrowed to int; positions are in ms.
		in.putExtra(EXTRA + "SEEK_POSITION", (int) position);
		in.putExtra(EXTRA + "FILE", uri);
		sendBroadcast(in);
	}

	/** The stream buffered more: report the position as it moves. */
	protected void onBufferUpdate() {
		if (playerState == PlayerState.Playing)
			onProgressChanged(getCurrentUri(), getPosition());
	}

	// ---- player events

	@Override
	public void onPrepared(MediaPlayer mp) {
		// AudioPlayer marks itself prepared before calling this, so supports() answers here. Only
		// a positive target seeks, and clearing it stops a later prepare from reusing it.
		if (resumePosition > 0 && player.supports(PlayerCommand.SEEK_TO))
			player.seekTo(resumePosition);
		resumePosition = -1;
		setPlayerState(PlayerState.Playing);
		startMediaPlayer();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		onTrackEnd();
		// A URL, or no playlist: nothing plays after it.
		if (playlist == null || dataUri != null) {
			completePlayback();
			return;
		}
		releasePlayer();
		// AUTOMATIC lets the playlist's repeat mode decide whether another track follows.
		if (!playlist.next(AdvanceMode.AUTOMATIC)) {
			completePlayback();
			return;
		}
		playCurrentItem();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		String title = getTrackTitle();
		releasePlayer();
		setPlayerState(PlayerState.Stopped);
		cancelNotification();
		broadcastError(getString(R.string.audio_error_playing, title));
		// Also called directly by prepare, with a null player.
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		onBufferUpdate();
	}

	// ---- playing

	/** Loads the playlist's current item: the cached copy when there is one, else the asset, file or stream. */
	void playCurrentItem() {
		AudioItem item = playlist.getCurrentItem();
		// A playlist with no current item ends playback.
		if (item == null) {
			completePlayback();
			return;
		}
		// Clearing dataUri leaves URL mode, so playlist and cache updates apply again.
		dataUri = null;
		currentItem = item;
		onTrackStart();

		String uri = item.getUri();
		// A downloaded copy wins over the asset or remote source. Its path is local, so it does
		// not count as streaming.
		if (cache != null && cache.isDownloaded(uri))
			prepare(cache.getFilePath(uri), null);
		else if (item.isAsset()) {
			String folder = playlist.getFolder();
			// Asset uris are relative to the playlist folder: folder "music" and uri "a.mp3" open
			// "music/a.mp3".
			prepare(uri, folder == null || folder.length() == 0 ? uri : folder + "/" + uri);
		} else
			prepare(uri, null);
	}

	/** Prepares the player for a path or uri, or for an asset when assetPath is given. */
	private void prepare(String source, String assetPath) {
		releasePlayer();
		player = new AudioPlayer(this);
		// Set before the state changes, so the cache records STREAMING rather than PLAYING.
		streaming = assetPath == null && (source.startsWith("http:") || source.startsWith("https:"));
		try {
			// A file: uri reaches the player as a plain path.
			if (assetPath != null)
				player.setDataSource(getAssets().openFd(assetPath));
			else if (source.startsWith("file:"))
				player.setDataSource(Uri.parse(source).getPath());
			else
				player.setDataSource(source);
			// Preparing is set only after the source is accepted; a failure goes to onError, which
			// stops and reports.
			setPlayerState(PlayerState.Preparing);
			player.prepareAsync();
		} catch (IOException e) {
			onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (RuntimeException e) {
			onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	/** Stops the loaded track, keeping its position in the cache. */
	private void stopCurrent() {
		// Already stopped: only a leftover player is released, with no broadcast.
		if (playerState == PlayerState.Stopped) {
			releasePlayer();
			return;
		}
		// Read before the state changes; setPlayerState stores it as the cache's resume position.
		int position = getPosition();
		setPlayerState(PlayerState.Stopped);
		releasePlayer();
		// Screens get 0 at least, never -1.
		onProgressChanged(getCurrentUri(), Math.max(position, 0));
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	String getTrackTitle() {
		if (dataUri != null)
			return dataUri;
		AudioItem item = getCurrentItem();
		if (item.getTitle() != null && item.getTitle().length() > 0)
			return item.getTitle();
		if (item.getUri() != null && item.getUri().length() > 0)
			return item.getUri();
		// The last fallback when there is no URL, title or uri.
		return getString(R.string.no_track);
	}

	private String getCurrentUri() {
		if (dataUri != null)
			return dataUri;
		String uri = getCurrentItem().getUri();
		return uri != null ? uri : "";
	}

	private void setNowPlayingText(String text) {
		nowPlayingText = text;
		Intent in = newBroadcast("NOW_PLAYING_TEXT_CHANGED");
		in.putExtra(EXTRA + "NOW_PLAYING_TEXT", text);
		sendBroadcast(in);
		onTitleChanged(text);
	}

	// ---- broadcasts and notification

	private Intent newBroadcast(String name) {
		Intent in = new Intent(BROADCAST + name);
		in.addCategory(Intent.CATEGORY_DEFAULT);
		return in;
	}

	private void broadcastTrackChanged() {
		Intent in = newBroadcast("TRACK_CHANGED");
		in.putExtra(EXTRA + "TRACK_INDEX", getCurrentIndex());
		sendBroadcast(in);
	}

	private void broadcastError(String message) {
		Intent in = newBroadcast("ERROR");
		in.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(in);
	}

	/** Shows or updates the ongoing notification; it opens the screen that owns the playlist. */
	void updateNotification(String text) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (manager == null)
			return;
		Intent open;
		// The screen class that owns the playlist, opened from the notification; otherwise the
		// app's launch intent.
		String owner = playlist != null ? playlist.getOwnerClass() : null;
		if (owner != null && owner.length() > 0)
			open = new Intent().setClassName(this, owner);
		else
			open = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (open == null)
			open = new Intent();
		// NEW_TASK is needed to start a screen from a service. SINGLE_TOP reuses the screen when
		// it is already on top.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The fixed request code with UPDATE_CURRENT replaces the intent of the earlier
		// PendingIntent. FLAG_IMMUTABLE exists from API 23.
		PendingIntent content = PendingIntent.getActivity(this, getNotificationRequestCode(), open,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel that already exists is kept, so this can run on every update.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else
			builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name))
				.setContentText(text).setContentIntent(content).setOngoing(true);
		// The same id replaces the shown notification instead of adding another.
		manager.notify(getNotificationId(), builder.build());
	}

	private void cancelNotification() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (manager != null)
			manager.cancel(getNotificationId());
	}

	/** Binds the audio cache while caching is on. */
	static final class CacheConnection implements ServiceConnection {
		final AudioService service;

		CacheConnection(AudioService service) {
			this.service = service;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Only the current connection sets the cache, so a connection dropped by
			// setCacheEnabled(false) is ignored. The binder must be a LocalBinder of
			// AudioCacheService.
			if (service.cacheConnection == this && binder instanceof LocalBinder)
				service.cache = (AudioCacheService) ((LocalBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (service.cacheConnection == this)
				service.cache = null;
		}
	}
}
