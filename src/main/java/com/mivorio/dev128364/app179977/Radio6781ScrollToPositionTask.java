/*
 * Scrolls the given ScrollView to the radio screen's saved track-info vertical offset, with the
 * horizontal position at zero.
 */
package com.mivorio.dev128364.app179977;

import android.widget.ScrollView;

final class Radio6781ScrollToPositionTask implements Runnable {

	final Radio6781 radio;
	final ScrollView scrollView;

	Radio6781ScrollToPositionTask(Radio6781 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	public void run() {
		scrollView.scrollTo(0, radio.mTrackInfoScrollY);
	}
}
