/*
 * Shows a file download's progress, cancellation and failure on one episode screen. Each broadcast
 * is dropped unless its FROM_URI equals the episode's file URI. Progress becomes status text, and
 * downloads of known size also get a formatted size pair. Cancel and error both clear the
 * episode's download state before the view is refreshed.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2453_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
  final Podcast2453_Episode episode;
  
  public Podcast2453_Episode$FileDownloaderReceiver(Podcast2453_Episode episode)
  {
    super();
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev128364.app179977.FileDownloader.broadcast.PROGRESS".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
      if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(this.episode.getFileUri())) return;
      // Both byte counts default to 0 when their extras are missing.
      long progressBytes = intent.getLongExtra("com.mivorio.dev128364.app179977.extra.PROGRESS_BYTES", 0L);
      long totalBytes = intent.getLongExtra("com.mivorio.dev128364.app179977.extra.TOTAL_BYTES", 0L);
      // With a known total, for example 512000 of 1024000 bytes, the x-of-y format is used and
      // both formatted sizes also go to updateProgressText. A total of zero or less shows only the
      // amount downloaded so far, and the size pair is left untouched.
      if (totalBytes > 0L)
      {
        String format = context.getString(R.string.downloading_x_of_y_bytesize);
        String progressText = TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes, format);
        this.episode.setStatusText(progressText);
        String progressSize = TimeFormatter.formatBytes(progressBytes);
        String totalSize = TimeFormatter.formatBytes(totalBytes);
        this.episode.updateProgressText(progressSize, totalSize);
      }
      else
      {
        String format = context.getString(R.string.downloading_x_bytesize);
        String progressText = TimeFormatter.formatDownloadedSize(context, progressBytes, format);
        this.episode.setStatusText(progressText);
      }
      // The view is refreshed after either branch, so every accepted progress broadcast redraws it
      // once.
      this.episode.refreshView();
      return;
    }
    if ("com.mivorio.dev128364.app179977.FileDownloader.broadcast.CANCELLED".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
      if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(this.episode.getFileUri())) return;
      // CANCELLED is set before the reset, so the single refresh that follows shows both changes.
      this.episode.setCacheState(CacheItemState.CANCELLED);
      this.episode.resetDownloadState();
      this.episode.refreshView();
      return;
    }
    if ("com.mivorio.dev128364.app179977.FileDownloader.broadcast.ERROR".equals(action))
    {
      String fromUri = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.FROM_URI");
      if (fromUri == null || fromUri.length() <= 0 || !fromUri.equals(this.episode.getFileUri())) return;
      String errorMessage = intent.getStringExtra("com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
      // An empty or missing message sets the generic ERROR state; otherwise the formatted message
      // replaces the status text and the cache state is kept.
      if (errorMessage == null || errorMessage.length() <= 0)
      {
        this.episode.setCacheState(CacheItemState.ERROR);
      }
      else
      {
        this.episode.setStatusText(context.getString(R.string.error_message, errorMessage));
      }
      // Unlike the cache receiver's ERROR branch, this one also clears the download state.
      this.episode.resetDownloadState();
      this.episode.refreshView();
      return;
    }
  }
}
