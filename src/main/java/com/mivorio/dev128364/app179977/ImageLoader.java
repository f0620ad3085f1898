package com.mivorio.dev128364.app179977;

import android.content.res.Resources;
import android.widget.ImageView;

/**
 * Loads a section's background image into its view.
 */
public final class ImageLoader {

	/**
	 * Static helper only, never instantiated.
	 */
	private ImageLoader() {
	}

	/**
	 * Does nothing when the view or the resources are null.
	 */
	public static void loadImage(ImageView view, Resources resources, int drawableId) {
		if (view != null && resources != null)
			view.setImageDrawable(resources.getDrawable(drawableId));
	}
}
