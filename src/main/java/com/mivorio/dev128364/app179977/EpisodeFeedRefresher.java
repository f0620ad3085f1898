/*
 * Refresh callback whose onRefresh calls refresh(true) on the feed activity passed to its
 * constructor.
 */
package com.mivorio.dev128364.app179977;

final class EpisodeFeedRefresher implements RefreshCallback {
	
	EpisodeFeedRefresher(RSSActivityBase activity) {
		feed = activity;
	}

	@Override
	public final void onRefresh() {
		feed.refresh(true);
	}

	final RSSActivityBase feed;
}
