/*
 * Receives ringtone service broadcasts for a Podcast2453 activity; both handled actions have empty
 * branches, so neither one has any effect.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2453$SetRingtoneReceiver
				extends BroadcastReceiver
	{
		final Podcast2453 podcast;

		/** Create a new receiver for the specified context. */
		public Podcast2453$SetRingtoneReceiver(Podcast2453 podcast)
		{
			this.podcast = podcast;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Matches on the action only; no extras are read and the activity reference is not
			// used.
			if ("com.mivorio.dev128364.app179977.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				//a ringtone has been set
			}
			else if ("com.mivorio.dev128364.app179977.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
