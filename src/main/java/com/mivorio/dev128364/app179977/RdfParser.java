/*
 * Tracks whether parsing is inside an RSS 1.0 item. An item start tag resets the shared entry. End
 * tags of children in the RSS 1.0 namespace set title, link or description, and the item's end tag
 * saves the entry. Elements outside an item, or in any other namespace, are ignored.
 */
package com.mivorio.dev128364.app179977;

import com.feeds.parser.handler.ElementHandler;

import org.xml.sax.Attributes;

// RSS 1.0 (RDF): fills an RssEntry per <item> and saves it at the item's end.
final class RdfParser implements ElementHandler<RssEntry> {

	private static final String RSS_10 = "http://purl.org/rss/1.0/";

	/**
	 * Guards the end handling so that channel-level title, link and description are never written
	 * into an entry.
	 */
	private boolean inItem = false;

	@Override
	public void start(String uri, String localName, Attributes attributes, RssEntry entry) {
		if (RSS_10.equals(uri) && "item".equals(localName)) {
			inItem = true;
			// The reset comes before any child is read, so values from the previous item do not
			// carry over.
			entry.reset();
		}
	}

	@Override
	public void end(String uri, String localName, String text, RssEntry entry) {
		if (!inItem || !RSS_10.equals(uri))
			return;
		if ("item".equals(localName)) {
			inItem = false;
			entry.save();
		} else if ("title".equals(localName)) {
			entry.setElement("title", text);
		} else if ("link".equals(localName)) {
			entry.setElement("link", text);
		} else if ("description".equals(localName)) {
			entry.setElement("description", text);
		}
	}
}
