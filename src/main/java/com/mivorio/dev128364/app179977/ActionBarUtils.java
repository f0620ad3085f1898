/*
 * Turns two string-array resources into the app's sections and wires them into an
 * ActionBarSherlock action bar: one array holds activity class names relative to the package, the
 * other holds their titles, and the same index refers to the same section in both.
 * getSectionClasses builds fully qualified names, and getSectionIndex finds the running activity
 * among them. initNavigationMode turns the bar into a dropdown of titles; picking an entry starts
 * that section's activity with CLEAR_TOP. The other helpers set the bar's display flags, add the
 * shared option menus and handle the Home and About items.
 */
package com.mivorio.dev128364.app179977;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public final class ActionBarUtils {

	private ActionBarUtils() {
	}

	static String[] getSectionClasses(Context context) {
		String[] names = context.getResources().getStringArray(R.array.activity_000_classes);
		String[] classes = new String[names.length];
		for (int i = 0; i < names.length; i++)
			classes[i] = context.getPackageName() + "." + names[i];
		return classes;
	}

	public static int getSectionIndex(Context context) {
		String[] classes = getSectionClasses(context);
		for (int i = 0; i < classes.length; i++) {
			// Compares against the runtime class, so a subclass of a section activity is not
			// matched and gets -1.
			if (classes[i].equals(context.getClass().getName()))
				return i;
		}
		return -1;
	}

	public static String getActivityTitle(Context context, int index) {
		String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		// An out-of-range index, including the -1 from getSectionIndex, yields an empty title
		// instead of an exception.
		return index >= 0 && index < titles.length ? titles[index] : "";
	}

	public static void setupActionBar(ActionBar actionBar, boolean showTitle, boolean homeAsUp) {
		if (actionBar == null)
			return;
		actionBar.setDisplayShowTitleEnabled(showTitle);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		// The home icon is clickable only when it shows the up affordance.
		actionBar.setHomeButtonEnabled(homeAsUp);
	}

	public static void initNavigationMode(final ActionBar actionBar, final int index) {
		// A negative index means the activity is not a section, so no list navigation is
		// installed.
		if (actionBar == null || index < 0)
			return;
		final Context context = actionBar.getThemedContext();
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
				R.array.activity_000_titles, com.actionbarsherlock.R.layout.sherlock_spinner_item);
		adapter.setDropDownViewResource(com.actionbarsherlock.R.layout.sherlock_spinner_dropdown_item);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		actionBar.setListNavigationCallbacks(adapter, new ActionBar.OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				// Picking the section already shown starts nothing and reports the event as
				// unhandled.
				if (position == index)
					return false;
				try {
					// The dropdown position indexes the class array, so both arrays must keep the
					// same order and count.
					Intent intent = new Intent(context, Class.forName(getSectionClasses(context)[position]));
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(intent);
				} catch (ClassNotFoundException e) {
					return false;
				}
				return true;
			}
		});
		actionBar.setSelectedNavigationItem(index);
	}

	public static void selectSection(ActionBar actionBar, int index) {
		if (actionBar != null && index >= 0)
			actionBar.setSelectedNavigationItem(index);
	}

	public static void addCommonMenuItems(MenuInflater inflater, Menu menu, boolean withPrefs) {
		inflater.inflate(R.menu.default_options_menu, menu);
		if (withPrefs)
			inflater.inflate(R.menu.preferences_options_menu, menu);
	}

	@SuppressWarnings("deprecation")
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Goes back to the launcher activity; CLEAR_TOP drops the activities stacked above it.
			Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			return true;
		}
		if (id == R.id.about) {
			// The activity must build the About dialog for id 0 in its onCreateDialog.
			activity.showDialog(0);
			return true;
		}
		// Returning false leaves other items to the caller.
		return false;
	}

	public static void setTitle(ActionBar actionBar, String title) {
		if (actionBar != null)
			actionBar.setTitle(title);
	}

	public static Intent createUpIntent(Activity activity, Class<?> cls) {
		return new Intent(activity, cls).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
