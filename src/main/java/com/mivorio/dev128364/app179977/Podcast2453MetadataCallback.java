/*
 * Builds the info dialog text for a stream from the returned stream info, then shows the dialog.
 */
package com.mivorio.dev128364.app179977;

final class Podcast2453MetadataCallback implements StreamInfoListener {
   final Podcast2453 podcast;
   final AudioItem item;

   Podcast2453MetadataCallback(Podcast2453 host, AudioItem trackItem) {
      podcast = host;
      item = trackItem;
   }

   public final void onStreamInfo(StreamInfo result) {
      podcast.removeDialog(3);
      podcast.trackInfoItem = null;
      // Stream details are used only for a non-null result that is not the object returned by
      // StreamInfo.empty(), compared by reference. Otherwise only the item title is shown.
      if (result != null && result != StreamInfo.empty()) {
         String lineBreak = System.getProperty("line.separator");

         // A non-empty current song is added below the title after a blank line.
         if (result.getCurrentSong().length() > 0) {
            podcast.trackInfoTitle = item.getTitle() + lineBreak + lineBreak + result.getCurrentSong();
         } else {
            podcast.trackInfoTitle = item.getTitle();
         }

            // The status block lists online or offline (any non-zero status counts as online),
            // then current and unique listeners, peak, max and bitrate, one per line.
            podcast.trackInfoShoutcast = (result.getStatus() != 0 ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)) + lineBreak + podcast.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners()) + lineBreak + podcast.getString(R.string.metadata_peak_listeners, result.getPeakListeners()) + lineBreak + podcast.getString(R.string.metadata_max_listeners, result.getMaxListeners()) + lineBreak + podcast.getString(R.string.metadata_bitrate, result.getBitrate());

      } else {
         podcast.trackInfoTitle = item.getTitle();
         podcast.trackInfoShoutcast = "";
      }
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
      podcast.trackInfoDescription = item.getDescription();
      podcast.trackInfoScrollY = 0;
      podcast.showingTrackInfo = true;
      podcast.currentTask = null;
      podcast.showDialog(2);
   }

}
