package com.mivorio.dev128364.app179977;

final class StopPlaybackTask implements Runnable
{
    final Radio6780 radio;
    final AudioItem item;
    StopPlaybackTask(Radio6780 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.cleanupStreamTask();
        radio.cancelTaskDialogIfVisible();

        radio.trackInfoTitle = item.getTitle();
        // We don't want this information
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";

        radio.icon = item.getIcon();
        radio.updateTrackInfoIcon();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
