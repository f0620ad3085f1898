package com.mivorio.dev128364.app179977;

final class PodcastProgressUpdater implements Runnable {
    final Podcast2454 podcast;

    PodcastProgressUpdater(Podcast2454 host) {
        this.podcast = host;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            String timeText;
            if (this.podcast.seekBar != null) {
                int position = this.podcast.audioService.getPosition();
                if (position != -1) {
                    this.podcast.seekBar.setProgress(position);
                    timeText = TimeFormatter.formatMillis(position);
                    this.podcast.setCurrentTime(timeText);
                } else {
                    this.podcast.seekBar.setProgress(position);
                    timeText = "0:00";
                    this.podcast.setCurrentTime(timeText);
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
