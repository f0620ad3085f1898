package com.mivorio.dev128364.app179977;

import android.widget.ScrollView;

final class ScrollToPositionTask2 implements Runnable {

	final Radio6781 radio;
	final ScrollView scrollView;

	ScrollToPositionTask2(Radio6781 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public void run() {
		scrollView.scrollTo(0, radio.mTrackInfoScrollY);
	}
}
