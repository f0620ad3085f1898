/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome as a broadcast. A load accepts a stored playlist only if its timestamp is
 * within a maximum age. An expand rebuilds the current playlist from four string-array resources
 * and may then save it. The latest playlist lives in a static field read through
 * getCurrentPlaylist. Each status change is written to SharedPreferences so the static status
 * checks work from outside the service. Cancel requests are caught in onStartCommand on the main
 * thread, ahead of the queued work.
 */
package com.mivorio.dev128364.app179977;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast2452_PlaylistManager extends IntentService {

    /** Action names. */
    private static final String ACTION_LOAD = "com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.action.LOAD";
    /**
     * Each action string is matched against the incoming intent in onHandleIntent; the first match
     * decides the whole request.
     */
    private static final String ACTION_EXPAND = "com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.action.SAVE";
    /**
     * ACTION_CANCEL is acted on only in onStartCommand; when onHandleIntent later receives it,
     * that branch does nothing.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.action.CANCEL";

    /** Extra data. */
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev128364.app179977.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Used by LOAD, SAVE and EXPAND requests, and echoed back in the loaded, not-loaded and saved
     * broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long; a value of zero or less turns off the staleness check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev128364.app179977.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This and the next three resource-id extras name parallel string arrays that are handed
     * together to PlaylistExpander.addTracks.
     */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev128364.app179977.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev128364.app179977.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev128364.app179977.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev128364.app179977.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not empty.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev128364.app179977.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Carries PlaylistStatus.name(), which receivers turn back into the enum with
     * PlaylistStatus.valueOf.
     */
    private static final String EXTRA_STATUS = "com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS";

    /** Broadcast actions. */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when loading ends without a playlist, with the status that explains why, such as STALE
     * or NOT_FOUND.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Carries the status set just before it, plus the filename or playlist id when the caller
     * knows them.
     */
    private static final String BROADCAST_ERROR = "com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager.broadcast.ERROR";

    /** SharedPreferences name. */
    private static final String PREFS_PLAYLIST_MANAGER = "com.mivorio.dev128364.app179977.Podcast2452.PlaylistManager";

    /**
     * Key under which setStatus stores the enum name and getStatus reads it back.
     */
    private static final String PREF_STATUS = "STATUS";

    /** Fields used to save/load the playlist. */
    private volatile PlaylistFileStore store;

    /** Fields used when expanding the playlist. */
    private volatile PlaylistExpander expander;

    /** A flag that is set if we need to cancel processing. */
    private volatile boolean cancelled;

    /** The current loaded/expanded playlist. */
    private static volatile Playlist currentPlaylist;


    /** The current status. */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public Podcast2452_PlaylistManager() {
        super("Podcast2452_PlaylistManager");
    }

    /***********************************************
     * Static API to get the current playlist.     *
     * @return a loaded or expanded Playlist, or   *
     * null if none loaded at present.             *
     ***********************************************/
    static Playlist getCurrentPlaylist() {
        // The field is static, so the value outlives this service instance and is shared by every
        // instance in the process.
        return currentPlaylist;
    }

    /***********************************************
     * Static API to read the stored playlist
     * manager status.
     ***********************************************/
    static PlaylistStatus getStatus(ContextWrapper context) {
        // UNKNOWN is returned when no status has been stored yet.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            // Stored strings come from setStatus as enum names; a value that is not a constant
            // name would make valueOf throw IllegalArgumentException.
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /***********************************************
     * Static API to check whether the playlist    *
     * is being expanded.                          *
     ***********************************************/
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status rather than the instance field, so it works without a
        // reference to the running service.
        return (getStatus(context) == PlaylistStatus.EXPANDING);
    }


    /***********************************************
     * Static API to check whether the playlist
     * is being loaded or expanded.
     ***********************************************/
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts here as well as LOADING.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }


    /***********************************************
     * Static API to check whether the playlist    *
     * is being saved or expanded.                 *
     ***********************************************/
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING also counts as saving, because an expand request can end by calling
        // savePlaylist.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /***********************************************
     * Static API to set the currently loaded      *
     * playlist.                                   *
     ***********************************************/
    static void setCurrentPlaylist(Playlist playlist) {
        // Writes the same static field that a successful load or expand replaces.
        Podcast2452_PlaylistManager.currentPlaylist = playlist;
    }

    /***********************************************
     * Service method to save a playlist           *
     ***********************************************/
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, such as a SAVE request before anything was loaded, is reported as
        // ERROR_SAVING with the filename, which may itself be null.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // SAVING is recorded before the write, so onDestroy leaves the store alone and isSaving
        // reports true meanwhile.
        setStatus(PlaylistStatus.SAVING);

        // The store is kept in the field so onStartCommand and onDestroy can reach it from the
        // main thread.
        store = new PlaylistFileStore(playlist);
        if (store == null) {
            return;
        }
        try {
            // Any IOException from the write skips the SAVED broadcast and goes to the catch,
            // which records ERROR_SAVING and sends ERROR.
            store.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /***********************************************
     * Method that loads a playlist from a file    *
     * @return the loaded playlist, or null if it  *
     * is missing, stale or could not be read.     *
     ***********************************************/
    private Playlist loadPlaylist(String filename, long maxAgeMs) {
        Playlist result = null;
        // A new empty store is made for each load; the cancel handlers act on whichever store this
        // field holds at that moment.
        store = new PlaylistFileStore();
        if (store == null) {
            return null;
        }
        try {
            // The time is taken before reading, so the time spent reading does not count toward
            // the file's age.
            long now = System.currentTimeMillis();
            store.load(this, filename);
            // When the store was cancelled without failing, no status is set here; the caller
            // detects the cancellation itself.
            if (!store.isCancelled() && !store.hasFailed()) {
                long ageMs = now - store.timestamp;
                // Example with maxAgeMs 86400000: a file stamped 90000000 ms ago gives ageMs
                // 90000000, which is over the limit, so it is STALE and null is returned. A
                // timestamp in the future gives a negative age and is also STALE.
                if (maxAgeMs > 0 && (ageMs < 0 || ageMs > maxAgeMs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    // A playlist is built only after a read that completed and passed the age
                    // check.
                    result = store.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } else if (store.hasFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // map a missing file to NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return result;
    }

    /***********************************************
     * Utility method to set the manager status.   *
     ***********************************************/
    private void setStatus(PlaylistStatus newStatus) {
        // The field is updated first because broadcastError and the NOT_LOADED broadcast read it.
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLIST_MANAGER, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                // commit writes synchronously, so a getStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /***********************************************
     * Broadcast an error message.                 *
     ***********************************************/
    private void broadcastError(String filename, String playlistId) {
        // Callers set the status first; the broadcast reports whatever the status field holds at
        // this moment.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /***********************************************
     * Called by the service when it is created.   *
     ***********************************************/
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /***********************************************
     * Called when the service is destroyed.       *
     * Cancels any pending loading/expanding.      *
     ***********************************************/
    @Override
    public void onDestroy() {
        //try to cancel loading
        if (status != PlaylistStatus.SAVING) {
            // Skipped while SAVING so a write in progress is not marked cancelled; otherwise only
            // a pending or running store is marked.
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /***********************************************
     * Service method, invoked by the Intent calls *
     * that actually load or expand the playlist
     * on a background thread.
     ***********************************************/
    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time in arrival order.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86400000 ms, which is 24 hours, when the extra is absent.
                long maxAgeMs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A missing or empty filename fails at once with ERROR_LOADING and never touches
                // the store.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    //load the playlist
                    Playlist playlist = loadPlaylist(filename, maxAgeMs);
                    //check if the task has been cancelled
                    if (cancelled || (store != null && store.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        // Cancellation wins over any result, even a playlist already read, and is
                        // reported as an ERROR broadcast.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist == null) {
                            // The status carried here is the one loadPlaylist left, usually STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            loadedIntent.putExtra(EXTRA_STATUS, status.name());
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        } else {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static field is set before the broadcast, so a receiver that
                                // reads the current playlist on arrival sees the new one.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loadedIntent);
                            }
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever the last load or setCurrentPlaylist left in the
                // static field; with none, it fails at once with ERROR_EXPANDING.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // All four ids must be supplied: the default 0 names no resource, and
                    // getStringArray throws Resources.NotFoundException for it.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expanding needs both the flag and a filename that is not empty.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel that arrived before this point stops the request before any
                    // resources are read.
                    if (cancelled) {
                        //the process was cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                        return;
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources == null) {
                                playlist = null;
                            } else {
                                // A new expander is made for each request and kept in the field so
                                // onStartCommand and onDestroy can cancel it.
                                expander = new PlaylistExpander(playlist.getId(), playlist.getOwnerClass());
                                if (expander == null) {
                                    playlist = null;
                                } else {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // The rebuilt playlist keeps the loaded one's folder, origin,
                                    // play order and repeat mode, and the four arrays are added as
                                    // parallel track lists.
                                    playlist = expander.setPath(playlist.getFolder()).setOrigin(playlist.getOrigin())
                                            .setPlayOrder(playlist.getPlayOrder()).setRepeatMode(playlist.getRepeatMode())
                                            .addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // Cancellation is checked after build, so a cancel during expansion discards
                    // the result.
                    if (expander != null && expander.isCancelled()) {
                        //cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist == null) {
                            // A null playlist here means getResources returned null or build
                            // returned null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        } else  {
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The expanded playlist replaces the static one before EXPANDED is
                                // sent.
                                currentPlaylist = playlist;
                                loadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(loadedIntent);
                            }
                            if (save) {
                                // Runs after the EXPANDED broadcast, so listeners get the playlist
                                // before the save ends; savePlaylist then moves the status to
                                // SAVING and on to SAVED or ERROR_SAVING.
                                savePlaylist(playlist, filename);
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and reports ERROR_SAVING when nothing is loaded
                // or the filename is empty.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                //cancelling is handled in onStartCommand
            }
        }
    }

    /******************************************************************
     * Called when a start command is received. A cancel request is
     * handled here at once, before queued intents are processed.
     ******************************************************************/
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread for each start request, before super queues the intent for
        // onHandleIntent.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && ACTION_CANCEL.equals(action)) {
                //set the cancelled field, which stops any tasks that check
                cancelled = true;
                //try to cancel the currently executing loading or expanding process
                if (store != null) {
                    //cancel
                    store.state = TaskState.CANCELLED;
                }
                // The cancelled flag set above is never cleared in this class, so later requests
                // handled by this instance also see it.
                if (expander != null) {
                    //cancel
                    expander.cancel();
                }
                //stop the service
                stopSelf();
            }
        }
        // The cancel intent still goes to super, which queues it, and onHandleIntent then ignores
        // it.
        return super.onStartCommand(intent, flags, startId);
    }
}
