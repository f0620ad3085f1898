/*
 * An animation listener tied to one SlidingPanel; its start, end and repeat callbacks do nothing,
 * and the panel is only kept in a field.
 */
package com.mivorio.dev128364.app179977;

import android.view.animation.Animation;

final class PanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    public final void onAnimationStart(Animation animation) {
    }

    public final void onAnimationEnd(Animation animation) {
    }

    public final void onAnimationRepeat(Animation animation) {
    }
}
