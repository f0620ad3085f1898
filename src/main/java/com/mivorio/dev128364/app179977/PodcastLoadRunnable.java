/*
 * Shows an item's track info without loaded details. It removes dialog 3, clears the pending item
 * and task, and fills title and description from the item with empty artist, album, year and
 * shoutcast fields. It then opens dialog 2 scrolled to the top.
 */
package com.mivorio.dev128364.app179977;

final class PodcastLoadRunnable implements Runnable {
	final Podcast2454 podcast;
	final AudioItem item;
	
	PodcastLoadRunnable(Podcast2454 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}
	
	public final void run() {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.currentTask = null;

        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
        
        podcast.showingTrackInfo = true;
    	podcast.showDialog(2);
	}
}
