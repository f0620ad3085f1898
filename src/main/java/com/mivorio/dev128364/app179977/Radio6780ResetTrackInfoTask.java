/*
 * Runnable that removes dialog 3, clears the pending item and task, and shows dialog 2 for the
 * item with only its title and description filled in.
 */
package com.mivorio.dev128364.app179977;

final class Radio6780ResetTrackInfoTask implements Runnable
{
    final Radio6780 radio;
    final AudioItem item;
    Radio6780ResetTrackInfoTask(Radio6780 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.pendingTrackItem = null;
        radio.trackInfoTask = null;

        // Artist, album, year and stream text are blanked and the scroll offset is reset to 0. All
        // of this happens before showDialog(2), which comes last.
        radio.trackInfoTitle = item.getTitle();
        // We don't want this information
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
