/*
 * Caches the child views of one playlist row so they are looked up only once per inflated row.
 */
package com.mivorio.dev128364.app179977;

import android.widget.ImageView;
import android.widget.TextView;

final class PlaylistRowViewHolder {
	TextView title;
	TextView description;
	TextView status;
	TextView date;
	ImageView playMarker;
}
