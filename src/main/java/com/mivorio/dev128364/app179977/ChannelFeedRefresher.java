/*
 * Refresh callback: each onRefresh call makes the held feed activity run refresh(true).
 */
package com.mivorio.dev128364.app179977;

final class ChannelFeedRefresher implements RefreshCallback {
	
	ChannelFeedRefresher(RSSActivityBase activity) {
		feed = activity;
	}

	@Override
	public final void onRefresh() {
		feed.refresh(true);
	}

	final RSSActivityBase feed;
}
