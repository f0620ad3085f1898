/*
 * Shows the track-info dialog with only the item's title and description, clearing every other
 * field and any pending info request first.
 */
package com.mivorio.dev128364.app179977;

final class ShowDialogRunnable implements Runnable {
   final Podcast2452 podcast;
   final AudioItem item;

   ShowDialogRunnable(Podcast2452 host, AudioItem currentItem) {
      podcast = host;
      item = currentItem;
   }

   public final void run() {
      podcast.removeDialog(3);
      podcast.infoItem = null;
      podcast.pendingTask = null;
      podcast.trackInfoTitle = item.getTitle();
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
      podcast.trackInfoShoutcast = "";
      podcast.trackInfoDescription = item.getDescription();
      // A scroll offset of 0 opens the dialog text at the top.
      podcast.trackInfoScrollY = 0;
      podcast.showingTrackInfo = true;
      podcast.showDialog(2);
   }
}
