/*
 * Receives loaded track details for one item, fills Radio6780's track info fields, then shows
 * dialog 2. A null result still shows the item title, with artist, album and year left empty.
 */
package com.mivorio.dev128364.app179977;

final class TrackDetailsCallback implements LoadCallback
{
    final Radio6780 radio;
    final AudioItem item;
    TrackDetailsCallback(Radio6780 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onLoaded(TrackInfo trackInfo)
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        
        // The title always comes from the item, never from trackInfo.
        radio.trackInfoTitle = item.getTitle();
        
        if (trackInfo != null)
        {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            // Unable to get track info
            // but we can display the title
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        
        // We don't want this information
        radio.trackInfoShoutcast = "";

        // Stream text has already been blanked above. The scroll offset is reset and the task
        // cleared before showDialog(2), which must stay last.
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
