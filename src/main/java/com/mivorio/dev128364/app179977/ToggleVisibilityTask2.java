package com.mivorio.dev128364.app179977;

import android.view.View;

final class ToggleVisibilityTask2 implements Runnable {
	ToggleVisibilityTask2(Radio6781 radio) {
		this.radio = radio;
	}

	public void run() {
		if (radio.mTimeCurrentView != null) {
			if (radio.mTimeTextHidden) {
				radio.mTimeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.mTimeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.mTimeTextHidden = !radio.mTimeTextHidden;
		}
	}

	final Radio6781 radio;
}
