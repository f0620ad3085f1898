/*
 * Shows track-info dialog 2 for the given item with only its title and description. It closes
 * loading dialog 3, clears the pending task and item, blanks the artist, album, year and stream
 * fields, and resets the scroll to the top.
 */
package com.mivorio.dev128364.app179977;

final class ResetTrackInfoTask implements Runnable {
    final AudioItem item;
    final Podcast2453 podcast;

    ResetTrackInfoTask(Podcast2453 host, AudioItem currentItem) {
        this.podcast = host;
        this.item = currentItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        this.podcast.currentTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(2);
    }
}
