/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome as a broadcast intent, and records the current step in a private
 * SharedPreferences status that the static helpers read. A successful load or expand stores its
 * playlist in the static currentPlaylist, and later EXPAND and SAVE requests read that field, so
 * they rely on an earlier LOAD or on setCurrentPlaylist. Cancellation arrives through
 * onStartCommand, which runs on the main thread before the intent is queued. It sets the cancelled
 * flag and marks any running store or expander cancelled, and onHandleIntent checks these after
 * its long steps.
 */
package com.mivorio.dev128364.app179977;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast2454_PlaylistManager extends IntentService
{
	/**
	 * Shared by every instance and by static callers, and stays set after the service is
	 * destroyed.
	 */
	private static volatile Playlist currentPlaylist;
	
	/**
	 * Replaced on each load or save, and volatile because onStartCommand and onDestroy touch it on
	 * the main thread while the worker thread uses it.
	 */
	private volatile PlaylistFileStore playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by a CANCEL intent and never reset, so once it is set every later LOAD or EXPAND
	 * handled by this instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the status; setStatus also persists it so getStatus can read it without an
	 * instance.
	 */
	private volatile PlaylistStatus status;

	public Podcast2454_PlaylistManager()
	{
		
		// The name labels the worker thread that IntentService creates.
		super("Podcast2454_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	@Override
	public void onCreate()
	{
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// Attempt to cancel any in-progress tasks.
		if (status != PlaylistStatus.SAVING && playlistStore != null)
		{
			// A save in progress is left to finish, and only other store work is marked cancelled,
			// by writing its state field directly.
			if (playlistStore.isPending() || playlistStore.isRunning())
				playlistStore.state = TaskState.CANCELLED;
		}
		
		if (expander != null)
		{
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			// LOAD accepts the file only if it is younger than MAX_AGE_MILLISECS (default
			// 86,400,000 ms, 24 hours), then broadcasts PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or
			// ERROR.
			if ("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME");
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				// A null or empty name fails before any file access, and a null name leaves
				// FILENAME out of the ERROR broadcast.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
					
					// onStartCommand may have set cancelled while loadPlaylist was blocked reading
					// the file.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlistStore != null && playlistStore.isCancelled() || expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						// The playlist was loaded.  Broadcast a message.
						if (playlist != null)
						{
							Intent newPlaylistReceivedIntent = new Intent();
							newPlaylistReceivedIntent.setAction("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.PLAYLIST_LOADED");
							newPlaylistReceivedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before sending, so a receiver that calls getCurrentPlaylist
							// sees the new playlist.
							setCurrentPlaylist(playlist);
							
							// Include the filename in the broadcast message.
							newPlaylistReceivedIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", filename);

							sendBroadcast(newPlaylistReceivedIntent);
						}
					}
					else
					{
						// Reached when loadPlaylist returned null without cancellation, so status
						// holds the outcome it set, such as NOT_FOUND, STALE or ERROR_LOADING, and
						// that is sent as STATUS.
						Intent errorIntent = new Intent();
						errorIntent.setAction("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
						errorIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS", status.name());
						errorIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", filename);
						
						sendBroadcast(errorIntent);
					}
				}
			}
			else if ("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.action.EXPAND".equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Without a current playlist this fails at once, with neither FILENAME nor
				// PLAYLIST_ID in the broadcast.
				Playlist playlist = Podcast2454_PlaylistManager.getCurrentPlaylist();
				
				if (playlist == null)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else
				{
					// Fetch some input from the intent.
					String playlistId = playlist.getId();
					// Each extra is the id of a string-array resource read below, and an absent
					// extra defaults to 0.
					int filesResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String expandedFilename = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME");
					// Saving after expansion needs SAVE_AFTER_EXPANDING set to true and a filename
					// that is not empty; a null filename still passes here and is rejected later
					// in savePlaylist.
					boolean savePlaylistAfterExpanding = "".equals(expandedFilename) == false && intent.getBooleanExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					Playlist expandedPlaylist = null;

					// Checked before building, so a CANCEL received during an earlier request also
					// stops this one.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else if (playlist != null)
					{
						Resources resources = getResources();
						
						if (resources != null)
						{
							// Kept in a field so onStartCommand or onDestroy can cancel it while
							// build runs.
							expander = new PlaylistExpander(playlist.getId(), playlist.getOwnerClass());
							
							if (expander != null)
							{
								String[] allFilenames = resources.getStringArray(filesResId);
								String[] allTitles = resources.getStringArray(titlesResId);
								String[] allDescriptions = resources.getStringArray(descriptionsResId);
								String[] allTrackTypes = resources.getStringArray(trackTypesResId);
								expandedPlaylist = expander.setPath(playlist.getFolder()).setOrigin(playlist.getOrigin()).setPlayOrder(playlist.getPlayOrder()).setRepeatMode(playlist.getRepeatMode()).addTracks(allFilenames, allTitles, allDescriptions, allTrackTypes).build();
							}
						}
					}
					
					// Cancellation wins over a result: even a non-null expandedPlaylist is
					// discarded when the expander was cancelled.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expandedPlaylist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// Store the expanded playlist as the currentPlaylist.
						if (expandedPlaylist != null)
						{
							Intent expandedPlaylistReceivedIntent = new Intent();
							expandedPlaylistReceivedIntent.setAction("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedPlaylistReceivedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							// Include the playlist ID in the broadcast message.
							expandedPlaylistReceivedIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(expandedPlaylistReceivedIntent);
						}
						
						// The save comes after the broadcast, so receivers get PLAYLIST_EXPANDED
						// first; savePlaylist then moves status through SAVING to SAVED or
						// ERROR_SAVING.
						if (savePlaylistAfterExpanding == true)
							savePlaylist(expandedPlaylist, expandedFilename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			}
			else if ("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.action.SAVE".equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Writes whatever getCurrentPlaylist holds; a null playlist or an empty filename
				// ends in ERROR_SAVING inside savePlaylist.
				Playlist playlist = Podcast2454_PlaylistManager.getCurrentPlaylist();
				String filename = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			}
			else if ("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.action.CANCEL".equals(action))
			{
				// Cancellation is handled in onStartCommand; nothing to do here.
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			
			// onStartCommand runs on the main thread as each intent arrives, so CANCEL takes
			// effect at once instead of waiting behind queued work.
			if ("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;
				
				// Attempt to cancel in-progress tasks.
				if (playlistStore != null)
				{
					playlistStore.state = TaskState.CANCELLED;
				}
				
				if (expander != null)
				{
					expander.cancel();
				}
				
				// stopSelf asks the service to stop, which leads to onDestroy; the CANCEL intent
				// is still passed to super below, which queues it for onHandleIntent, where it
				// does nothing.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds)
	{
		Playlist playlist = null;
		// Stored in the field before load so onStartCommand can mark it cancelled while load
		// blocks.
		playlistStore = new PlaylistFileStore();
		
		if (playlistStore != null)
		{
			try
			{
				// The time is taken before reading, so a slow read does not add to the measured
				// age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				
				// A store that is cancelled but has not failed returns null without changing
				// status, and onHandleIntent then replaces LOADING with CANCELLED_LOADING.
				if (playlistStore.isCancelled() || playlistStore.hasFailed())
				{
					// Cancelled (the caller tells it) or failed.
					if (playlistStore.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					// The playlist was read.
					long age = now - playlistStore.timestamp;
					
					// A max age of zero or less turns off the age check, and a future timestamp
					// gives a negative age, which counts as stale. Example: with max 86,400,000
					// and a file saved 90,000,000 ms before now, age is 90,000,000, so the result
					// is STALE and null.
					if (maxAgeMilliseconds <= 0 || (age >= 0 && age <= maxAgeMilliseconds))
					{
						// It is fresh.
						playlist = playlistStore.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else
					{
						// It is stale.
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// Couldn't find the file, probably because it doesn't exist.
				setStatus(PlaylistStatus.NOT_FOUND);
			} 
			catch (IOException e)
			{
				// FileNotFoundException is a subclass of IOException, so it is caught first and
				// reported as NOT_FOUND instead of ERROR_LOADING.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	/**
	 * Reads the status persisted by setStatus, so any component can query it without the service
	 * running, and returns UNKNOWN when nothing is stored yet. valueOf throws
	 * IllegalArgumentException if the stored text is not a constant name.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;		 
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager", 0);
		
		if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
			status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			 
		return status;
	}
	
	/**
	 * Writes the playlist through a new PlaylistFileStore and broadcasts PLAYLIST_SAVED. ok stays
	 * false for a null playlist, a null or empty filename or an IOException, and each of these
	 * ends in ERROR_SAVING with an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean ok = false;
		
		if (playlist != null && filename != null && "".equals(filename) == false)
		{
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistFileStore(playlist);
			
			if (playlistStore != null)
			{
				try
				{
					playlistStore.save(this, filename);
					ok = true;
					setStatus(PlaylistStatus.SAVED);
					
					Intent savedPlaylistIntent = new Intent();
					savedPlaylistIntent.setAction("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.PLAYLIST_SAVED");
					savedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedPlaylistIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(savedPlaylistIntent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		if (!ok)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Sends one ERROR broadcast carrying the current status name, so callers set status first;
	 * FILENAME and PLAYLIST_ID are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			errorIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			errorIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.PLAYLIST_ID", playlistId);
			
		sendBroadcast(errorIntent);
	}
	
	/**
	 * Updates the field and persists the name with commit, which writes synchronously on the
	 * calling thread, so a getStatus call right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev128364.app179977.Podcast2454.PlaylistManager", 0);
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reads the persisted status, so the answer reflects the last setStatus even after the service
	 * has stopped.
	 */
	static boolean isLoading(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSaving(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Called from onHandleIntent before each success broadcast, and open to other classes in the
	 * package; the only guard is the volatile field.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		Podcast2454_PlaylistManager.currentPlaylist = playlist;
	}
}
