/*
 * Shows the playback position from the audio service on the radio screen. It sets the seek bar
 * when there is one and the current-time text, then reposts the shared progressRunnable one second
 * later while playback continues, so the display is polled until playing stops.
 */
package com.mivorio.dev128364.app179977;

final class Radio6781ProgressUpdateTask implements Runnable {
	Radio6781ProgressUpdateTask(Radio6781 radio) {
		this.radio = radio;
	}

	public void run() {
		if (radio.mAudioService != null) {
			if (radio.mSeekBar != null) {
				int progress = radio.mAudioService.getPosition();
				// A position of -1 shows 0:00 as the text, but the seek bar is still given -1.
				if (progress != -1) {
					radio.mSeekBar.setProgress(progress);
					radio.setCurrentTimeText(TimeFormatter.formatMillis(progress));
				} else {
					radio.mSeekBar.setProgress(progress);
					radio.setCurrentTimeText("0:00");
				}
				if (radio.mAudioService.isPlaying())
					radio.mSeekBar.postDelayed(radio.progressRunnable,
							1000L);
			} else {
				int progress = radio.mAudioService.getPosition();
				if (progress != -1) {
					radio.setCurrentTimeText(TimeFormatter.formatMillis(progress));
				} else {
					radio.setCurrentTimeText("0:00");
				}
				if (radio.mAudioService.isPlaying())
					radio.mTimeCurrentView.postDelayed(
							radio.progressRunnable, 1000L);
			}
		}
	}

	final Radio6781 radio;
}
