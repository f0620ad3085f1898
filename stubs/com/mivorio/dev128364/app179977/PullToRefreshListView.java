/*
 * Stand-in for the pull-to-refresh list widget the app was built with (an outside library,
 * bundled obfuscated in the original; Maven Central's com.github.chrisbanes.pulltorefresh 2.1.1
 * is an apklib of another package whose listener takes an argument, not the app's
 * RefreshCallback). Written from its callers: a ListView with one header row that shows the
 * refreshing state; pulling the list down from its top and letting go calls the RefreshCallback.
 */
package com.mivorio.dev128364.app179977;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends FrameLayout implements View.OnTouchListener {

	private static final int PULL_DP = 60;

	private final ListView listView;
	private final TextView headerText;
	private RefreshCallback listener;
	private boolean refreshing = false;
	private float startY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listView = new ListView(context);
		listView.setId(android.R.id.list);
		LinearLayout header = new LinearLayout(context);
		headerText = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		headerText.setPadding(pad, pad, pad, pad);
		headerText.setVisibility(View.GONE);
		header.addView(headerText);
		listView.addHeaderView(header, null, false);
		listView.setOnTouchListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public ListView getRefreshableView() {
		return listView;
	}

	public void setOnRefreshListener(RefreshCallback listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	// Shows the refreshing state (does not call the listener).
	public void setRefreshing() {
		refreshing = true;
		showHeader(R.string.refreshing);
	}

	// Ends the refreshing state.
	public void onRefreshComplete() {
		refreshing = false;
		headerText.setVisibility(View.GONE);
	}

	private void showHeader(int textId) {
		headerText.setText(textId);
		headerText.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (refreshing)
			return false;
		float pull = startY < 0 ? 0 : (event.getY() - startY) / getResources().getDisplayMetrics().density;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = listView.getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && listView.getFirstVisiblePosition() == 0)
				startY = event.getY();
			else if (pull > 0)
				showHeader(pull >= PULL_DP ? R.string.release_to_refresh : R.string.pull_to_refresh);
			break;
		case MotionEvent.ACTION_UP:
			startY = -1;
			if (pull >= PULL_DP) {
				setRefreshing();
				if (listener != null)
					listener.onRefresh();
			} else {
				headerText.setVisibility(View.GONE);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			headerText.setVisibility(View.GONE);
			break;
		}
		return false;
	}
}
