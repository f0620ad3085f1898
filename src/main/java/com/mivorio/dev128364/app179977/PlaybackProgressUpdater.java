/*
 * Updates Podcast2453's seek bar and current-time text from the player position. While audio plays
 * it reposts itself through progressRunnable every second, and once playback stops the loop ends
 * until it is posted again.
 */
package com.mivorio.dev128364.app179977;

final class PlaybackProgressUpdater implements Runnable {
    final Podcast2453 podcast;

    PlaybackProgressUpdater(Podcast2453 host) {
        this.podcast = host;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 is passed to the seek bar unchanged, while the text falls back
                // to "0:00".
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTimeText(Podcast2453.formatTime(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTimeText("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.progressRunnable, 1000);
                    return;
                }
                return;
            }
        }
    }
}
