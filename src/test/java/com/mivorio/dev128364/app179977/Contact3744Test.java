/*
 * Starts Contact3744 with Robolectric and clicks its rows, checking that each starts an activity
 * with the expected action and data. The tests also check that the action bar selects this
 * screen's section, that a place without an address is searched by its text, and that a URL with
 * no matching activity shows a toast instead.
 */
package com.mivorio.dev128364.app179977;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Contact3744Test {

	/**
	 * Clicks the row and takes the next activity it started, or null if none. Each call consumes
	 * one intent, so results follow click order.
	 */
	private static Intent tap(Contact3744 contact, int rowId) {
		contact.findViewById(rowId).performClick();
		return shadowOf(contact).getNextStartedActivity();
	}

	private static void assertStarts(Contact3744 contact, int rowId, String action, String uri) {
		Intent intent = tap(contact, rowId);
		assertEquals(action, intent.getAction());
		assertEquals(uri, intent.getData().toString());
	}

	@Test
	public void eachRowStartsItsIntent() {
		Contact3744 contact = Robolectric.buildActivity(Contact3744.class).setup().get();
		// The section is found by class name in activity_000_classes. Without the check, a missing
		// entry (-1) would make the next assertion misleading.
		int section = Arrays.asList(contact.getResources().getStringArray(R.array.activity_000_classes)).indexOf("Contact3744");
		assertTrue(section >= 0);
		assertEquals(section, contact.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals("+15550100", ((TextView) contact.findViewById(R.id.contact_call)).getText().toString());

		assertStarts(contact, R.id.contact_call, Intent.ACTION_VIEW, "tel:+15550100");
		assertStarts(contact, R.id.contact_mail, Intent.ACTION_VIEW, "mailto:info@mivorio.com");
		assertStarts(contact, R.id.contact_web, Intent.ACTION_VIEW, "http://www.mivorio.com/");
		assertStarts(contact, R.id.contact_url, Intent.ACTION_VIEW, "http://www.mivorio.com/news/");
		assertStarts(contact, R.id.contact_map, Intent.ACTION_VIEW, "geo:52.3702,4.8952");

		Intent compose = tap(contact, R.id.contact_compose);
		assertEquals(Intent.ACTION_SENDTO, compose.getAction());
		assertEquals("mailto:info@mivorio.com", compose.getData().toString());
		assertEquals("", compose.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("", compose.getStringExtra(Intent.EXTRA_TEXT));

		Intent place = tap(contact, R.id.contact_detail);
		assertEquals(Intent.ACTION_VIEW, place.getAction());
		// getSchemeSpecificPart returns the decoded text, so the spaces are compared as written.
		assertEquals("0,0?q=Main Street 1, Amsterdam (Mivorio office)", place.getData().getSchemeSpecificPart());
	}

	@Test
	public void placeWithoutAddressIsSearchedByItsText() {
		Contact3744 contact = Robolectric.buildActivity(Contact3744.class).setup().get();
		// Built directly with an empty address. The tags of the name are dropped, and its text is
		// used as both the query and the label.
		new ContactDetailListener(contact, "", "<b>Mivorio</b> office", "").onClick(null);
		Intent place = shadowOf(contact).getNextStartedActivity();
		assertEquals("geo", place.getData().getScheme());
		assertEquals("0,0?q=Mivorio office (Mivorio office)", place.getData().getSchemeSpecificPart());
	}

	@Test
	public void urlWithNoAppShowsToast() {
		Contact3744 contact = Robolectric.buildActivity(Contact3744.class).setup().get();
		// With checkActivities on, a start that nothing resolves fails, so no activity is recorded
		// and the screen shows the toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		contact.findViewById(R.id.contact_url).performClick();
		assertNull(shadowOf(contact).getNextStartedActivity());
		assertEquals(contact.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
	}
}
