/*
 * Dialog cancel listener for the radio screen: when a track-info task is pending, it cancels it,
 * clears the task and pending item, and removes dialog 3.
 */
package com.mivorio.dev128364.app179977;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements
		android.content.DialogInterface.OnCancelListener {
	CancelTaskOnCancelListener(Radio6781 radio) {
		this.radio = radio;
	}

	public void onCancel(DialogInterface dialog) {
		// With no task pending, cancelling changes nothing.
		if (radio.mTrackInfoTask != null) {
			radio.mTrackInfoTask.cancel(true);
			radio.mTrackInfoTask = null;
			radio.mPendingTrackInfoItem = null;
			radio.removeDialog(3);
		}
	}

	final Radio6781 radio;
}
