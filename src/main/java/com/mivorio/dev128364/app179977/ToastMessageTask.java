/*
 * Shows the stored message as a short toast, using the RSS service as the toast's context.
 */
package com.mivorio.dev128364.app179977;

import android.widget.Toast;

final class ToastMessageTask implements Runnable {
	public ToastMessageTask(RssService service, String message) {
		this.service = service;
		this.message = message;
	}

	public void run() {
		Toast.makeText(service, message, Toast.LENGTH_SHORT).show();
	}

	String message;
	
	final RssService service;
}
