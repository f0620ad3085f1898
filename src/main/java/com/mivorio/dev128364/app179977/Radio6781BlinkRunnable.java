/*
 * Toggles the radio screen's current-time view between visible and invisible on each run and flips
 * mBlinkVisible; it does nothing while that view is null.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;

final class Radio6781BlinkRunnable implements Runnable {
	Radio6781BlinkRunnable(Radio6781 radio) {
		this.radio = radio;
	}

	public void run() {
		if (radio.mTimeCurrentView != null) {
			if (radio.mBlinkVisible) {
				radio.mTimeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.mTimeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.mBlinkVisible = !radio.mBlinkVisible;
		}
	}

	final Radio6781 radio;
}
