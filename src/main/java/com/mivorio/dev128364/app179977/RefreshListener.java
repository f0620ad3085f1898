package com.mivorio.dev128364.app179977;

final class RefreshListener implements RefreshCallback {
	RefreshListener(RSSActivityBase rss22851) {
		feed = rss22851;
	}

	@Override
	public final void onRefresh() {
		feed.refresh(true);
	}

	final RSSActivityBase feed;
}
