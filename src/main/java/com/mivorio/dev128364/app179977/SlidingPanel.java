/*
 * A LinearLayout that reads its animation duration from the animationDuration XML attribute, loads
 * a fade animation, and holds an open flag and a listener. Its nested SavedState carries one int
 * through a Parcel.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
	private int duration = 300;
	private boolean open = false;
	private Animation fadeAnimation = null;

	Animation.AnimationListener animationListener = new PanelAnimationListener(this);

	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The attribute defaults to 300 when the layout XML omits it. The TypedArray is recycled
		// once that single value is read.
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		duration = attributes.getInt(R.styleable.SlidingPanel_animationDuration, 300);
		attributes.recycle();
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	static class SavedState extends View.BaseSavedState {

		/**
		 * Parcelable interface, allows us to extract data from parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();

		int savedValue;

		/**
		 * Fields must be read in the order writeToParcel writes them: the base view state first,
		 * then the int.
		 */
		SavedState(Parcel in) {
			super(in);
			savedValue = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(savedValue);
		}
	}

} // end class
