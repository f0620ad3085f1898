package com.mivorio.dev128364.app179977;

final class WeatherFeedRefresher implements RefreshCallback {
	
	WeatherFeedRefresher(RSSActivityBase rss22853) {
		feed = rss22853;
	}

	@Override
	public final void onRefresh() {
		feed.refresh(true);
	}

	final RSSActivityBase feed;
}
