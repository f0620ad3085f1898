/*
 * Tells whether an activity exists and is not finishing, before UI is shown.
 */
package com.mivorio.dev128364.app179977;

import android.app.Activity;

final class ActivityGuard {

	static boolean canShow(Activity activity) {
		return activity != null && !activity.isFinishing();
	}
}
