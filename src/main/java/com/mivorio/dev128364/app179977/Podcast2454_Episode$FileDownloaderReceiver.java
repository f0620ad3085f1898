/*
 * Reflects file-downloader broadcasts on one episode screen and ignores any broadcast whose
 * FROM_URI is not the episode's file. Progress broadcasts update the status text and progress
 * labels. Cancel and error broadcasts first set the cache state or error text, then reset the
 * download state and refresh the view.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2454_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	final Podcast2454_Episode episode;

	public Podcast2454_Episode$FileDownloaderReceiver(Podcast2454_Episode owner)
	{
		episode = owner;
	}

	@Override public void onReceive(Context c, Intent i)
	{
		String action = i.getAction();
		
		if ("com.mivorio.dev128364.app179977.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fromUri = i.getStringExtra(
				"com.mivorio.dev128364.app179977.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 &&
			    fromUri.equals(episode.getFileUri()))
			{
				long progressBytes = i.getLongExtra(
					"com.mivorio.dev128364.app179977.extra.PROGRESS_BYTES", 0);
				long totalBytes = i.getLongExtra(
					"com.mivorio.dev128364.app179977.extra.TOTAL_BYTES", 0);
				
				// A total of 0, the default when the extra is absent, selects the size-only text.
				// For example, 0 total with 512000 progress bytes shows only the downloaded size,
				// and the progress labels are not updated.
				if (totalBytes > 0)
				{
					String status = TimeFormatter.formatDownloadProgress(c,
						progressBytes, totalBytes, 
						c.getString(R.string.downloading_x_of_y_bytesize));
					episode.setStatusText(status);
					// Both byte counts go through formatBytes, so the labels show readable sizes
					// rather than raw counts.
					episode.updateProgressText(
						TimeFormatter.formatBytes(progressBytes),
						TimeFormatter.formatBytes(totalBytes));
				}
				else
					episode.setStatusText(TimeFormatter.formatDownloadedSize(c, progressBytes, 
						c.getString(R.string.downloading_x_bytesize)));
					
				episode.refreshView();
			}
		}
		else if ("com.mivorio.dev128364.app179977.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fromUri = i.getStringExtra(
				"com.mivorio.dev128364.app179977.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 &&
			    fromUri.equals(episode.getFileUri()))
			{
				// The state is set to CANCELLED before the download state is reset, and the
				// refresh then draws both.
				episode.setCacheState(CacheItemState.CANCELLED);
				episode.resetDownloadState();
				episode.refreshView();
			}
		}
		else if ("com.mivorio.dev128364.app179977.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fromUri = i.getStringExtra(
				"com.mivorio.dev128364.app179977.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0 &&
			    fromUri.equals(episode.getFileUri()))
			{
				String errorMessage = i.getStringExtra(
					"com.mivorio.dev128364.app179977.extra.ERROR_MESSAGE");
				
				// With a message, only the status text changes; without one, the cache state
				// becomes ERROR.
				if (errorMessage != null && errorMessage.length() > 0)
					episode.setStatusText(c.getString(R.string.error_message,
						errorMessage));
				else
					episode.setCacheState(CacheItemState.ERROR);
				episode.resetDownloadState();
				episode.refreshView();
			}
		}
	}
}
