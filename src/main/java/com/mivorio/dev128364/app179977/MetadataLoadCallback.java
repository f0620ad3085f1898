/*
 * Receives loaded track metadata for Podcast2453. It closes loading dialog 3, copies the title,
 * description and artist, album and year into the host's track-info fields, and opens dialog 2
 * scrolled to the top.
 */
package com.mivorio.dev128364.app179977;

final class MetadataLoadCallback implements LoadCallback {
    final AudioItem item;
    final Podcast2453 podcast;

    MetadataLoadCallback(Podcast2453 host, AudioItem item) {
        this.podcast = host;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackInfo trackInfo) {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year left blank.
        if (trackInfo != null) {
            this.podcast.trackInfoArtist = trackInfo.getArtist();
            this.podcast.trackInfoAlbum = trackInfo.getAlbum();
            this.podcast.trackInfoYear = trackInfo.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.currentTask = null;
        this.podcast.showDialog(2);
    }
}
