/*
 * Starts Custompage85962 and checks that it loads its content string into its WebView as text/html
 * and that the action bar selects its own section. It also drives the WebChromeClient's
 * geolocation prompt before and after allowGeolocation is set.
 */
package com.mivorio.dev128364.app179977;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Custompage85962Test {

	@Test
	public void showsItsOwnHtmlUnderItsSection() {
		Custompage85962 page = Robolectric.buildActivity(Custompage85962.class).setup().get();

		// ShadowWebView keeps the arguments of the last loadDataWithBaseURL call.
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(page.webView).getLastLoadDataWithBaseURL();
		assertEquals(page.getString(R.string.Custompage85962_content), load.data);
		assertTrue(load.data.contains("<h1>About us</h1>"));
		assertEquals("text/html", load.mimeType);
		// the section list in the action bar selects this section
		int section = Arrays.asList(page.getResources().getStringArray(R.array.activity_000_classes)).indexOf("Custompage85962");
		assertTrue(section >= 0);
		assertEquals(section, page.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void geolocationPromptIsGrantedOnlyWhenAllowed() {
		Custompage85962 page = Robolectric.buildActivity(Custompage85962.class).setup().get();
		WebChromeClient client = shadowOf(page.webView).getWebChromeClient();
		final List<String> answers = new ArrayList<String>();

		client.onGeolocationPermissionsShowPrompt("http://127.0.0.1/",
				(origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
		// With allowGeolocation false, the callback is not invoked at all, not even with a denial.
		assertEquals(0, answers.size());

		page.allowGeolocation = true;
		client.onGeolocationPermissionsShowPrompt("http://127.0.0.1/",
				(origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
		// One answer is recorded: granted for that origin, with retain false, so the grant is not
		// remembered.
		assertEquals(List.of("http://127.0.0.1/ true false"), answers);
	}
}
