/*
 * Receives loaded track metadata and fills the host's track-info fields before showing the info
 * dialog.
 */
package com.mivorio.dev128364.app179977;

final class Podcast2452MetadataCallback implements LoadCallback {
   final Podcast2452 podcast;
   final AudioItem item;

   Podcast2452MetadataCallback(Podcast2452 host, AudioItem trackItem) {
      podcast = host;
      item = trackItem;
   }

   public final void onLoaded(TrackInfo result) {
      podcast.removeDialog(3);
      podcast.infoItem = null;
      podcast.trackInfoTitle = item.getTitle();
      // A null result leaves artist, album and year empty. Title and description come from the
      // item either way, and the scroll offset resets to 0.
      if (result != null) {
         podcast.trackInfoArtist = result.getArtist();
         podcast.trackInfoAlbum = result.getAlbum();
         podcast.trackInfoYear = result.getYear();
      } else {
         podcast.trackInfoArtist = "";
         podcast.trackInfoAlbum = "";
         podcast.trackInfoYear = "";
      }
      podcast.trackInfoShoutcast = "";
      podcast.trackInfoDescription = item.getDescription();
      podcast.trackInfoScrollY = 0;
      podcast.showingTrackInfo = true;
      podcast.pendingTask = null;
      podcast.showDialog(2);
   }

}
