/*
 * Applies user drags of the episode seek bar. It seeks the player when the player is on this
 * track, updates the time text and stores the position in the cache service for the episode's
 * file.
 */
package com.mivorio.dev128364.app179977;

import android.widget.SeekBar;

final class Podcast2453EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast2453_Episode episode;

    Podcast2453EpisodeSeekBarListener(Podcast2453_Episode host) {
        this.episode = host;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as those from the progress updater, have fromUser false and
        // are ignored, so setting progress never triggers a seek.
        if (fromUser && this.episode.audioService != null) {
            if (this.episode.playlist != null && this.episode.playlist.matches(this.episode.audioService.getPlaylist()) && this.episode.audioService.getCurrentIndex() == this.episode.trackIndex) {
                this.episode.audioService.seekTo(progress);
            }
            // The time text and saved cache position change even when another track is playing, so
            // a start point can be chosen before playback.
            this.episode.setTimeText(TimeFormatter.formatMillis(progress));
            if (this.episode.cacheService != null) {
                this.episode.cacheService.setProgress(this.episode.getFileUri(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
