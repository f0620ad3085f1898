/*
 * Removes dialog 3 and shows a long toast saying that track info could not be retrieved.
 */
package com.mivorio.dev128364.app179977;

import android.widget.Toast;

final class Radio6781TrackInfoErrorTask implements Runnable {
	Radio6781TrackInfoErrorTask(Radio6781 radio) {
		this.radio = radio;
	}

	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

	final Radio6781 radio;
}
