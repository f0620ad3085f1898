package com.mivorio.dev128364.app179977;

import android.app.Activity;

/**
 * Stand-in for the app builder's analytics hook: no analytics service is configured.
 */
public final class AppTracker {

	private AppTracker() {
	}

	/**
	 * Does nothing, so screens may call it on every start.
	 */
	public static void start(Activity activity) {
	}
}
