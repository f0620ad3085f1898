/*
 * Stand-in for the outside feed-parser library's element handler (package com.feeds.parser,
 * served by no package registry), written from its callers in this app: one module of a feed
 * format that the FeedParser's SAX pass hands each element start and end.
 */
package com.feeds.parser.handler;

import org.xml.sax.Attributes;

public interface ElementHandler<T> {

	// An element opens: namespace URI, local name, its attributes, the item being filled.
	void start(String uri, String localName, Attributes attributes, T item);

	// An element closes, with all the text it held.
	void end(String uri, String localName, String text, T item);
}
