/*
 * Builds the About dialog that every screen shows as dialog 0.
 */
package com.mivorio.dev128364.app179977;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class DialogFactory {

	private DialogFactory() {
	}

	// Dialog 0 of every screen: About.
	public static Dialog createDialog(Activity activity) {
		// A null listener on the OK button means it only dismisses the dialog.
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(R.string.about_text)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
