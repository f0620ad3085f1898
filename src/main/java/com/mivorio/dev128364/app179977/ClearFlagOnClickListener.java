/*
 * Dialog click listener that clears mShowingTrackInfo on the radio screen for any button, whatever
 * the value of which.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class ClearFlagOnClickListener implements
		android.content.DialogInterface.OnClickListener {
	ClearFlagOnClickListener(Radio6781 radio) {
		this.radio = radio;
	}

	public void onClick(DialogInterface dialog, int which) {
		radio.mShowingTrackInfo = false;
	}

	final Radio6781 radio;
}
