/*
 * Shows an RSS feed in a pull-to-refresh list and fills in the hooks RSSActivityBase uses for the
 * feed URL, row layout, list view, adapter, content activity and refresh indicator. Taps and long
 * presses are shifted by an offset so that list positions map to feed items. The list's scroll
 * state is saved with the instance and reapplied in onResume.
 */
package com.mivorio.dev128364.app179977;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

public class Rss22851 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Static, so a single builder serves every instance of this activity.
     */
    private static NavigationMenuBuilder mNavigationMenuBuilder = new NavigationMenuBuilder();
    private PullToRefreshListView mPullRefreshListView;
    private boolean showThumbnailsFlag = true;
    private boolean mediaContentFlag = false;
    ContentState contentState = ContentState.SHOW_RSS_CONTENT;
    private Parcelable listState = null;
    private int itemOffset = 0;
    /**
     * 0 gives plain rows with a drawn divider and 1 gives card rows with no divider; no other
     * value is handled in onCreate.
     */
    private int layoutMode = 0;

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss22851_rss_feed_url);
    }

    @Override
    protected final int getRowLayoutId() {
        // Thumbnails or media content pick a media row, and layoutMode 1 picks the card variant.
        // With the defaults, thumbnails on and mode 0, this returns rss_media_entry_row.
        if (this.showThumbnailsFlag || this.mediaContentFlag) {
            return this.layoutMode == 1 ? R.layout.rss_media_entry_row_card : R.layout.rss_media_entry_row;
        } else if (this.layoutMode == 1) {
            return R.layout.rss_entry_row_card;
        } else {
            return R.layout.rss_entry_row;
        }
    }

    @Override
    protected final Class<?> getContentActivityClass() {
        return RSSClassicContentActivity.class;
    }

    @Override
    protected final ContentState getContentState() {
        return this.contentState;
    }

    @Override
    protected final boolean getShowThumbnailsFlag() {
        return this.showThumbnailsFlag;
    }

    @Override
    protected final boolean getMediaContentFlag() {
        return this.mediaContentFlag;
    }

    @Override
    protected final ListView getRssListView() {
        // Returns null until onCreate has found the pull-to-refresh view.
        if (this.mPullRefreshListView != null) {
            return this.mPullRefreshListView.getRefreshableView();
        }
        return null;
    }

    @Override
    protected final Intent getUpIntent() {
        return ActionBarUtils.createUpIntent(this, Rss22851.class);
    }

    @Override
    protected final boolean setUpNavigation() {
        return mNavigationMenuBuilder.hasParent(this, "list");
    }

    @Override
    protected final RssAdapter getRssAdapter() {
        if (this.mPullRefreshListView != null) {
            ListView listView = this.mPullRefreshListView.getRefreshableView();
            if (listView != null) {
                // Expects an adapter to be set and wrapped in a HeaderViewListAdapter, as ListView
                // does when header or footer views are present, and unwraps it back to the
                // RssAdapter.
                return (RssAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            }
        }
        return null;
    }

    @Override
    protected final void setRssAdapter(RssAdapter rssAdapter) {
        if (this.mPullRefreshListView != null) {
            ListView listView = this.mPullRefreshListView.getRefreshableView();
            if (listView != null) {
                // ListView adds its own header wrapper when headers or footers exist, and that
                // wrapper is the one getRssAdapter unwraps.
                listView.setAdapter(rssAdapter);
            }
        }
    }

    @Override
    protected final void onRefreshFinished() {
        if (this.mPullRefreshListView != null) {
            this.mPullRefreshListView.onRefreshComplete();
        }
    }

    @Override
    protected final void onRefreshStarted() {
        if (this.mPullRefreshListView != null) {
            this.mPullRefreshListView.setRefreshing();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout and list are set up before super.onCreate, so getRssListView and
        // getRssAdapter already return the list if they are called during it.
        setContentView(R.layout.rss_list_rss22851);
        this.mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // This makes the offset -1, shifting list positions down by one, so a tap at position 1
        // opens item 0 and the row at position 0 is never treated as a feed entry.
        this.itemOffset--;
        if (this.mPullRefreshListView != null) {
            this.mPullRefreshListView.setOnRefreshListener(new RefreshListener(this));
            ListView listView = this.mPullRefreshListView.getRefreshableView();
            if (listView != null) {
                listView.setFooterDividersEnabled(false);
                if (this.layoutMode == 0) {
                    // The height is set after the drawable because setDivider resets the divider
                    // height to the drawable's intrinsic height.
                    listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
                    listView.setDividerHeight(2);
                } else if (this.layoutMode == 1) {
                    listView.setDivider(null);
                    listView.setDividerHeight(0);
                }
                listView.setOnItemLongClickListener(this);
                listView.setOnItemClickListener(this);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        openItem(this.itemOffset + position);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Returning true consumes the long press, so no click follows it.
        showItemMenu(this.itemOffset + position);
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The state is only held here and is applied in onResume, which runs after this callback.
        this.listState = savedInstanceState.getParcelable("listState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The state is applied once and then cleared, so later resumes do not jump back to the
        // saved position.
        if (this.listState != null) {
            if (this.mPullRefreshListView != null) {
                this.mPullRefreshListView.getRefreshableView().onRestoreInstanceState(this.listState);
            }
            this.listState = null;
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.mPullRefreshListView != null) {
            // The field is refreshed from the live list first; if the view is missing, the last
            // held state, possibly null, is saved instead.
            this.listState = this.mPullRefreshListView.getRefreshableView().onSaveInstanceState();
        }
        outState.putParcelable("listState", this.listState);
    }
}
