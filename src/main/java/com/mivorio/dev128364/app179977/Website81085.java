/*
 * Displays one app section in a WebView inside an action-bar activity. onCreate resolves the
 * section index, sets up the action bar, attaches the WebView clients and settings, then chooses
 * the first page: an asset path from the launching intent, otherwise saved WebView state,
 * otherwise a URL from resources. Lifecycle callbacks forward to AdHelper, pause and resume the
 * WebView and cookie syncing, and save WebView state. The refresh menu item reloads the page and
 * can show an indeterminate progress view.
 */
package com.mivorio.dev128364.app179977;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website81085 extends SherlockActivity {

	WebView webView;
	/**
	 * -1 marks the section as unresolved; onCreate replaces it via ActionBarUtils and onStart
	 * reselects it each start.
	 */
	int sectionIndex = -1;
	
	private int pendingMode = -1;
	boolean openLinksOutside = false;
	/**
	 * Read in onCreateOptionsMenu so a page already loading when the menu appears gets the
	 * progress view.
	 */
	boolean pageLoading = false;
	/**
	 * Read only in onCreate, so it must be set before that to enable geolocation.
	 */
	boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	private static NavigationMenuBuilder navigationMenu = new NavigationMenuBuilder();
	// Calls a no-argument WebView method by name, ignoring it where the platform lacks it.
	private void invokeWebViewMethod(String methodName) {
		if (this.webView != null) {
			try {
				Method method = android.webkit.WebView.class.getMethod(methodName); 
	            method.invoke(this.webView); 
	        } catch (NoSuchMethodException e) {
	        } catch (IllegalAccessException e) {
	        } catch (InvocationTargetException e) {
	        }
		}
	}

	/**
	 * Stays null until the options menu is built, which is why the progress helpers check it
	 * first.
	 */
	private MenuItem refreshItem;

	protected final void showProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	}
	
	protected final void hideProgress() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
	}
	
	@Override
	public void onBackPressed() {
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.website81085);
		if (sectionIndex == -1) {
			sectionIndex = ActionBarUtils.getSectionIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarUtils.setupActionBar(actionBar, false, navigationMenu.hasParent(this, "list"));
			ActionBarUtils.initNavigationMode(actionBar, sectionIndex);
		}
		// The cookie sync singleton created here is fetched by onPause and onResume, so this must
		// run first.
		CookieSyncManager.createInstance(this);
		
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new Website81085ChromeClient(this));
		if (geolocationEnabled)
			webView.getSettings().setGeolocationEnabled(true);
		webView.setWebViewClient(new Website81085ViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// ECLAIR_MR1 is API level 7, so the plugin state is set only on API 8 and later.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		webView.setDownloadListener(new Website81085DownloadListener(this));
		
		String page = "";
		Intent intent = getIntent();
		
		if (intent != null)
		{
			page = intent.getStringExtra("com.mivorio.dev128364.app179977.NAVIGATION_PAGE");
		}			
		if (page != null && !page.equals(""))
		{
	        String url = "file:///android_asset/Website81085" + page;
					webView.loadUrl(url);
		}
		else if (savedInstanceState != null)
			webView.restoreState(savedInstanceState);
		else
			webView.loadUrl(getString(R.string.Website81085_webview_content));
		final LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		AdHelper.setUp(this, layout, AdPosition.NONE, false);

		AppTracker.start(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.createDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarUtils.addCommonMenuItems(inflater, menu, false);
		refreshItem = menu.findItem(R.id.refresh);
		if (pageLoading) showProgress();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		AdHelper.onDestroy(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

		// Back first steps through WebView history and falls to default handling only when none
		// remains.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
			this.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts true so refresh and items handled by ActionBarUtils both report the event as
		// consumed.
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.refresh:
			if (webView != null)
				webView.reload();
			break;
		default:
			if (!ActionBarUtils.handleMenuItem(this, item))
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}	
	
	@Override
	protected void onPause() {
		AdHelper.pause();
		AdHelper.onPause(this);
		super.onPause();
		// The WebView and cookie sync are paused after super.onPause; onResume restarts them after
		// super.onResume.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
		super.onPrepareDialog(id, dialog);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		AdHelper.onResume(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores WebView history in the bundle that onCreate restores when launched without a page
		// extra.
		webView.saveState(outState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		AdHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarUtils.selectSection(actionBar, sectionIndex);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdHelper.stop();
	}	

}
