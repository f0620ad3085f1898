/*
 * Shows the track-info dialog for an item using only its title and description. It removes dialog
 * 3, clears the pending item and task, blanks the artist, album, year and Shoutcast fields, resets
 * the scroll offset, then shows dialog 2.
 */
package com.mivorio.dev128364.app179977;

final class Radio6781ResetTrackInfoTask implements Runnable {
	Radio6781ResetTrackInfoTask(Radio6781 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public void run() {
		radio.removeDialog(3);
		radio.mPendingTrackInfoItem = null;
		radio.mTrackInfoTask = null;
		radio.mTrackInfoTitle = this.item.getTitle();
		radio.mTrackInfoArtist = "";
		radio.mTrackInfoAlbum = "";
		radio.mTrackInfoYear = "";
		radio.mTrackInfoShoutcast = "";
		radio.mTrackInfoDescription = this.item.getDescription();
		radio.mTrackInfoScrollY = 0;
		radio.mShowingTrackInfo = true;
		radio.showDialog(2);
	}

	final AudioItem item;
	final Radio6781 radio;
}
