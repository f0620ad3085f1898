/*
 * Fills the Podcast2454 screen's track-info fields from a stream-info result and opens dialog 2
 * after removing loading dialog 3. With no info only the title and description are set. Otherwise
 * the current song is appended to the title, and a multi-line status block is built from the
 * server's listener counts and bitrate. Artist, album and year are blanked in both cases.
 */
package com.mivorio.dev128364.app179977;

final class ListenerStatsCallback implements StreamInfoListener {
    final AudioItem item;
    final Podcast2454 podcast;

    ListenerStatsCallback(Podcast2454 host, AudioItem item) {
        this.podcast = host;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        CharSequence activeStatus;
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        // Both null and the shared empty instance, compared by identity, are treated as having no
        // data.
        if (info == null || info == StreamInfo.empty()) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            this.podcast.trackInfoShoutcast = "";
        } else {
            // Lines are joined with the platform separator; for example, title "Radio" and song
            // "Song" give "Radio", a blank line, then "Song".
            String lf = System.getProperty("line.separator");
            if (info.getCurrentSong().length() > 0) {
                this.podcast.trackInfoTitle = this.item.getTitle() + lf + lf + info.getCurrentSong();
            } else {
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // Any nonzero status is shown as online.
            if (info.getStatus() != 0) {
                activeStatus = this.podcast.getString(R.string.metadata_status_online);
            } else {
                activeStatus = this.podcast.getString(R.string.metadata_status_offline);
            }
            this.podcast.trackInfoShoutcast = activeStatus + lf + this.podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()) + lf + this.podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners()) + lf + this.podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners()) + lf + this.podcast.getString(R.string.metadata_bitrate, info.getBitrate());
        }
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        // Clearing currentTask marks the load as finished before the result dialog opens.
        this.podcast.currentTask = null;
        this.podcast.showDialog(2);
    }
}
