package com.mivorio.dev128364.app179977;

final class ProgressUpdateTask2 implements Runnable {
	ProgressUpdateTask2(Radio6781 radio) {
		this.radio = radio;
	}

	public void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int i = radio.audioService.getCurrentPosition();
				if (i != -1) {
					radio.seekBar.setProgress(i);
					Radio6781.access$5600(radio, Radio6781
							.formatTime(i));
				} else {
					radio.seekBar.setProgress(i);
					Radio6781.access$5600(radio, "0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressRunnable,
							1000L);
			} else {
				Radio6781.refreshProgress();
				int j = radio.audioService.getCurrentPosition();
				if (j != -1) {
					Radio6781.access$5600(radio, Radio6781
							.formatTime(j));
				} else {
					Radio6781.access$5600(radio, "0:00");
				}
				if (radio.audioService.isPlaying())
					radio.timeCurrentView.postDelayed(
							radio.progressRunnable, 1000L);
			}
		}
	}

	final Radio6781 radio;
}
