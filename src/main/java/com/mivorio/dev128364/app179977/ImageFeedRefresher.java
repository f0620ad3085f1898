package com.mivorio.dev128364.app179977;

final class ImageFeedRefresher implements RefreshCallback {
	
	ImageFeedRefresher(RSSActivityBase rss22853) {
		feed = rss22853;
	}

	@Override
	public final void onRefresh() {
		feed.refresh(true);
	}

	final RSSActivityBase feed;
}
