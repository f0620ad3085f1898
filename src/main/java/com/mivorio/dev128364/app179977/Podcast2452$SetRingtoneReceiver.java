/*
 * Keeps a reference to the Podcast2452 screen but does nothing with any broadcast it receives.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2452$SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast2452 podcast;

	public Podcast2452$SetRingtoneReceiver(Podcast2452 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
