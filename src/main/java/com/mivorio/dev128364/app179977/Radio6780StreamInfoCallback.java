/*
 * Receives stream metadata for one item, fills Radio6780's track info fields from it, then shows
 * dialog 2. With no info, only the item title is used. Otherwise the current song is appended to
 * the title, and a multi-line status text is built from listener counts and bitrate. Artist, album
 * and year are blanked in both cases.
 */
package com.mivorio.dev128364.app179977;

final class Radio6780StreamInfoCallback implements StreamInfoListener
{
    final Radio6780 radio;
    final AudioItem item;
    Radio6780StreamInfoCallback(Radio6780 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(StreamInfo info)
    {
        // Runs first whether or not info arrived, so dialog 3 and the pending item are always
        // cleared.
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        
        // Compared by reference with StreamInfo.empty(), so only that exact instance counts as
        // empty; another object with blank fields takes the else branch.
        if ((info == null) || (info == StreamInfo.empty()))
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        else
        {
            // For example, a title A and song B become A, a blank line, then B, joined with the
            // platform line separator.
            final String lineSep = System.getProperty("line.separator");
            
            // getCurrentSong must not return null here, since its length is read.
            if (info.getCurrentSong().length() > 0)
                radio.trackInfoTitle = (item.getTitle()) + lineSep + lineSep + (info.getCurrentSong());
            else
                radio.trackInfoTitle = item.getTitle();
            
    		StringBuilder message = new StringBuilder();
    		// Any nonzero status reads as online.
    		if (info.getStatus() != 0)
            	message.append(radio.getString(R.string.metadata_status_online));
            else
            	message.append(radio.getString(R.string.metadata_status_offline));
    		
    		message.append(lineSep);
    		
    		// Lines in order: status, current and unique listeners, peak, max, bitrate. The last
    		// line has no trailing separator.
    		message.append(radio.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners()));
    		message.append(lineSep);
    		
    		message.append(radio.getString(R.string.metadata_peak_listeners, info.getPeakListeners()));
    		message.append(lineSep);
    		
    		message.append(radio.getString(R.string.metadata_max_listeners, info.getMaxListeners()));
    		message.append(lineSep);
    		
    		message.append(radio.getString(R.string.metadata_bitrate, info.getBitrate()));
    		
    		radio.trackInfoShoutcast = message.toString();
        }
        
        // We don't want this information
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";

        radio.trackInfoDescription = item.getDescription();
        // The scroll offset is reset and trackInfoTask is cleared before showDialog(2), which
        // comes last.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoTask = null;
        radio.showDialog(2);
    }
}
