package com.mivorio.dev128364.app179977;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class ThumbnailRequest {
    final ImageView view;
    final int position;

    ThumbnailRequest(ImageView view, int position) {
        this.view = view;
        this.position = position;
    }

    // Shows the thumbnail unless the row view was reused for another position meanwhile.
    final void deliver(Drawable drawable) {
        // The tag must be an Integer holding this position. A tag of any other type never matches.
        if(Integer.valueOf(this.position).equals(this.view.getTag())) {
            this.view.setImageDrawable(drawable);
            // The tag is cleared so a later delivery for the same position does not apply again.
            this.view.setTag(null);
        }
    }
}
