/*
 * Lists the stored items of one channel, newest first, through an RssAdapter over a
 * content-provider cursor, and asks RssService to refresh the feed. onCreate sets up the action
 * bar, queries the items, installs the adapter and registers a receiver for FEED_STARTING and
 * FEED_PROCESSED. Only broadcasts for this screen's feed URL count, and a processed feed is
 * re-queried and its cursor swapped in. Subclasses supply the row layout, adapter storage, list
 * view and refresh callbacks; taps and long presses go through openItem and showItemMenu.
 * onDestroy unregisters the receiver and closes the adapter's cursor.
 */
package com.mivorio.dev128364.app179977;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

// A feed section: the stored items of its channel in a pull-to-refresh list, filled by RssService.
// The subclass sets its layout before calling onCreate.
public abstract class RSSActivityBase extends SherlockActivity {

	static final String FEED_STARTING = "com.mivorio.dev128364.app179977.intent.action.FEED_STARTING";
	static final String FEED_PROCESSED = "com.mivorio.dev128364.app179977.intent.action.FEED_PROCESSED";
	/**
	 * Preferences file that maps each channel id, as text, to its last refresh date; isStale reads
	 * it.
	 */
	static final String REFRESH_DATES = "com.mivorio.dev128364.app179977.RssRefreshDates";
	// Extra naming the feed to show instead of the section's own (getFeedUrl()).
	static final String EXTRA_URL = "URL";
	/**
	 * One hour: 60 * 60 * 1000 = 3,600,000 ms.
	 */
	private static final long STALE_AFTER_MS = 60 * 60 * 1000L;

	private Cursor cursor;
	private BroadcastReceiver feedReceiver;
	/**
	 * -1 means not chosen yet. A subclass may set it before onCreate; otherwise onCreate asks
	 * ActionBarUtils.
	 */
	int sectionIndex = -1;

	protected abstract String getFeedUrl();

	protected abstract int getRowLayoutId();

	protected abstract Class<?> getContentActivityClass();

	protected abstract ContentState getContentState();

	protected abstract boolean getShowThumbnailsFlag();

	protected abstract boolean getMediaContentFlag();

	protected abstract ListView getRssListView();

	protected abstract Intent getUpIntent();

	protected abstract boolean setUpNavigation();

	protected abstract RssAdapter getRssAdapter();

	protected abstract void setRssAdapter(RssAdapter rssAdapter);

	protected abstract void onRefreshFinished();

	protected abstract void onRefreshStarted();

	final String feedUrl() {
		// The extra wins when present. A screen opened with URL set shows that feed but keeps this
		// section's channel id.
		String url = getIntent().getStringExtra(EXTRA_URL);
		return url != null ? url : getFeedUrl();
	}

	// The section number in the class name: a stable id for this section's rows.
	final long channelId() {
		// Every non-digit is stripped, so a class named Podcast2452 gives 2452. A simple name with
		// no digits, or with more digits than a long holds, makes parseLong throw
		// NumberFormatException.
		return Long.parseLong(getClass().getSimpleName().replaceAll("\\D", ""));
	}

	private Cursor queryItems() {
		// Only rows of this channel, newest PUB_DATE first. Both the adapter and isStale read this
		// cursor.
		return getContentResolver().query(ItemsContract.CONTENT_URI, null, ItemsContract.CHANNEL_ID + " = ?",
				new String[] { String.valueOf(channelId()) }, ItemsContract.PUB_DATE + " DESC");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (sectionIndex == -1)
			sectionIndex = ActionBarUtils.getSectionIndex(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarUtils.setupActionBar(actionBar, false, setUpNavigation());
			ActionBarUtils.initNavigationMode(actionBar, sectionIndex);
		}
		// Queried before the adapter is built and before refresh(false), because isStale counts
		// its rows.
		cursor = queryItems();
		setRssAdapter(new RssAdapter(this, cursor, getRowLayoutId(), getShowThumbnailsFlag()));

		feedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every section receives the same two actions, so broadcasts whose URL extra
				// differs from this screen's feedUrl() are ignored.
				if (!feedUrl().equals(intent.getStringExtra("URL")))
					return;
				if (FEED_STARTING.equals(intent.getAction())) {
					onRefreshStarted();
				} else {
					// The field follows the new cursor so that isStale counts the fresh rows.
					cursor = queryItems();
					getRssAdapter().changeCursor(cursor);
					onRefreshFinished();
				}
			}
		};
		IntentFilter filter = new IntentFilter(FEED_STARTING);
		filter.addAction(FEED_PROCESSED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// From API 33 on, the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it. Earlier versions have no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(feedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(feedReceiver, filter);

		AdHelper.setUp(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);
		AppTracker.start(this);
		// false: refresh only when the stored items are stale.
		refresh(false);
	}

	// Starts RssService for this feed when forced, or when nothing is stored or the last refresh is old.
	public void refresh(boolean force) {
		// When not forced and the items are fresh, nothing is started.
		if (!force && !isStale())
			return;
		Intent intent = new Intent(this, RssService.class);
		// Sends feedUrl() as URL, the same key the feed receiver matches. The channel id ties the
		// stored rows to this section.
		intent.putExtra("CHANNEL_ID", channelId());
		intent.putExtra("URL", feedUrl());
		intent.putExtra("MEDIA_SUPPORT", getMediaContentFlag());
		intent.putExtra("YOU_TUBE_FEED", getContentState() == ContentState.SHOW_YOUTUBE_CONTENT);
		intent.putExtra("FLICKR_ACTIVITY", false);
		intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
		startService(intent);
		// The subclass is told at once, without waiting for a FEED_STARTING broadcast.
		onRefreshStarted();
	}

	private boolean isStale() {
		// With no cursor, or no stored rows, it is stale whatever the saved date.
		if (cursor == null || cursor.getCount() == 0)
			return true;
		String last = getSharedPreferences(REFRESH_DATES, MODE_PRIVATE).getString(String.valueOf(channelId()), null);
		Date date = DateParser.parse(last);
		// A date that parse cannot read (null) counts as stale. A date 61 minutes old is over
		// 3,600,000 ms and refreshes; one 59 minutes old does not.
		return date == null || new Date().getTime() - date.getTime() > STALE_AFTER_MS;
	}

	// The cursor on the row at this list position, or null (the header row gives -1).
	private Cursor row(int position) {
		RssAdapter adapter = getRssAdapter();
		Cursor c = adapter == null ? null : adapter.getCursor();
		// A negative position, a missing adapter or cursor, or a position past the end gives null.
		// On success the shared cursor is left on that row.
		if (position < 0 || c == null || !c.moveToPosition(position))
			return null;
		return c;
	}

	void openItem(int position) {
		Cursor c = row(position);
		if (c == null)
			return;
		// YouTube content opens the item's link directly instead of the content screen.
		if (getContentState() == ContentState.SHOW_YOUTUBE_CONTENT) {
			viewLink(RssAdapter.column(c, ItemsContract.LINK));
			return;
		}
		Intent intent = new Intent(this, getContentActivityClass());
		// The row's _ID is appended to the items URI, so id 42 gives CONTENT_URI/42.
		intent.setData(ContentUris.withAppendedId(ItemsContract.CONTENT_URI,
				c.getLong(c.getColumnIndexOrThrow(ItemsContract._ID))));
		intent.putExtra(RSSClassicContentActivity.EXTRA_UP_INTENT, getUpIntent());
		startActivity(intent);
	}

	void viewLink(String link) {
		// When no app handles the link, the ActivityNotFoundException becomes a short toast
		// instead of ending the activity.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
		}
	}

	// The item's actions: open it (as a tap does) or open its link in the browser.
	void showItemMenu(final int position) {
		final Cursor c = row(position);
		if (c == null)
			return;
		// Read now, while the cursor is on this row, because the shared cursor may move before the
		// dialog is clicked. openItem finds its row again by position.
		final String link = RssAdapter.column(c, ItemsContract.LINK);
		new AlertDialog.Builder(this).setTitle(RssAdapter.column(c, ItemsContract.TITLE))
				.setItems(new CharSequence[] { getString(R.string.open), getString(R.string.open_in_browser) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0)
									openItem(position);
								else
									viewLink(link);
							}
						})
				.show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 0 is built by DialogFactory; any other id goes to the default handling.
		return id == 0 ? DialogFactory.createDialog(this) : super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarUtils.addCommonMenuItems(getSupportMenuInflater(), menu, false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The refresh item forces a refresh however fresh the items are.
		if (item.getItemId() == R.id.refresh) {
			refresh(true);
			return true;
		}
		return ActionBarUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdHelper.onStart(this);
		ActionBarUtils.selectSection(getSupportActionBar(), sectionIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		AdHelper.pause();
		AdHelper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdHelper.stop();
	}

	@Override
	protected void onDestroy() {
		// Unregistered here rather than in onStop, matching its registration in onCreate.
		unregisterReceiver(feedReceiver);
		RssAdapter adapter = getRssAdapter();
		// Closes the adapter's current cursor, which after a refresh is the latest one queried.
		if (adapter != null && adapter.getCursor() != null)
			adapter.getCursor().close();
		AdHelper.onDestroy(this);
		super.onDestroy();
	}
}
