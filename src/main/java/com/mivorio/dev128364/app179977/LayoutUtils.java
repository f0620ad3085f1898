/*
 * Animates only when an activity is present.
 */
package com.mivorio.dev128364.app179977;

import android.app.Activity;

final class LayoutUtils {

	static boolean shouldAnimate(Activity activity) {
		return activity != null;
	}
}
