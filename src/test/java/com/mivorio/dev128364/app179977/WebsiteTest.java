/*
 * Robolectric tests that build the website section activities and check how their WebView behaves:
 * the first URL each section loads, or an asset page named in the launch intent, the progress
 * spinner during a page load, refresh, back through WebView history, links and downloads routed to
 * other apps with a toast when none handles them, and the section spinner and home button. Each
 * test builds a fresh activity with setup() and drives it through Robolectric shadows of the
 * WebView and the application. Intents the code starts are read off the application shadow, and
 * find walks the window's decor view to reach action-bar widgets.
 */
package com.mivorio.dev128364.app179977;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {

	/**
	 * Application context, used to resolve string resources and to inspect the intents the
	 * activities start.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The first visible view of the type on the screen, action bar included. */
	static <T extends View> T find(View view, Class<T> cls) {
		// A hidden or gone view hides its whole subtree, so a ProgressBar set invisible after
		// onPageFinished counts as absent.
		if (view.getVisibility() != View.VISIBLE)
			return null;
		// isInstance also matches subclasses of the requested type.
		if (cls.isInstance(view))
			return cls.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Depth-first in child index order, so the first visible match in layout order
				// wins.
				T found = find(((ViewGroup) view).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	private Website81085 open() {
		// setup() runs create, start and resume, so the start page has already been requested when
		// a test begins.
		return Robolectric.buildActivity(Website81085.class).setup().get();
	}

	@Test
	public void eachSectionLoadsItsStartPageOrTheAssetPageAsked() {
		// Paired by index with urls: each section class with the string resource that holds its
		// start URL.
		Class<?>[] sites = { Website81085.class, Website81087.class, Website128456.class };
		int[] urls = { R.string.Website81085_webview_content, R.string.Website81087_webview_content,
				R.string.Website128456_webview_content };
		for (int i = 0; i < sites.length; i++) {
			Activity site = Robolectric.buildActivity(sites[i].asSubclass(Activity.class)).setup().get();
			WebView web = (WebView) site.findViewById(R.id.webView1);
			assertEquals(app.getString(urls[i]), shadowOf(web).getLastLoadedUrl());
		}
		Intent page = new Intent(app, Website81087.class).putExtra(app.getPackageName() + ".NAVIGATION_PAGE", "/about.html");
		Website81087 site = Robolectric.buildActivity(Website81087.class, page).setup().get();
		assertEquals("file:///android_asset/Website81087/about.html", shadowOf(site.webView).getLastLoadedUrl());
	}

	@Test
	public void refreshReloadsAndShowsTheSpinnerWhileAPageLoads() {
		Website81085 site = open();
		View decor = site.getWindow().getDecorView();
		WebViewClient client = shadowOf(site.webView).getWebViewClient();
		// The shadow WebView loads nothing itself, so the client's page callbacks are called by
		// hand.
		client.onPageStarted(site.webView, "http://127.0.0.1/", null);
		assertNotNull(find(decor, ProgressBar.class));
		client.onPageFinished(site.webView, "http://127.0.0.1/");
		assertNull(find(decor, ProgressBar.class));
		assertTrue(shadowOf(site).clickMenuItem(R.id.refresh));
		assertEquals(1, shadowOf(site.webView).getReloadInvocations());
	}

	@Test
	public void backStepsBackThroughThePagesThenLeaves() {
		Website81085 site = open();
		String start = shadowOf(site.webView).getLastLoadedUrl();
		// History becomes start then next.html. The first back returns to start and the activity
		// stays. The second back finds no history left, so the activity finishes.
		shadowOf(site.webView).pushEntryToHistory(start); // the pages the view went through
		shadowOf(site.webView).pushEntryToHistory("http://127.0.0.1/next.html");
		back(site);
		assertEquals(start, site.webView.getUrl());
		assertFalse(site.isFinishing());
		back(site);
		assertTrue(site.isFinishing());
	}

	private static void back(Activity activity) {
		// Sends a full key press, down then up, as a device would.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void linksStayInPlaceOrGoToTheirApps() {
		Website81085 site = open();
		WebViewClient client = shadowOf(site.webView).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(site.webView, "http://127.0.0.1/page.html"));
		// Returning false leaves the URL to the WebView, so no activity may be started.
		assertNull(shadowOf(app).getNextStartedActivity());

		assertTrue(client.shouldOverrideUrlLoading(site.webView, "tel:5551234"));
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals(Uri.parse("tel:5551234"), dial.getData());

		site.openLinksOutside = true; // the section opens its links outside
		assertTrue(client.shouldOverrideUrlLoading(site.webView, "http://127.0.0.1/page.html"));
		assertEquals(Uri.parse("http://127.0.0.1/page.html"), shadowOf(app).getNextStartedActivity().getData());

		// With checking on, starting an intent that no activity resolves throws
		// ActivityNotFoundException. The client must catch it and show the toast.
		shadowOf(app).checkActivities(true); // no app on the device opens market: links
		assertTrue(client.shouldOverrideUrlLoading(site.webView, "market://details?id=x"));
		assertEquals(app.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadGoesToAViewerOfItsType() {
		Website81085 site = open();
		// Arguments are the URL, user agent, content disposition, MIME type and a content length
		// of 10. The viewer intent must carry both the URL and the MIME type.
		shadowOf(site.webView).getDownloadListener().onDownloadStart("http://127.0.0.1/menu.pdf", "", "", "application/pdf", 10);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("http://127.0.0.1/menu.pdf"), view.getData());
		assertEquals("application/pdf", view.getType());

		shadowOf(app).checkActivities(true); // no app on the device views it or opens its link
		shadowOf(site.webView).getDownloadListener().onDownloadStart("http://127.0.0.1/menu.pdf", "", "", "application/pdf", 10);
		assertEquals(app.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theSectionSpinnerStartsAnotherSectionAndUpTheDashboard() {
		Website81085 site = open();
		Spinner spinner = find(site.getWindow().getDecorView(), Spinner.class);
		// Position 0 is the current section, and the initial selection must not start anything.
		assertEquals(0, spinner.getSelectedItemPosition());
		assertNull(shadowOf(app).getNextStartedActivity());
		spinner.setSelection(2);
		Host.idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Website128456.class.getName(), started.getComponent().getClassName());
		// Tested as a single bit because other flags may also be set.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// The home item is the action bar's up button and must start the dashboard.
		assertTrue(shadowOf(site).clickMenuItem(android.R.id.home));
		assertEquals(Dashboard_000.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
