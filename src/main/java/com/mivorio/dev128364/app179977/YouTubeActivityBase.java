/*
 * Fixes the feed base's hooks for a video feed section: thumbnails always on, no media content, no
 * content activity class, and the SHOW_YOUTUBE_CONTENT state. The remaining hooks forward to
 * abstract methods that each concrete section supplies: row layout, list view, adapter get/set,
 * and refresh start and finish. Up navigation is set up only when that section uses the list
 * layout.
 */
package com.mivorio.dev128364.app179977;

import android.content.Intent;
import android.widget.ListView;

// A YouTube channel section: a feed section whose rows are videos; a tap views the video link.
public abstract class YouTubeActivityBase extends RSSActivityBase {

	protected abstract int getItemLayout();

	protected abstract ListView getListView();

	protected abstract RssAdapter getFeedAdapter();

	protected abstract void setFeedAdapter(RssAdapter adapter);

	protected abstract void endRefresh();

	protected abstract void beginRefresh();

	protected abstract boolean usesListLayout();

	@Override
	protected final int getRowLayoutId() {
		return getItemLayout();
	}

	@Override
	protected final Class<?> getContentActivityClass() {
		// No content activity class is given; what happens on a tap is left to the content state
		// returned below.
		return null;
	}

	@Override
	protected final ContentState getContentState() {
		return ContentState.SHOW_YOUTUBE_CONTENT;
	}

	@Override
	protected final boolean getShowThumbnailsFlag() {
		return true;
	}

	@Override
	protected final boolean getMediaContentFlag() {
		return false;
	}

	@Override
	protected final ListView getRssListView() {
		return getListView();
	}

	@Override
	protected final Intent getUpIntent() {
		// getClass() is the concrete section's class, not this base class, so the up intent is
		// built for the actual section.
		return ActionBarUtils.createUpIntent(this, getClass());
	}

	@Override
	protected final boolean setUpNavigation() {
		return usesListLayout();
	}

	@Override
	protected final RssAdapter getRssAdapter() {
		return getFeedAdapter();
	}

	@Override
	protected final void setRssAdapter(RssAdapter rssAdapter) {
		setFeedAdapter(rssAdapter);
	}

	@Override
	protected final void onRefreshStarted() {
		beginRefresh();
	}

	@Override
	protected final void onRefreshFinished() {
		endRefresh();
	}
}
