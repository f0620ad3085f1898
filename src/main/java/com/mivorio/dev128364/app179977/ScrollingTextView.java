/*
 * A TextView that always claims to be focused and passes on to TextView only focus gains, both its
 * own and its window's. TextView's handling of focus loss therefore never runs.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public ScrollingTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ScrollingTextView(Context context)
    {
        super(context);
    }

	// Always report focus so the text keeps scrolling
	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		// Losing focus is dropped here, so TextView keeps its focused state. The window-focus
		// override below follows the same rule.
		if (focused)
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

    @Override
    public void onWindowFocusChanged(boolean focused)
    {
    	if (focused)
    		super.onWindowFocusChanged(focused);
    }
}
