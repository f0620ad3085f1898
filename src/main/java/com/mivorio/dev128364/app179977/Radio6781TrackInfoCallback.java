/*
 * Receives loaded track info for an item and fills the radio screen's track-info fields before
 * showing dialog 2. The title and description come from the item, artist, album and year come from
 * the result, and the pending request and task are cleared.
 */
package com.mivorio.dev128364.app179977;

final class Radio6781TrackInfoCallback implements LoadCallback {
	Radio6781TrackInfoCallback(Radio6781 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onLoaded(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.mPendingTrackInfoItem = null;
		radio.mTrackInfoTitle = this.item.getTitle();
		// A null result leaves artist, album and year empty instead of failing.
		if (trackInfo != null) {
			radio.mTrackInfoArtist = trackInfo.getArtist();
			radio.mTrackInfoAlbum = trackInfo.getAlbum();
			radio.mTrackInfoYear = trackInfo.getYear();
		} else {
			radio.mTrackInfoArtist = "";
			radio.mTrackInfoAlbum = "";
			radio.mTrackInfoYear = "";
		}
		radio.mTrackInfoShoutcast = "";
		radio.mTrackInfoDescription = this.item.getDescription();
		radio.mTrackInfoScrollY = 0;
		radio.mShowingTrackInfo = true;
		radio.mTrackInfoTask = null;
		radio.showDialog(2);
	}

	final AudioItem item;
	final Radio6781 radio;
}
