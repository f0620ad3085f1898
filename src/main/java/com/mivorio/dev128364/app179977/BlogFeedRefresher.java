package com.mivorio.dev128364.app179977;

final class BlogFeedRefresher implements RefreshCallback {
	
	BlogFeedRefresher(Rss22860 rss22853) {
		feed = rss22853;
	}

	@Override
	public final void onRefresh() {
		feed.refresh(true);
	}

	final Rss22860 feed;
}
