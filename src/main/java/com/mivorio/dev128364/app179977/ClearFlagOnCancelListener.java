/*
 * Dialog cancel listener that clears mShowingTrackInfo on the radio screen, so track info is no
 * longer marked as showing.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class ClearFlagOnCancelListener implements
		android.content.DialogInterface.OnCancelListener {
	ClearFlagOnCancelListener(Radio6781 radio) {
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog) {
		radio.mShowingTrackInfo = false;
	}

	final Radio6781 radio;
}
