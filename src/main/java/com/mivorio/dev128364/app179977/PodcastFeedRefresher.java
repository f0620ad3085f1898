package com.mivorio.dev128364.app179977;

final class PodcastFeedRefresher implements RefreshCallback {
	
	PodcastFeedRefresher(Rss22858 rss22853) {
		feed = rss22853;
	}

	@Override
	public final void onRefresh() {
		feed.refresh(true);
	}

	final Rss22858 feed;
}
