/*
 * Applies results from Radio6780_PlaylistManager to the Radio6780 screen. The loaded and expanded
 * broadcasts take the manager's static playlist and set its repeat mode and play order. They
 * install it in the activity and its list, and pass it to the audio service when that service
 * holds the same playlist or none. A not-loaded broadcast starts expansion. The spinner is hidden
 * after an expanded broadcast or an ERROR_EXPANDING error.
 */
package com.mivorio.dev128364.app179977;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio6780$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio6780 radio;
	
    public Radio6780$PlaylistManagerReceiver( Radio6780 radio ) {
    	super();
        this.radio = radio;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        final String intentAction = intent.getAction();

		boolean managePlayer = false;

        if ( Radio6780_PlaylistManager.BROADCAST_PLAYLIST_LOADED.equals( intentAction )) 
        {

        	// managePlayer is computed before radio.playlist is replaced, so matches() compares
        	// the service's playlist with the previous one; a service with no playlist also
        	// qualifies.
        	managePlayer = radio.audioService != null && 
        			( radio.audioService.getPlaylist() == null || 
        			radio.audioService.getPlaylist().matches( radio.playlist ));
        	
	        RepeatMode repeat = Radio6780.getDefaultRepeatMode();
	        PlayOrder playOrder = radio.getPlaylistMode();
        	// The playlist arrives through the manager's static field rather than the intent; if
        	// that field is null, nothing is applied.
        	Playlist loadedPlaylist = Radio6780_PlaylistManager.getLoadedPlaylist();
        	if ( loadedPlaylist != null ) {
	    		radio.playlist = loadedPlaylist;
	        	radio.playlist.setRepeatMode(repeat);
	        	radio.playlist.setPlayOrder(playOrder);
            	
            	Radio6780.applyLoadedPlaylist(radio, radio.playlist);
        		radio.refreshListAdapter( radio.getListView());

                // Only the loaded branch calls savePlaylist here; the expanded branch does not.
                radio.savePlaylist();

	        	if ( managePlayer ) {
	        		// Store updated playlist in audio service
	        		radio.audioService.setPlaylist(radio.playlist);
	        		radio.audioService.setPlayerType( 3 );
	        	}
	        	
	    		
	        	radio.updatePlaybackUi();

	        	if ( radio.audioService != null ) {
	        		// Blinking is restored when the session is still active and paused after the
	        		// new playlist is applied.
	        		if ( radio.isPlaybackActive() ) {
	        			if ( radio.audioService.getState() == PlayerState.Paused ) {
	        				Radio6780.startBlinking(radio);
	        			}
	        		}
	        	}
	        	
			}
		}
        else if ( Radio6780_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals( intentAction )) {
        	// The manager sends this when a load yields no playlist, whether the file is stale,
        	// missing or unreadable, and the screen then expands the playlist instead.
        	radio.expandPlaylist();
        }
        else if ( Radio6780_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED.equals( intentAction )) {
        	managePlayer = radio.audioService != null && 
        			( radio.audioService.getPlaylist() == null || 
        			radio.audioService.getPlaylist().matches( radio.playlist ));
        	
        	RepeatMode repeat = Radio6780.getDefaultRepeatMode();
        	PlayOrder playOrder = radio.getPlaylistMode();
        	Playlist loadedPlaylist = Radio6780_PlaylistManager.getLoadedPlaylist();
        	if ( loadedPlaylist != null ) {
        		radio.playlist = loadedPlaylist;
        		radio.playlist.setRepeatMode(repeat);
        		radio.playlist.setPlayOrder(playOrder);
            	
            	Radio6780.applyLoadedPlaylist(radio, radio.playlist);
        		radio.refreshListAdapter( radio.getListView());

	        	if ( managePlayer ) {
	        		radio.audioService.setPlaylist(radio.playlist);
	        		radio.audioService.setPlayerType( 3 );
	        	}
        		
			}
        	
        	// The spinner is hidden even when the manager holds no expanded playlist.
        	radio.hideRefreshSpinner();
        }
        else if ( Radio6780_PlaylistManager.BROADCAST_PLAYLIST_SAVED.equals( intentAction )) {
        }
        else if ( Radio6780_PlaylistManager.BROADCAST_ERROR.equals( intentAction )) {
        	String status = intent.getStringExtra( Radio6780_PlaylistManager.EXTRA_STATUS);
        	if ( status != null ) {
        		// valueOf throws for a name not in PlaylistStatus; only ERROR_EXPANDING hides the
        		// spinner, and other error states leave the screen unchanged.
        		PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status );
        		switch( playlistStatus) {
        		case ERROR_EXPANDING:
        			radio.hideRefreshSpinner();
        			break;
        		default:
        			break;
        		}
        	}
        }
    }
}
