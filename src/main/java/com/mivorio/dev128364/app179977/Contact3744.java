/*
 * A contact screen. Each row's text comes from string resources, and each row's tap listener is
 * given a URI or values built from those same strings. Every lifecycle method forwards to
 * AdHelper, and onStart reselects this screen's action-bar section.
 */
package com.mivorio.dev128364.app179977;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class Contact3744 extends SherlockActivity {

	/**
	 * -1 means the section has not been looked up yet. onStart passes this value to selectSection.
	 */
	int sectionIndex = -1;
	/**
	 * Static, so one builder is shared by every instance of this screen.
	 */
	private static NavigationMenuBuilder navigationMenu = new NavigationMenuBuilder();

	// Shows an entry's text in the row and attaches the listener its tap runs.
	private void bindEntry(int viewId, CharSequence text, View.OnClickListener listener) {
		// The id must name a TextView in contact3744, or the cast fails.
		TextView row = (TextView) findViewById(viewId);
		row.setText(text);
		row.setOnClickListener(listener);
	}

	@Override
	public void onBackPressed() {
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.contact3744);
		if (sectionIndex == -1) {
			sectionIndex = ActionBarUtils.getSectionIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The third argument comes from whether the navigation menu reports a parent for this
			// screen under "list".
			ActionBarUtils.setupActionBar(actionBar, false, navigationMenu.hasParent(this, "list"));
			ActionBarUtils.initNavigationMode(actionBar, sectionIndex);
		}

		String phone = getString(R.string.Contact3744_phone);
		String email = getString(R.string.Contact3744_email);
		String website = getString(R.string.Contact3744_website);
		String url = getString(R.string.Contact3744_url);
		String html = getString(R.string.Contact3744_html);
		// Each URI is the scheme plus the raw string, for example a phone string 123 gives
		// "tel:123".
		bindEntry(R.id.contact_call, phone, new ContactCallListener(this, "tel:" + phone));
		bindEntry(R.id.contact_mail, email, new ContactMailListener(this, "mailto:" + email));
		// Only the bare address is passed here, because ContactIntents.compose adds the mailto:
		// scheme itself.
		bindEntry(R.id.contact_compose, getString(R.string.Contact3744_compose), new ContactComposeListener(this, email));
		bindEntry(R.id.contact_web, website, new ContactWebListener(this, website));
		bindEntry(R.id.contact_url, url, new ContactUrlListener(this, url));
		// The coordinates string is appended to "geo:" unchanged.
		bindEntry(R.id.contact_map, getString(R.string.Contact3744_map),
				new ContactMapListener(this, "geo:" + getString(R.string.Contact3744_coordinates)));
		// The row shows the HTML rendered as styled text, while the listener receives the raw HTML
		// string.
		bindEntry(R.id.contact_detail, Html.fromHtml(html), new ContactDetailListener(this,
				getString(R.string.Contact3744_title), html, getString(R.string.Contact3744_address)));

		final LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		// The ad layout goes into contentLayout with AdPosition.NONE.
		AdHelper.setUp(this, layout, AdPosition.NONE, false);

		AppTracker.start(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the About dialog built by DialogFactory; other ids fall through to the platform.
		if (id == 0)
			return DialogFactory.createDialog(this);
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		ActionBarUtils.addCommonMenuItems(inflater, menu, false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdHelper.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// ActionBarUtils handles the item first; super runs only when it returns false.
		return ActionBarUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// The ad calls run before super.onPause.
		AdHelper.pause();
		AdHelper.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdHelper.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdHelper.onStart(this);
		// Runs on every start, so the section is reselected when the user returns to this screen.
		ActionBarUtils.selectSection(getSupportActionBar(), sectionIndex);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdHelper.stop();
	}
}
