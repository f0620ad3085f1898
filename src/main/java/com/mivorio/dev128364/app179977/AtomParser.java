/*
 * Handles SAX start and end events for elements in the Atom 1.0 and 0.3 namespaces and ignores
 * every other namespace. It copies entry data into one shared RssEntry under that class's field
 * names: id becomes guid, summary becomes description, published or issued becomes pubdate, and
 * updated or modified becomes updated. The inEntry flag ties the two callbacks together.
 */
package com.mivorio.dev128364.app179977;

import com.feeds.parser.handler.ElementHandler;

import org.xml.sax.Attributes;

// Atom 1.0 (and 0.3): fills an RssEntry per <entry> and saves it at the entry's end.
final class AtomParser implements ElementHandler<RssEntry> {

	private static final String ATOM = "http://www.w3.org/2005/Atom";
	private static final String ATOM_03 = "http://purl.org/atom/ns#";
	private static final String XML = "http://www.w3.org/XML/1998/namespace";

	private boolean inEntry = false;

	@Override
	public void start(String uri, String localName, Attributes attributes, RssEntry entry) {
		if (!ATOM.equals(uri) && !ATOM_03.equals(uri))
			return;
		String base = attributes.getValue(XML, "base");
		if ("feed".equals(localName)) {
			// The feed's xml:base goes under its own key, so an entry's xml:base does not
			// overwrite it.
			if (base != null)
				entry.setElement("feed_xmlbase", base);
		} else if ("entry".equals(localName)) {
			inEntry = true;
			// One RssEntry object is reused for every entry, so the previous entry's fields must
			// be cleared.
			entry.reset();
			if (base != null)
				entry.setElement("xmlbase", base);
		} else if (inEntry && "link".equals(localName)) {
			String rel = attributes.getValue("rel");
			String href = attributes.getValue("href");
			if (href == null)
				return;
			// A link with no rel counts as alternate; an enclosure link becomes media_link, and
			// any other rel is dropped.
			if (rel == null || "alternate".equals(rel))
				entry.setElement("link", href);
			else if ("enclosure".equals(rel))
				entry.setElement("media_link", href);
		}
	}

	@Override
	public void end(String uri, String localName, String text, RssEntry entry) {
		// Acts only inside an entry, so the feed's own title and id are never recorded.
		if (!inEntry || (!ATOM.equals(uri) && !ATOM_03.equals(uri)))
			return;
		if ("entry".equals(localName)) {
			inEntry = false;
			entry.save();
		} else if ("title".equals(localName)) {
			entry.setElement("title", text);
		} else if ("id".equals(localName)) {
			entry.setElement("guid", text);
		} else if ("summary".equals(localName)) {
			entry.setElement("description", text);
		} else if ("content".equals(localName)) {
			entry.setElement("content", text);
		} else if ("published".equals(localName) || "issued".equals(localName)) {
			entry.setElement("pubdate", text);
		} else if ("updated".equals(localName) || "modified".equals(localName)) {
			entry.setElement("updated", text);
		}
	}
}
