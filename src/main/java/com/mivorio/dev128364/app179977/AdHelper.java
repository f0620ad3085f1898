package com.mivorio.dev128364.app179977;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the app builder's ad framework: no ad network is configured, so the
 * banner is the no-op NullSlideBanner and every life-cycle hook does nothing.
 */
public final class AdHelper {

	private AdHelper() {
	}

	/**
	 * The result is whatever the banner's show returns; the last argument is not read.
	 */
	public static boolean setUp(Activity activity, ViewGroup container, AdPosition position, boolean unused) {
		return new NullSlideBanner().show(activity, container, position);
	}

	/**
	 * These hooks do nothing, so a screen may call them at any point of its life cycle.
	 */
	public static void onBackPressed(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void pause() {
	}

	public static void restart() {
	}

	public static void stop() {
	}
}
