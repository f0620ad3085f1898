/*
 * Updates Podcast2454's seek bar and current-time text from the player position, reposting itself
 * through progressRunnable every second while audio plays; the loop stops once playback stops.
 */
package com.mivorio.dev128364.app179977;

final class PodcastProgressUpdater implements Runnable {
    final Podcast2454 podcast;

    PodcastProgressUpdater(Podcast2454 host) {
        this.podcast = host;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                // A position of -1 reaches the seek bar unchanged while the text shows "0:00".
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime(TimeFormatter.formatMillis(position));
                } else {
                    this.podcast.seekBar.setProgress(position);
                    this.podcast.setCurrentTime("0:00");
                }
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.progressRunnable, 1000);
                }
            }
        }
    }
}
