package com.mivorio.dev128364.app179977;

final class ProgressUpdateRunnable implements Runnable {
	final Podcast2454_Episode episode;
	
	ProgressUpdateRunnable(Podcast2454_Episode episode) {
		this.episode = episode;
	}

	public final void run() {
        if (episode.progressBar != null && episode.audioService != null) {
    		if (episode.audioService.isPlaying() || episode.audioService.isPaused()) {
    			boolean playing = false;
    			if (episode.playlist != null) {
    				Playlist sPlaylist = episode.audioService.getPlaylist();
    				playing = episode.playlist.isSame(sPlaylist);
    				playing = playing && episode.audioService.getCurrentIndex() == episode.playlistIndex;
    			}
    			if (playing) {
    				int position = episode.audioService.getPosition();
    				if (position > 0) {
    					episode.progressBar.setProgress(position);
    					String text = TimeFormatter.formatMillis(position);
    					episode.setTimeText(text);
    				}
    				else {
    					episode.progressBar.setProgress(0);
						episode.setTimeText("0:00");
    				}
    			}
    			
				// Keep updating while playing
				if (episode.audioService.isPlaying()) {
					episode.progressBar.postDelayed(episode.progressRunnable, 1000);
				}
    		}
        }
	}
}
