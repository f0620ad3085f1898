/*
 * Handles the playlist manager service's broadcasts for Radio6779. The service puts its result in
 * the static Radio6779_PlaylistManager current playlist before it broadcasts. The LOADED and
 * EXPANDED branches read that value, set repeat off and the screen's play order, sync it to the
 * audio service and rebuild the list. A cache miss (NOT_LOADED) calls radio.expandPlaylist, and
 * the expansion result comes back here as EXPANDED or ERROR. The refresh spinner is hidden after
 * an expansion finishes, or after it fails with ERROR_EXPANDING.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6779$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio6779 radio;
	
	public Radio6779$PlaylistManagerReceiver(Radio6779 radio) {
		super();
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			
			// check if playlist is currently playing before assigning it
			boolean isCurrentPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null
				|| radio.audioService.getPlaylist().matches(radio.playlist)); 
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlayOrder playOrder = radio.getPlaylistMode();
			
			Playlist playlist = Radio6779_PlaylistManager.getCurrentPlaylist();
			// With no current playlist the UI is left unchanged.
			if (playlist == null) return;

			radio.playlist = playlist;
			radio.playlist.setRepeatMode(repeatMode);
			radio.playlist.setPlayOrder(playOrder);
			radio.syncServicePlaylist(radio.playlist);
			radio.populateList(radio.getListView());
			// Only the loaded branch saves; the expanded branch leaves saving to the service.
			radio.savePlaylist();
			
			if (isCurrentPlaylist) {
				radio.audioService.setPlaylist(radio.playlist); 
				radio.audioService.setPlayerType(3);
			}

			radio.refreshPlaybackUi();
			
			// Blink the time display if playback is paused
			if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused)
				radio.startBlinking();
			
			
		} else if ("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			
			// Playlist not loaded from cache, so expand a live playlist.
			radio.expandPlaylist();
			
		} else if ("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			
			Playlist playlist;

			// check if playlist is currently playing before assigning it
			boolean isCurrentPlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null
				|| radio.audioService.getPlaylist().matches(radio.playlist));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlayOrder playOrder = radio.getPlaylistMode();
			
			playlist = Radio6779_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {

				radio.playlist = playlist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlayOrder(playOrder);
				radio.syncServicePlaylist(radio.playlist);
				radio.populateList(radio.getListView());

				if (isCurrentPlaylist) {
					radio.audioService.setPlaylist(radio.playlist); 
					radio.audioService.setPlayerType(3);
				}
				
			}
			// The spinner is hidden even when no expanded playlist is available.
			radio.hideRefreshSpinner();
			
		} else if ("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
			
		} else if ("com.mivorio.dev128364.app179977.Radio6779.PlaylistManager.broadcast.ERROR".equals(action)) {
			
			String statusName = intent.getStringExtra("com.mivorio.dev128364.app179977.PlaylistManager.extra.STATUS");	
			// valueOf throws for an unknown name; a missing extra gives null and is ignored.
			// Statuses not listed, such as ERROR_LOADING, do nothing.
			PlaylistStatus status = statusName==null ? null : PlaylistStatus.valueOf(statusName);
			
			if (status != null) {
				switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshSpinner();
						break;
					case CANCELLED_EXPANDING:
					case CANCELLED_LOADING:
						break;
				}
			}
		}
	}
	
}
