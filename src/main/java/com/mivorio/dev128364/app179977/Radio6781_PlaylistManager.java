/*
 * Loads, expands and saves the Radio6781 playlist, one intent at a time on the IntentService
 * worker thread, and reports each outcome as a broadcast. The resulting playlist sits in a static
 * field that the activity reads after PLAYLIST_LOADED or PLAYLIST_EXPANDED, so that field is set
 * before either is sent. Progress is a PlaylistStatus held in memory and committed to shared
 * preferences, which the static checks read. A CANCEL intent is caught in onStartCommand on the
 * main thread, where it flags cancellation and stops the file store or expander through volatile
 * fields.
 */
package com.mivorio.dev128364.app179977;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio6781_PlaylistManager extends IntentService
{

    public Radio6781_PlaylistManager()
    {
        super("Radio6781_PlaylistManager");
        // A new instance starts at UNKNOWN in memory, while the persisted status keeps whatever
        // was last committed until setStatus runs.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * Returns the playlist shared with the activity; it is null until a load, an expand or
     * setCurrentPlaylist stores one.
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the file loads without cancel or failure and is fresh
     * enough. Otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or with the
     * status unchanged after a cancelled load, which onHandleIntent then reports as
     * CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis)
    {
        Playlist playlist = null;
        storage = new PlaylistFileStore();
        if (storage != null)
        {
            try
            {
                // The clock is read before loading, so the time the load takes does not count
                // toward the age.
                long currentTimeMillis = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.hasFailed())
                {
                    long age = currentTimeMillis - storage.timestamp;
                    // A limit of zero or less disables the check, and a timestamp in the future
                    // counts as stale. With the 86,400,000 ms default, a file saved 90,000,000 ms
                    // ago has an age above the limit, so it is STALE and no playlist is built.
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
                    {
                        setStatus(PlaylistStatus.STALE);
                    } else
                    {
                        playlist = storage.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.hasFailed())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is caught ahead of IOException, its superclass, so a
                // missing file is reported as NOT_FOUND rather than as a load error.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the committed status so any component with a context can check progress. A missing key
     * gives UNKNOWN, and a stored name must match a PlaylistStatus constant or valueOf throws.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager", MODE_PRIVATE);
        return preferences != null && preferences.contains("STATUS")
                ? PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())) : status;
    }

    /**
     * EXPAND works on whatever playlist is stored here.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to the named file and broadcasts PLAYLIST_SAVED with the filename. A
     * null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistFileStore(playlist);
            if (storage == null)
            {
                return;
            }
            try
            {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                // Returning here keeps a successful save from falling through to the error path
                // below.
                return;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the in-memory status used for broadcast extras and commits it synchronously, so
     * getStatus sees it once this returns.
     */
    private void setStatus(PlaylistStatus playlistStatus)
    {
        status = playlistStatus;
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager", MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("STATUS", playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Each error broadcast carries the current status name, so the status must be set before
     * calling; the filename and the playlist id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.ERROR");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
        {
            intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null)
        {
            intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * These checks read the committed status, not an instance field, so they work without a
     * reference to the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Pending or running work is cancelled when the service is destroyed, except that storage
        // is not marked cancelled while the status is SAVING.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
        {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Set only by EXPAND with SAVE_AFTER_EXPANDING; it saves the expanded playlist under the
        // intent's filename.
        boolean save = false;
        if (intent != null)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.action.LOAD".equals(action))
            {
                // LOADING is committed before any checks, so status queries report it for the
                // whole load.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME");
                // one day
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.MAX_AGE_MILLISECS", 0x5265c00L);
                // A null or empty filename skips loading and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Cancellation from any source, whether the flag, the file store or an
                    // expander left from earlier, turns the result into CANCELLED_LOADING even
                    // when a playlist was read.
                    if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()))
                    {
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadedIntent.addCategory("android.intent.category.DEFAULT");
                                // The static playlist is set before sending, so a receiver calling
                                // getCurrentPlaylist finds the new one.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loadedIntent);
                            }
                        } else
                        {
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory("android.intent.category.DEFAULT");
                            // Carries the status that loadPlaylist left, such as STALE or
                            // NOT_FOUND, so receivers can tell why no playlist came back.
                            notLoadedIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    } else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.action.EXPAND".equals(action))
            {
                // EXPAND rebuilds the static current playlist from four resource string arrays and
                // needs that playlist to exist; without one it ends in ERROR_EXPANDING with no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist current = currentPlaylist;
                if (current != null)
                {
                    String playlistId = current.getId();
                    // Missing resource ids default to 0, and getStringArray throws
                    // Resources.NotFoundException for an id that does not exist, so all four must
                    // be supplied.
                    int filesResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test; if saving is then requested, savePlaylist
                    // rejects it with ERROR_SAVING.
                    if (!"".equals(filename)
                            && intent.getBooleanExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                    {
                        save = true;
                    }
                    Playlist playlist;
                    // A CANCEL that arrived before this point ends the job here as
                    // CANCELLED_EXPANDING.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                        playlist = null;
                        return;
                    } else if (current != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // The expander is kept in a field so onStartCommand and onDestroy can
                            // cancel it while build runs.
                            expander = new PlaylistExpander(current.getId(), current.getOwnerClass());
                            if (expander != null)
                            {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The new playlist keeps the current one's folder, origin, play
                                // order and repeat mode, and takes its tracks from the four
                                // arrays.
                                playlist = expander.setPath(current.getFolder()).setOrigin(current.getOrigin())
                                        .setPlayOrder(current.getPlayOrder()).setRepeatMode(current.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            } else
                            {
                                playlist = null;
                            }
                        } else
                        {
                            playlist = null;
                        }
                    } else
                    {
                        playlist = null;
                    }
                    // Cancellation is checked before the result, so a build cancelled midway is
                    // reported as cancelled even if it returned a playlist.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null)
                        {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory("android.intent.category.DEFAULT");
                            currentPlaylist = playlist;
                            expandedIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // Saving runs after the expanded broadcast, so the committed status moves
                        // on from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                        if (save)
                        {
                            savePlaylist(playlist, filename);
                        }
                    } else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.action.SAVE".equals(action))
            {
                // savePlaylist sets SAVING again itself. The filename comes from the intent and
                // the playlist from the static field, so a null for either ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME"));
            } else
            {
                "com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // CANCEL is handled here on the main thread because onHandleIntent would see it only after
        // the current job finishes; the flag and the cancel calls reach the worker through the
        // volatile fields.
        if (intent != null && "com.mivorio.dev128364.app179977.Radio6781.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            cancelled = true;
            if (storage != null)
            {
                storage.state = TaskState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            stopSelf();
        }
        // The intent is still passed on and queued, and onHandleIntent takes no action for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Static so the activity can read it through getCurrentPlaylist, and volatile because the
     * worker thread writes it.
     */
    private static volatile Playlist currentPlaylist;
    /**
     * Set only by CANCEL and never reset, so any later LOAD or EXPAND in this instance ends as
     * cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander expander;
    private volatile PlaylistFileStore storage;
    private volatile PlaylistStatus status;


}
