package com.mivorio.dev128364.app179977;

final class MusicFeedRefresher implements RefreshCallback {
	
	MusicFeedRefresher(Rss32886 rss22853) {
		feed = rss22853;
	}

	@Override
	public final void onRefresh() {
		feed.refresh(true);
	}

	final Rss32886 feed;
}
