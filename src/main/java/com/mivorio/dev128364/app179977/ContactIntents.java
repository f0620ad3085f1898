/*
 * Static helpers that turn contact strings into intents and start them from the contact screen.
 */
package com.mivorio.dev128364.app179977;

import android.content.Intent;
import android.net.Uri;

// What the contact entries' listeners start.
final class ContactIntents {

	private ContactIntents() {
	}

	// Views a ready URI: tel:, mailto:, geo:, http:.
	static void open(Contact3744 contact, String uri) {
		// startActivity throws ActivityNotFoundException when no installed app handles the URI.
		contact.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	static void compose(Contact3744 contact, String to, String subject, String body) {
		// SENDTO with a mailto: URI is only offered to apps that handle mailto:.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		contact.startActivity(intent);
	}

	// Lets ActivityNotFoundException reach the caller (ContactUrlListener toasts it).
	static void openUrl(Contact3744 contact, String url) {
		open(contact, url);
	}

	static void showAddress(Contact3744 contact, String address, String label) {
		showOnMap(contact, address, label);
	}

	static void showQuery(Contact3744 contact, String query, String label) {
		showOnMap(contact, query, label);
	}

	private static void showOnMap(Contact3744 contact, String place, String label) {
		// The query is the place with the label in brackets, encoded as one value. For a place P
		// and label L this gives geo:0,0?q= followed by the encoded "P (L)".
		open(contact, "geo:0,0?q=" + Uri.encode(place + " (" + label + ")"));
	}
}
