package com.mivorio.dev128364.app179977;

final class ChannelFeedRefresher implements RefreshCallback {
	
	ChannelFeedRefresher(Rss22853 rss22853) {
		feed = rss22853;
	}

	@Override
	public final void onRefresh() {
		feed.refresh(true);
	}

	final Rss22853 feed;
}
