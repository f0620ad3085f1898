/*
 * An IntentService that loads a cached playlist file, builds ("expands") a playlist from
 * string-array resources, and saves playlists, reporting each outcome by broadcast. Intents run
 * one at a time on the worker thread. Results are handed over through the static currentPlaylist,
 * which is set before the LOADED or EXPANDED broadcast so receivers can read it. Each stage is
 * kept in status and written to shared preferences, where readStatus and the isLoading-style
 * helpers can read it without a reference to the service. CANCEL is caught in onStartCommand,
 * which sets the flags the worker checks once its load or expand returns.
 */
package com.mivorio.dev128364.app179977;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio6779_PlaylistManager extends IntentService {
	/**
	 * volatile because it is written on the worker thread and read by receivers on other threads;
	 * being static, it outlives a single service instance.
	 */
	private static volatile Playlist currentPlaylist;
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	/**
	 * Changed only through setStatus. Its name() is sent in the NOT_LOADED and error broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * The current load or save task, kept so onStartCommand and onDestroy can cancel it from
	 * another thread.
	 */
	private volatile PlaylistFileStore store;
	/**
	 * The current expansion task, kept for the same cancellation paths.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Set only by CANCEL; once true it stays true for this instance.
	 */
	private volatile boolean cancelled;
	
	public Radio6779_PlaylistManager() {
		super("Radio6779_PlaylistManager");
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on a background thread.
		
		if (intent == null) {
			return;
		}
		
		String action = intent.getAction();

		if ("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.action.LOAD".equals(action)) {
			// Load the contents of a cached playlist file and notify interested activities.
			
			setStatus(PlaylistStatus.LOADING);
			
			String filename = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME");
			// The default maximum age is 86400000 ms, which is 24 hours.
			long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);	

			if (filename != null && !"".equals(filename)) {

				// Returns non-null only for a fresh cache. It leaves status at FRESH, STALE,
				// NOT_FOUND or ERROR_LOADING, or at LOADING when the store was cancelled.
				Playlist playlist = loadPlaylist(filename,  maxAgeMillisecs);
				
				// Cancellation is checked after the load and wins over any result it gave.
				if (cancelled || store != null && store.isCancelled() || expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					
				} else if (playlist == null) {
				
					// If there is no valid cached file, signal the activity that a fresh copy should be downloaded.
					
					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Carries the status left by loadPlaylist, for example STALE when the file is
					// older than the maximum age.
					broadcast.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS", status.name());
					broadcast.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
					
				} else {
					if (playlist != null) {
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Set before sending, so a receiver that reads getCurrentPlaylist sees the
						// loaded playlist.
						currentPlaylist = playlist;
						broadcast.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcast);
					}
				}
				
			} else {
				// A null or empty filename fails at once.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
			
		} else if ("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.action.EXPAND".equals(action)) {
			
			setStatus(PlaylistStatus.EXPANDING);
			
			// Expansion takes its id, folder, origin, order and repeat mode from currentPlaylist;
			// without one it fails with ERROR_EXPANDING.
			Playlist playlist = currentPlaylist;
			Playlist expandedPlaylist = null;
			if (playlist != null) {
				String playlistId = playlist.getId();
				
				// Each id must name a string-array resource; getStringArray throws
				// Resources.NotFoundException for an id that doesn't exist, including the default
				// 0.
				int filesResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int mediaTypesResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				
				String filename = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME");
				// A null filename passes this check, but savePlaylist then rejects it and reports
				// ERROR_SAVING.
				boolean save = !"".equals(filename)
						&& intent.getBooleanExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				if (cancelled) {
					// Cancelled
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
					return;
					
				} else if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						
						expander = new PlaylistExpander(playlist.getId(), playlist.getOwnerClass());
						if (expander != null) {
							String[] files, titles, descriptions, mediaTypes;
							files = resources.getStringArray(filesResId);
							titles = resources.getStringArray(titlesResId);
							descriptions = resources.getStringArray(descriptionsResId);
							mediaTypes = resources.getStringArray(mediaTypesResId);
							expandedPlaylist = expander.setPath(playlist.getFolder()).setOrigin(playlist.getOrigin())
									.setPlayOrder(playlist.getPlayOrder()).setRepeatMode(playlist.getRepeatMode())
									.addTracks(files, titles, descriptions, mediaTypes).build();
						}
					}
				}
				
				// After the build, expander.isCancelled tells a cancel during expansion apart from
				// a failure. A null expander counts as not cancelled, so a null result is reported
				// as ERROR_EXPANDING.
				if (expander == null || !expander.isCancelled()) {
					if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
						
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast, as in the load branch.
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcast);			
						}
						if (save) {
							// Saving runs after the broadcast, so status moves on from EXPANDED to
							// SAVING and then SAVED or ERROR_SAVING.
							savePlaylist(expandedPlaylist, filename);
						}
					}
				} else {
					// Cancelled while Expanding
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
			
		} else if ("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.action.SAVE".equals(action)) {
			
			setStatus(PlaylistStatus.SAVING);
			
			String filename = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME");
			// Saves whatever currentPlaylist holds; a null playlist ends in ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);
			
		} else if ("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.action.CANCEL".equals(action)) {
			// Cancellation is handled in onStartCommand().
		}
	}

	/**
	 * On success it sets SAVED, broadcasts PLAYLIST_SAVED and returns. A null playlist, a null or
	 * empty filename or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistFileStore(playlist);
			if (store != null) {
				try {
					
					store.save(this, filename);
	
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
					
					return;
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Returns a playlist only if the load was neither cancelled nor failed and the cache is fresh.
	 * With the 24-hour default and a file stamped 1000 ms before startTime, the age is 1000, so
	 * the playlist is built and status is FRESH. A maxAge of 0 or less skips the age check, and a
	 * timestamp later than startTime gives a negative age, which counts as STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		store = new PlaylistFileStore();
		if (store != null) {
			
			try {
				
				// Taken before the load, so the time spent reading the file doesn't count toward
				// the cache age.
				long startTime = System.currentTimeMillis();
				
				store.load(this, filename);
				
				// If the store was cancelled without failing, status stays LOADING and null is
				// returned; the caller's cancel check then reports it.
				if (!store.isCancelled() && !store.hasFailed()) {
					
					long cacheAgeMillisecs = startTime - store.timestamp;
					
					if (maxAgeMillisecs <= 0L || cacheAgeMillisecs >= 0L && cacheAgeMillisecs <= maxAgeMillisecs) {
						result = store.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				
			} catch (FileNotFoundException e) {
				// No cached file, so this is no big deal
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Gives UNKNOWN when the key is absent; valueOf throws if the stored name is not a
	 * PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = contextWrapper.getSharedPreferences("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			if (settings != null && settings.contains("STATUS")) {
				result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		
		return result;
	}
	
	/**
	 * commit() writes to disk on the calling worker thread, so a readStatus call right after it
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the status current at the time of the call, so callers set status first.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			broadcast.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			broadcast.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	/**
	 * @param contextWrapper 
	 * @return true if the service is loading or expanding
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	/**
	 * @param contextWrapper 
	 * @return true if the service is saving or expanding
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Runs on the main thread before the intent is queued, so CANCEL reaches a job still running
	 * on the worker. The CANCEL intent itself is still handed to super and ignored by
	 * onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Check for cancellation
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				// Setting the state directly is what isCancelled reports to the load check.
				if (store != null)
					store.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
		
	}
	
	@Override
	public void onDestroy() {
		// Cancel a Load task if running
		if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
			store.state = TaskState.CANCELLED;
		}
		// Cancel an Expand task if running
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
}
