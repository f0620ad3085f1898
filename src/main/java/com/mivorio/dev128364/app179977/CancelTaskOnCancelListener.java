package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements
		android.content.DialogInterface.OnCancelListener {
	CancelTaskOnCancelListener(Radio6781 radio) {
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio6781.access$5000(radio);
			Radio6781.access$4200(radio);
			radio.removeDialog(3);
		}
	}

	final Radio6781 radio;
}
