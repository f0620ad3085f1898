package com.mivorio.dev128364.app179977;

import android.app.Activity;

public class NavigationMenuBuilder {

	// Whether the screen sits under a parent (the section list): its home button goes up.
	public boolean hasParent(Activity activity, String type) {
		// Only the "list" type has a parent; the activity is not consulted.
		return "list".equals(type);
	}
}
