package com.mivorio.dev128364.app179977;

final class PrepareTrackTask implements Runnable {
	PrepareTrackTask(Radio6781 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public void run() {
		radio.removeDialog(3);
		Radio6781.access$4200(radio);
		Radio6781.access$5000(radio);
		radio.trackInfoTitle = this.item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = this.item.getUrl();
		Radio6781.access$4600(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	final AudioItem item;
	final Radio6781 radio;
}
