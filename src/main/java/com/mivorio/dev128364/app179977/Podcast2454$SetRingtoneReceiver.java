/*
 * Matches the ringtone service's set and error broadcasts for the Podcast2454 screen and takes no
 * action on either.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2454$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * The owning activity is held for the receiver's lifetime.
	 */
	final Podcast2454 activity;

	public Podcast2454$SetRingtoneReceiver(Podcast2454 podcast)
	{
		activity = podcast;
	}

	@Override public void onReceive(Context c, Intent i)
	{
		String action = i.getAction();
		if ("com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev128364.app179977.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
