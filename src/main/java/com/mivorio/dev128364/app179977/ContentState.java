package com.mivorio.dev128364.app179977;

// What a tap on a feed row opens: the item's content screen, or the video link.
public enum ContentState {
	SHOW_RSS_CONTENT, SHOW_YOUTUBE_CONTENT
}
