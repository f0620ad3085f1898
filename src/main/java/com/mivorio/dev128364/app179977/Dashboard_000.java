package com.mivorio.dev128364.app179977;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

// The launcher: the list of the app's sections; a tap opens the section of that row.
public class Dashboard_000 extends SherlockListActivity implements ClassNamesProvider {

	/**
	 * Created in onCreate; it is updated in onResume and released in onDestroy.
	 */
	private DashboardListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBarUtils.setupActionBar(getSupportActionBar(), true, false);
		adapter = new DashboardListAdapter(this);
		setListAdapter(adapter);
	}

	public String[] getClassNamesArray(Context context) {
		// The tapped row's position indexes this array, so the array's order decides which screen
		// each row opens.
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		try {
			// Names are resolved inside the package, so an entry Contact3744 gives packageName +
			// ".Contact3744".
			Class<?> cls = Class.forName(getPackageName() + "." + getClassNamesArray(this)[position]);
			Intent intent = new Intent(this, cls);
			// CLEAR_TOP finishes any activities above an existing instance of the target, instead
			// of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} catch (ClassNotFoundException e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the adapter on every return to this screen, not only on creation.
		adapter.updateResources(this);
	}

	@Override
	protected void onDestroy() {
		// The adapter is released before the activity finishes being destroyed.
		adapter.release();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBarUtils.addCommonMenuItems(getSupportMenuInflater(), menu, false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ActionBarUtils.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 0)
			return DialogFactory.createDialog(this);
		return super.onCreateDialog(id);
	}
}
