/*
 * Stand-in for the outside feed-parser library's parse error (package com.feeds.parser,
 * served by no package registry): the feed is not well-formed XML.
 */
package com.feeds.parser;

public class FeedParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public FeedParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
