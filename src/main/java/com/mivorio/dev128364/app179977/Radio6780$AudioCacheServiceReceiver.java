/*
 * A broadcast receiver that holds a Radio6780 reference and ignores every intent it is given.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6780$AudioCacheServiceReceiver extends BroadcastReceiver {  
	
	Radio6780 radio;
	
	@Override
	public void onReceive( Context context, Intent intent ) {
	}
}
