/*
 * Broadcast receiver whose onReceive ignores every intent it gets; it only declares a Radio6779
 * field.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6779$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio6779 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
