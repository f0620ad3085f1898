/*
 * Caches a row's title, subtitle and thumbnail views so getView avoids repeated findViewById
 * lookups.
 */
package com.mivorio.dev128364.app179977;

import android.widget.ImageView;
import android.widget.TextView;

final class DashboardRowViewHolder {
    TextView titleView = null;
    TextView subtitleView = null;
    ImageView thumbnailView = null;
    int position = 0;

    DashboardRowViewHolder() {
    }
}
