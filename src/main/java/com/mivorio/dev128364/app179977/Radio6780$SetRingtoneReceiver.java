/*
 * A broadcast receiver bound to a Radio6780 that tells apart the ringtone-set and ringtone-error
 * actions but does nothing for either one or for any other action.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6780$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio6780 radio;

	public Radio6780$SetRingtoneReceiver(Radio6780 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		if ( "com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_SET".equals(action)) {
			;
		}
		else if ( "com.mivorio.dev128364.app179977.SetRingtoneService.ERROR".equals(action)) {
			;
		}
	}
}
