/*
 * Polls the audio service about once a second to move the episode's seek bar and time label to the
 * playback position. They are updated only when the service is playing this episode's playlist at
 * the selected track. The runnable reposts itself through the seek bar only while playback
 * continues, so the loop ends once the service pauses or stops.
 */
package com.mivorio.dev128364.app179977;

final class ProgressUpdateRunnable implements Runnable {
	final Podcast2454_Episode episode;
	
	ProgressUpdateRunnable(Podcast2454_Episode episode) {
		this.episode = episode;
	}

	public final void run() {
        if (episode.seekBar != null && episode.audioService != null) {
    		if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
    			boolean playing = false;
    			if (episode.playlist != null) {
    				Playlist sPlaylist = episode.audioService.getPlaylist();
    				playing = episode.playlist.matches(sPlaylist);
    				playing = playing && episode.audioService.getCurrentIndex() == episode.trackIndex;
    			}
    			if (playing) {
    				int position = episode.audioService.getPosition();
    				// A position of zero or less resets both the bar and the label to zero.
    				if (position > 0) {
    					episode.seekBar.setProgress(position);
    					episode.setTimeText(TimeFormatter.formatMillis(position));
    				}
    				else {
    					episode.seekBar.setProgress(0);
						episode.setTimeText("0:00");
    				}
    			}
    			
				// Keep updating while playing
				if (episode.audioService.isPlaying()) {
					episode.seekBar.postDelayed(episode.progressRunnable, 1000);
				}
    		}
        }
	}
}
