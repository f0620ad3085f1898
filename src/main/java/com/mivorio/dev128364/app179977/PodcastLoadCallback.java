/*
 * Handles a finished track info load. It removes dialog 3, fills the podcast's title and
 * description from the item, and fills artist, album and year from the result, using empty strings
 * when info is null. It then resets the scroll offset, clears the task and opens dialog 2.
 */
package com.mivorio.dev128364.app179977;

final class PodcastLoadCallback implements LoadCallback {
	final Podcast2454 podcast;
	final AudioItem item;
	
	PodcastLoadCallback(Podcast2454 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	public final void onLoaded(TrackInfo info) {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        if (info != null) {
        	podcast.trackInfoArtist = info.getArtist();
	        podcast.trackInfoAlbum = info.getAlbum();
	        podcast.trackInfoYear = info.getYear();
        }
        else {
	        podcast.trackInfoArtist = "";
	        podcast.trackInfoAlbum = "";
	        podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
		podcast.trackInfoScrollY = 0;
        
        podcast.showingTrackInfo = true;
		podcast.currentTask = null;
    	podcast.showDialog(2);
	}
}
