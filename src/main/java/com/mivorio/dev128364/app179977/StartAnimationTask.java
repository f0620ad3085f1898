/*
 * Keeps a view and an animation, and starts the animation on that view when run.
 */
package com.mivorio.dev128364.app179977;

import android.view.View;
import android.view.animation.Animation;

final class StartAnimationTask implements Runnable {
	final View view;
	final Animation animation;

	StartAnimationTask(View view, Animation animation) {
		this.view = view;
		this.animation = animation;
	}

	@Override
	public void run() {
		view.startAnimation(animation);
	}
}
