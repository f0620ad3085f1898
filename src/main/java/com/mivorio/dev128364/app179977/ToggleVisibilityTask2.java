package com.mivorio.dev128364.app179977;

import android.view.View;

final class ToggleVisibilityTask2 implements Runnable {
	ToggleVisibilityTask2(Radio6781 radio) {
		this.radio = radio;
	}

	public void run() {
		if (radio.timeCurrentView != null) {
			if (radio.timeVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.timeVisible = !radio.timeVisible;
		}
	}

	final Radio6781 radio;
}
