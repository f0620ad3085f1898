/*
 * Shows one feed item. onCreate queries the content URI given as the intent's data, reads title,
 * link, date and HTML from the first row, and fills two text views and a web view. The title and
 * link kept in fields are reused later by the menu to open the item in a browser or to share it.
 * The Up item starts the intent passed under EXTRA_UP_INTENT, if there is one, and then finishes.
 * An ad helper is set up once the views are filled and is torn down in onDestroy.
 */
package com.mivorio.dev128364.app179977;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

// One feed item (the row named by the intent's data): title, date and its HTML content.
public class RSSClassicContentActivity extends SherlockActivity {

	/**
	 * Extra key for a parcelable Intent that the Up (home) item starts before this activity
	 * finishes; without the extra, Up only finishes.
	 */
	static final String EXTRA_UP_INTENT = "com.mivorio.dev128364.app179977.UP_INTENT";

	/**
	 * Starts empty so that the views, sharing and the browser action get "" rather than null when
	 * the query finds no row.
	 */
	private String title = "";
	private String link = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rss_classic_content);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			ActionBarUtils.setupActionBar(actionBar, true, true);

		String date = "";
		String html = "";
		Uri uri = getIntent().getData();
		// With no data URI there is no query, and a null cursor leaves title, date and html empty.
		Cursor c = uri == null ? null : getContentResolver().query(uri, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				title = RssAdapter.column(c, ItemsContract.TITLE);
				link = RssAdapter.column(c, ItemsContract.LINK);
				// formatDate gives relative text for a date it can parse, and the stored text
				// unchanged for one it cannot.
				date = RssAdapter.formatDate(RssAdapter.column(c, ItemsContract.PUB_DATE));
				html = RssAdapter.column(c, ItemsContract.CONTENT);
				// The body falls back from content to encoded to description; column maps null to
				// "", so these length checks never see null.
				if (html.length() == 0)
					html = RssAdapter.column(c, ItemsContract.ENCODED);
				if (html.length() == 0)
					html = RssAdapter.column(c, ItemsContract.DESCRIPTION);
			}
			c.close();
		}
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.date)).setText(date);
		((WebView) findViewById(R.id.content_web_view)).loadDataWithBaseURL(link, html, "text/html", "utf-8", null);
		AdHelper.setUp(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.rss_content_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Only a parcelable stored under EXTRA_UP_INTENT is started; the activity finishes
			// either way.
			Intent up = getIntent().getParcelableExtra(EXTRA_UP_INTENT);
			if (up != null)
				startActivity(up);
			finish();
			return true;
		case R.id.open_in_browser:
			// With an empty link (no row, or a row without one) nothing opens, but the selection
			// is still reported as handled.
			if (link.length() > 0)
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			return true;
		case R.id.share:
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, link);
			startActivity(Intent.createChooser(share, getString(R.string.share)));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		// The ad helper is released before the superclass destroys the activity.
		AdHelper.onDestroy(this);
		super.onDestroy();
	}
}
