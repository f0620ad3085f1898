/*
 * Maps two namespaced elements onto RssEntry fields at their end tags: content:encoded becomes
 * "encoded" and dc:date becomes "pubdate". It keeps no state and ignores start tags, so it acts
 * wherever these elements appear, inside an item or not.
 */
package com.mivorio.dev128364.app179977;

import com.feeds.parser.handler.ElementHandler;

import org.xml.sax.Attributes;

// The modules RSS 1.0 items carry and RSS 2.0/Atom feeds borrow: content:encoded and dc:date.
final class RdfExtensionParser implements ElementHandler<RssEntry> {

	private static final String CONTENT = "http://purl.org/rss/1.0/modules/content/";
	private static final String DC = "http://purl.org/dc/elements/1.1/";

	@Override
	public void start(String uri, String localName, Attributes attributes, RssEntry entry) {
	}

	@Override
	public void end(String uri, String localName, String text, RssEntry entry) {
		// Namespace URI and local name must both match; the prefix is not checked, so any prefix
		// bound to these URIs works.
		if (CONTENT.equals(uri) && "encoded".equals(localName))
			entry.setElement("encoded", text);
		else if (DC.equals(uri) && "date".equals(localName))
			entry.setElement("pubdate", text);
	}
}
