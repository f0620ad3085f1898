/*
 * Loads a stored playlist, expands it from string-array resources, and saves it, handling one
 * queued intent at a time on the IntentService worker thread. The current playlist lives in a
 * static field. LOAD and EXPAND replace it on success, SAVE writes it out, and other components
 * read it through getPlaylist. Each step records a PlaylistStatus both in a field and in private
 * shared preferences, so the static isLoading, isSaving and isExpanding checks can answer from any
 * context without a service instance. Results go out as broadcasts in the DEFAULT category, and
 * CANCEL is acted on in onStartCommand by setting flags that a running load or expand later
 * checks.
 */
package com.mivorio.dev128364.app179977;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast2453_PlaylistManager extends IntentService
{
  /**
   * Shared by all callers and service instances. It is volatile because the worker thread writes
   * it while other threads read it.
   */
  private static volatile Playlist playlist;
  /**
   * Store for the load or save in progress. Each loadPlaylist or savePlaylist call replaces it, so
   * cancel and onDestroy act on the latest one.
   */
  private volatile PlaylistFileStore playlistFile;
  /**
   * Expander for the current EXPAND; cancelled from onStartCommand or onDestroy.
   */
  private volatile PlaylistExpander playlistExpander;
  /**
   * Set on the main thread by a CANCEL intent and read by the worker between steps of LOAD and
   * EXPAND.
   */
  private volatile boolean cancelRequested;
  /**
   * Most recent status. setStatus also persists the same value, and it is sent in error and
   * not-loaded broadcasts.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  public Podcast2453_PlaylistManager()
  {
    super("Podcast2453_PlaylistManager");
  }
  
  static Playlist getPlaylist()
  {
    return playlist;
  }
  
  /**
   * Returns a playlist only when the file loaded, was not cancelled, and is fresh enough. For
   * example, with the default max age of 86400000 ms (24 h), a file stamped 90000000 ms ago is
   * STALE and gives null, while one stamped 3600000 ms ago is FRESH. A cancelled load that did not
   * fail leaves the status at LOADING and also gives null.
   */
  private Playlist loadPlaylist(String fileName, long maxAgeMillis)
  {
    Playlist loadedPlaylist = null;
    this.playlistFile = new PlaylistFileStore();
    if (this.playlistFile != null)
    {
      try
      {
        // The clock is read before loading starts, so the time spent loading does not add to the
        // computed age.
        long now = System.currentTimeMillis();
        this.playlistFile.load(this, fileName);
        if (!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed())
        {
          // A timestamp later than now gives a negative age, which counts as STALE whenever a max
          // age is set.
          long age = now - this.playlistFile.timestamp;
          // A non-positive max age means the stored playlist never goes stale
          if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis))
          {
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            loadedPlaylist = this.playlistFile.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
        else if (this.playlistFile.hasFailed())
        {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e)
      {
        // A missing file is reported as NOT_FOUND; any other IOException is reported as
        // ERROR_LOADING after its stack trace is printed.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e)
      {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return loadedPlaylist;
  }
  
  /**
   * Reads the status that setStatus stored under STATUS in private preferences (mode 0). Returns
   * UNKNOWN when nothing has been stored yet; a stored name that matches no constant makes valueOf
   * throw.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager", 0);
    if (sharedPreferences != null && sharedPreferences.contains("STATUS"))
    {
      playlistStatus = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return playlistStatus;
  }
  
  /**
   * Replaces the shared playlist, which the next SAVE intent writes out.
   */
  static void setPlaylist(Playlist playlist)
  {
    Podcast2453_PlaylistManager.playlist = playlist;
  }
  
  /**
   * A null playlist, or a null or empty file name, goes straight to ERROR_SAVING and an error
   * broadcast. An IOException from save ends the same way. Success broadcasts PLAYLIST_SAVED with
   * the file name and returns before the error steps.
   */
  private void savePlaylist(Playlist playlist, String fileName)
  {
    if (playlist != null && fileName != null && !"".equals(fileName))
    {
      setStatus(PlaylistStatus.SAVING);
      this.playlistFile = new PlaylistFileStore(playlist);
      if (this.playlistFile == null) return;
      try
      {
        this.playlistFile.save(this, fileName);
        setStatus(PlaylistStatus.SAVED);
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", fileName);
        sendBroadcast(intent);
        return;
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(fileName, null);
  }
  
  /**
   * commit writes synchronously, so a readStatus call made right after this one already sees the
   * new value.
   */
  private void setStatus(PlaylistStatus playlistStatus)
  {
    this.status = playlistStatus;
    SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager", 0);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString("STATUS", playlistStatus.name());
        editor.commit();
      }
    }
  }
  
  /**
   * The STATUS extra is taken from the current field, so callers set the failure status first. A
   * null file name or playlist id leaves that extra out.
   */
  private void broadcastError(String fileName, String playlistId)
  {
    Intent intent = new Intent();
    intent.setAction("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.ERROR");
    intent.addCategory("android.intent.category.DEFAULT");
    intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS", this.status.name());
    if (fileName != null)
    {
      intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null)
    {
      intent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(intent);
  }
  
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING counts as loading here, not only LOADING.
   */
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
  }
  
  /**
   * EXPANDING also counts as saving, in addition to SAVING.
   */
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus playlistStatus = readStatus(contextWrapper);
    return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
  }
  
  @Override
  public void onCreate()
  {
    super.onCreate();
  }
  
  @Override
  public void onDestroy()
  {
    // A save in progress is left to finish; loading and expanding are cancelled
    if (this.status != PlaylistStatus.SAVING && this.playlistFile != null
        && (this.playlistFile.isPending() || this.playlistFile.isRunning()))
    {
      // Marks the store's task CANCELLED, the same way a CANCEL intent does.
      this.playlistFile.state = TaskState.CANCELLED;
    }
    // Any expander still pending or running is cancelled, whatever the status.
    if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning()))
    {
      this.playlistExpander.cancel();
    }
    super.onDestroy();
  }
  
  @Override
  protected void onHandleIntent(Intent intent)
  {
    // Becomes true only when EXPAND carries SAVE_AFTER_EXPANDING and its file name is not the
    // empty string.
    boolean saveAfterExpanding = false;
    if (intent != null)
    {
      String action = intent.getAction();
      if ("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.action.LOAD".equals(action))
      {
        setStatus(PlaylistStatus.LOADING);
        String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME");
        // The default max age of 86400000 ms is 24 hours; zero or a negative value turns the
        // staleness check off.
        long maxAgeMillis = intent.getLongExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        if (fileName != null && !"".equals(fileName))
        {
          Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
          // A cancel flag from a CANCEL intent, from the store or from the expander turns the
          // result into CANCELLED_LOADING, even when a playlist was loaded.
          if (!this.cancelRequested && (this.playlistFile == null || !this.playlistFile.isCancelled())
              && (this.playlistExpander == null || !this.playlistExpander.isCancelled()))
          {
            if (loadedPlaylist != null)
            {
              if (loadedPlaylist != null)
              {
                Intent loadedIntent = new Intent();
                loadedIntent.setAction("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.PLAYLIST_LOADED");
                loadedIntent.addCategory("android.intent.category.DEFAULT");
                // The shared playlist is replaced before the broadcast is sent, so receivers that
                // call getPlaylist get the new one.
                Podcast2453_PlaylistManager.playlist = loadedPlaylist;
                loadedIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(loadedIntent);
              }
            }
            else
            {
              Intent notLoadedIntent = new Intent();
              notLoadedIntent.setAction("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              notLoadedIntent.addCategory("android.intent.category.DEFAULT");
              // STATUS tells why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING, as set by
              // loadPlaylist.
              notLoadedIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS", this.status.name());
              notLoadedIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME", fileName);
              sendBroadcast(notLoadedIntent);
            }
          }
          else
          {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(fileName, null);
          }
        }
        else
        {
          // A missing or empty file name fails at once, without touching the store.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
        }
      }
      else if ("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.action.EXPAND".equals(action))
      {
        setStatus(PlaylistStatus.EXPANDING);
        // Expansion builds on the playlist already held in the shared field; with none, the result
        // is ERROR_EXPANDING and an error broadcast with no ids.
        Playlist currentPlaylist = Podcast2453_PlaylistManager.playlist;
        if (currentPlaylist != null)
        {
          String playlistId = currentPlaylist.getId();
          // Each resource id defaults to 0 when absent, and the four arrays are passed to
          // addTracks in this same order.
          int filesResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILES_RES_ID", 0);
          int titlesResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TITLES_RES_ID", 0);
          int descriptionsResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          int trackTypesResId = intent.getIntExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME");
          // A null file name also passes this test; savePlaylist later rejects it with
          // ERROR_SAVING.
          if (!"".equals(fileName)
              && intent.getBooleanExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
          {
            saveAfterExpanding = true;
          }
          Playlist expandedPlaylist;
          // A CANCEL that arrived before building stops here, before any expander is created.
          if (this.cancelRequested)
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, currentPlaylist.getId());
            expandedPlaylist = null;
            return;
          }
          else if (currentPlaylist != null)
          {
            Resources resources = getResources();
            if (resources != null)
            {
              this.playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getOwnerClass());
              if (this.playlistExpander != null)
              {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // The folder, origin, play order and repeat mode are copied from the current
                // playlist before the tracks are added and build runs.
                expandedPlaylist = this.playlistExpander.setPath(currentPlaylist.getFolder())
                    .setOrigin(currentPlaylist.getOrigin())
                    .setPlayOrder(currentPlaylist.getPlayOrder())
                    .setRepeatMode(currentPlaylist.getRepeatMode())
                    .addTracks(files, titles, descriptions, trackTypes)
                    .build();
              }
              else
              {
                expandedPlaylist = null;
              }
            }
            else
            {
              expandedPlaylist = null;
            }
          }
          else
          {
            expandedPlaylist = null;
          }
          // A cancel during the build wins over any result, even a non-null playlist.
          if (this.playlistExpander != null && this.playlistExpander.isCancelled())
          {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (expandedPlaylist != null)
          {
            setStatus(PlaylistStatus.EXPANDED);
            if (expandedPlaylist != null)
            {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expandedIntent.addCategory("android.intent.category.DEFAULT");
              // The expanded playlist replaces the shared one before the broadcast, so it is what
              // receivers and a later SAVE see.
              Podcast2453_PlaylistManager.playlist = expandedPlaylist;
              expandedIntent.putExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
              sendBroadcast(expandedIntent);
            }
            if (saveAfterExpanding)
            {
              // Saving runs after the EXPANDED broadcast, so the status moves from EXPANDED to
              // SAVING and then to SAVED or ERROR_SAVING.
              savePlaylist(expandedPlaylist, fileName);
            }
          }
          else
          {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.action.SAVE".equals(action))
      {
        // savePlaylist sets SAVING again and uses whatever the shared field holds; a null playlist
        // there ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.FILENAME");
        savePlaylist(Podcast2453_PlaylistManager.playlist, fileName);
      }
      else if ("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.action.CANCEL".equals(action))
      {
        // Cancellation is handled in onStartCommand
        return;
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      // onStartCommand runs on the main thread before the intent is queued. A CANCEL therefore
      // sets these flags while an earlier intent is still being handled on the worker thread, and
      // onHandleIntent later ignores the queued CANCEL itself.
      if ("com.mivorio.dev128364.app179977.Podcast2453.PlaylistManager.action.CANCEL".equals(intent.getAction()))
      {
        this.cancelRequested = true;
        if (this.playlistFile != null)
        {
          this.playlistFile.state = TaskState.CANCELLED;
        }
        if (this.playlistExpander != null)
        {
          this.playlistExpander.cancel();
        }
        // After the flags are set the service asks to be stopped, and onDestroy then cancels any
        // task that is still pending or running.
        stopSelf();
      }
    }
    // Every intent, CANCEL included, is still passed on to IntentService for queuing.
    return super.onStartCommand(intent, flags, startId);
  }
}
