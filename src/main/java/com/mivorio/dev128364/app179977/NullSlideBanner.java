/*
 * Inert SlideBanner: it reports itself disabled, never loads a stub or handles an inflated view,
 * gives zero for both the layout and stub ids, creates a null view, and its show always returns
 * false. Callers get false, zero or null from each method.
 */
package com.mivorio.dev128364.app179977;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * SlideBanner implementation that does nothing.
 */
public final class NullSlideBanner extends SlideBanner {

	@Override
	protected boolean isEnabled() {
		return false;
	}

	@Override
	public boolean loadStub(Activity activity) {
		return false;
	}

	@Override
	protected boolean onViewInflated(View view) {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	protected int getStubId() {
		return 0;
	}

	@Override
	public View createView(LayoutInflater inflater) {
		return null;
	}

	@Override
	public boolean show(Activity activity, ViewGroup root, AdPosition position) {
		return false;
	}
}
