/*
 * A static HTML page shown in a WebView. It uses the same action-bar setup, AdHelper lifecycle
 * hooks, dialog 0 and common menu as the other section screens.
 */
package com.mivorio.dev128364.app179977;

import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class Custompage85962 extends SherlockActivity {

	WebView webView;
	int sectionIndex = -1;

	/**
	 * While false, geolocation is never switched on, and the WebView keeps its default setting.
	 */
	boolean allowGeolocation = false;
	private static NavigationMenuBuilder navigationMenu = new NavigationMenuBuilder();

	@Override
	public void onBackPressed() {
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.custompage85962);
		if (sectionIndex == -1) {
			sectionIndex = ActionBarUtils.getSectionIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarUtils.setupActionBar(actionBar, false, navigationMenu.hasParent(this, "list"));
			ActionBarUtils.initNavigationMode(actionBar, sectionIndex);
		}

		webView = (WebView) findViewById(R.id.webView1);
		// The chrome client is given this activity.
		webView.setWebChromeClient(new WebViewChromeClient(this));
		if (allowGeolocation)
			webView.getSettings().setGeolocationEnabled(true);
		// JavaScript, database and DOM storage are enabled before the page loads, so the page's
		// scripts have them from the start.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// With the asset base URL, relative links in the HTML resolve to files in the app's assets
		// folder.
		webView.loadDataWithBaseURL("file:///android_asset/", getString(R.string.Custompage85962_content),
				"text/html", "utf-8", null);
		final LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		AdHelper.setUp(this, layout, AdPosition.NONE, false);

		AppTracker.start(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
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
		return ActionBarUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Both ad pause calls run before super.onPause.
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
		// Reselects this screen's section each time it starts.
		ActionBarUtils.selectSection(getSupportActionBar(), sectionIndex);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdHelper.stop();
	}
}
