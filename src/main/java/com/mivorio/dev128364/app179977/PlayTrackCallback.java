package com.mivorio.dev128364.app179977;

final class PlayTrackCallback implements LoadCallback {
	PlayTrackCallback(Radio6781 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onLoaded(TrackInfo trackInfo) {
		radio.removeDialog(3);
		Radio6781.access$4200(radio);
		radio.trackInfoTitle = this.item.getTitle();
		if (trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = this.item.getUrl();
		Radio6781.access$4600(radio);
		radio.showingTrackInfo = true;
		Radio6781.access$5000(radio);
		radio.showDialog(2);
	}

	final AudioItem item;
	final Radio6781 radio;
}
