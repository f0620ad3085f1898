package com.mivorio.dev128364.app179977;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds an episode screen to the audio service and reconciles the episode's playlist with the one
 * the service already holds.
 */
final class AudioServiceConnection implements ServiceConnection {
	final Podcast2454_Episode episode;
	
	AudioServiceConnection(Podcast2454_Episode episode) {
		this.episode = episode;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast assumes the service runs in this process and hands back a LocalBinder; any
		// other binder throws ClassCastException.
		LocalBinder binder = (LocalBinder) service;
		episode.audioService = (AudioService) binder.getService();
		
		if (episode.audioService != null) {
			episode.audioBound = true;
			episode.onAudioServiceConnected();
			// The episode's own playlist replaces the service's only when the service has none, an
			// empty one, or one not yet started.
			if (episode.playlist != null) {
				Playlist sPlaylist = episode.audioService.getPlaylist();
				
				if (sPlaylist == null || sPlaylist.size() == 0) {
					// No playlist so send existing one
					episode.audioService.setPlaylist(episode.playlist);
					episode.audioService.setPlayerType(2);
				}
				else if (episode.playlist.matches(sPlaylist)) {
					// Playlist started so sync with it
					episode.playlist = sPlaylist;
				}
				else {
					// Playlist has not started or been 'played' so use episode's
					PlayerState state = sPlaylist.getState();
					if (state == PlayerState.Preparing || state == PlayerState.Playing || state == PlayerState.Paused) {
						// Existing playlist has started so do not resend
					}
					else {
						episode.audioService.setPlaylist(episode.playlist);
						episode.audioService.setPlayerType(2);
					}
				}
				
				episode.invalidateOptionsMenu();
				
				// Sync with audio
				if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.trackIndex
						&& episode.audioService.playerState == PlayerState.Paused) {
					// Is the track selected the one paused? If so show play button
					AudioItem playItem = episode.playlist.getCurrentItem();
					if (playItem != null) {
						AudioItem serviceItem = episode.audioService.getCurrentItem();
						if (playItem.matches(serviceItem)) {
							episode.showPlayButton();
						}
					}
				}
			}
			else {
				// Get current if one being played
				Playlist sPlaylist = episode.audioService.getPlaylist();
				// With no playlist of its own, the episode adopts the service's only for player
				// type 2 and when the owner class or id matches this class name.
				if (sPlaylist != null && sPlaylist.size() > 0 && episode.audioService.getPlayerType() == 2) {
					String className = episode.getClass().getName();
					if (className.equals(sPlaylist.getOwnerClass()) || className.contains(sPlaylist.getId())) {
						episode.playlist = sPlaylist;
						episode.setTrackIndex(episode.playlist.getCurrentIndex());
					}
				}
			}
		}
	}

	/**
	 * Clears the binding so code that checks audioService for null stops using it.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		episode.audioBound = false;
		episode.audioService = null;
	}
}
