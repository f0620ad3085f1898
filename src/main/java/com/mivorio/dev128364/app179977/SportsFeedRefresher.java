package com.mivorio.dev128364.app179977;

final class SportsFeedRefresher implements RefreshCallback {
	
	SportsFeedRefresher(Rss30364 rss22853) {
		feed = rss22853;
	}

	@Override
	public final void onRefresh() {
		feed.refresh(true);
	}

	final Rss30364 feed;
}
