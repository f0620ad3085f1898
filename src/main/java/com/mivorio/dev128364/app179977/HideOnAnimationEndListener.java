/*
 * Keeps the target view through a weak reference, so a pending animation does not keep it alive,
 * and sets it to GONE when the animation ends; start and repeat events do nothing.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * A simple listener that hides views when an animation ends.
 */
final class HideOnAnimationEndListener implements
		Animation.AnimationListener {

	public HideOnAnimationEndListener(View view) {
		viewRef = new WeakReference<View>(view);
		hiddenVisibility = View.GONE;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// do nothing
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The reference is null once the view has been garbage-collected, and then the end event
		// is ignored.
		View view = viewRef.get();
		if (view != null)
			view.setVisibility(hiddenVisibility);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// do nothing
	}

	final WeakReference<View> viewRef;
	final int hiddenVisibility;
}
