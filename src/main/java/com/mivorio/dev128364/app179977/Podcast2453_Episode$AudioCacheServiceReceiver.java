/*
 * Keeps one episode screen in step with the audio cache service by reacting to its broadcasts.
 * Each branch of onReceive matches one action string. It drops the broadcast unless the file name
 * or source URI belongs to this episode, then updates the episode's cache state, status text or
 * view. A finished or already-cached download can lead straight into playback by starting
 * AudioService with this episode's track index. The receiver keeps no state of its own: everything
 * it changes lives on the Podcast2453_Episode passed to the constructor.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class Podcast2453_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
  /**
   * Episode that every branch filters against, by its file URI, and then updates; it is fixed at
   * construction.
   */
  final Podcast2453_Episode episode;
  
  public Podcast2453_Episode$AudioCacheServiceReceiver(Podcast2453_Episode episode)
  {
    super();
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.LOADED".equals(action))
    {
      String fileName = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILENAME");
      // LOADED is matched by cache file name rather than by URI. Only the exact name
      // Podcast2453_cache.dat triggers a refresh, and a missing extra is ignored.
      if (fileName == null || !fileName.equals("Podcast2453_cache.dat")) return;
      this.episode.refreshView();
      return;
    }
    if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.DOWNLOADING".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
      // Every URI-based branch uses this guard: a null, empty or different FROM_URI means the
      // broadcast concerns another episode and is dropped.
      if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(this.episode.getFileUri())) return;
      this.episode.refreshView();
      return;
    }
    if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev128364.app179977.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
      if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(this.episode.getFileUri())) return;
      // The download bookkeeping is cleared before the refresh, so the refreshed view no longer
      // shows an active download.
      this.episode.resetDownloadState();
      this.episode.refreshView();
      // If the AUTOPLAY extra is missing it reads as false, so the item ends up marked DOWNLOADED
      // instead of playing.
      boolean autoplay = intent.getBooleanExtra("com.mivorio.dev128364.app179977.extra.AUTOPLAY", false);
      if (autoplay)
      {
        Intent playIntent = new Intent("com.mivorio.dev128364.app179977.audio.action.PLAY", null, this.episode.getApplicationContext(), AudioService.class);
        // PLAYING is recorded both on the episode and in the cache record before the play intent
        // is built and sent.
        this.episode.setCacheState(CacheItemState.PLAYING);
        this.episode.updateCacheStatus(fromUri, CacheItemState.PLAYING);
        playIntent.putExtra("com.mivorio.dev128364.app179977.extra.TRACK_INDEX", this.episode.trackIndex);
        // Player type 2 is the same value that AudioServiceReceiver requires before it treats a
        // state change as belonging to this episode.
        playIntent.putExtra("com.mivorio.dev128364.app179977.extra.PLAYER_TYPE", 2);
        this.episode.startPlayback(playIntent);
        return;
      }
      this.episode.setCacheState(CacheItemState.DOWNLOADED);
      this.episode.updateCacheStatus(fromUri, CacheItemState.DOWNLOADED);
      return;
    }
    if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.DELETED".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
      if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(this.episode.getFileUri())) return;
      this.episode.setStatusText(context.getString(R.string.status_deleted));
      // With a handler, an EpisodeCacheStateUpdater built from this receiver runs after 4500 ms
      // (4.5 s). Without one, the deleted text stays and only the toast follows.
      if (this.episode.progressHandler != null)
      {
        this.episode.progressHandler.postDelayed(new EpisodeCacheStateUpdater(this), 4500L);
      }
      // Duration 1 is Toast.LENGTH_LONG.
      Toast.makeText(this.episode, context.getString(R.string.downloaded_file_deleted), 1).show();
      return;
    }
    if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.CANCELLED".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
      if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(this.episode.getFileUri())) return;
      this.episode.setCacheState(CacheItemState.CANCELLED);
      this.episode.refreshView();
      return;
    }
    if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.ERROR".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
      if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(this.episode.getFileUri())) return;
      String errorMessage = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
      // An empty or missing message sets the generic ERROR state. Otherwise the message is shown
      // through the error_message format and the cache state is left unchanged.
      if (errorMessage == null || errorMessage.length() <= 0)
      {
        this.episode.setCacheState(CacheItemState.ERROR);
      }
      else
      {
        this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
      }
      this.episode.refreshView();
      return;
    }
    if ("com.mivorio.dev128364.app179977.AudioCache.broadcast.STATUS_CHANGE".equals(action))
    {
      String file = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FILE");
      // STATUS_CHANGE carries the file in the FILE extra instead of FROM_URI, but it is compared
      // with the same episode URI.
      if (file == null || file.length() <= 0 || !file.equals(this.episode.getFileUri())) return;
      String status = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.STATUS");
      if (status == null) return;
      // The status must be the exact name of a CacheItemState constant, such as "DOWNLOADED";
      // valueOf throws IllegalArgumentException for any other text.
      CacheItemState cacheItemState = CacheItemState.valueOf(status);
      this.episode.setCacheState(cacheItemState);
      this.episode.refreshView();
      return;
    }
  }
}
