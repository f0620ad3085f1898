/*
 * Keeps the episode screen's seek bar and time text in sync with the player. It updates them only
 * while audio is playing or paused and the player is on this episode's playlist and track, and it
 * reposts itself every second while playing.
 */
package com.mivorio.dev128364.app179977;

final class Podcast2453EpisodeProgressUpdater implements Runnable {
    final Podcast2453_Episode episode;

    Podcast2453EpisodeProgressUpdater(Podcast2453_Episode host) {
        this.episode = host;
    }

    @Override
    public final void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            if (this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex) {
                int position = this.episode.audioService.getPosition();
                // Zero or negative positions show 0 and "0:00".
                if (position > 0) {
                    this.episode.seekBar.setProgress(position);
                    this.episode.setTimeText(TimeFormatter.formatMillis(position));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setTimeText("0:00");
                }
            }
            // Rescheduling does not depend on the track match, so the loop keeps running while
            // another track of any playlist plays.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.progressRunnable, 1000);
            }
        }
    }
}
