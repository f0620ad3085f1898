package com.mivorio.dev128364.app179977;

import java.util.List;

public interface PlaylistLoadListener {	
	void onLoaded(final List<PlaylistEntry> playlist, final List<PlaylistItem> items);
}
