/*
 * Starts Dashboard_000 and checks that each list row shows its title and, once loaded, its icon,
 * and that a click on the row starts the matching section screen. It also checks that the about
 * menu item opens a dialog titled with the app name.
 */
package com.mivorio.dev128364.app179977;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void showsEachSectionWithItsIconAndATapStartsIt() throws Exception {
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		ListView list = dashboard.getListView();
		String[] titles = app.getResources().getStringArray(R.array.activity_000_titles);
		String[] classes = app.getResources().getStringArray(R.array.activity_000_classes);
		// One row per entry of activity_000_titles.
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.dashboard_title)).getText().toString());
			final ImageView icon = (ImageView) row.findViewById(R.id.dashboard_thumbnail);
			// The icon may be set later. waitFor idles the main looper between checks and gives up
			// after 10 seconds.
			Host.waitFor(() -> icon.getDrawable() != null);

			// Returns true when a listener handled the click. The started class is the package
			// plus the classes entry at the same index, so the two arrays must stay parallel.
			assertTrue(shadowOf(list).performItemClick(i));
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(app.getPackageName() + "." + classes[i], started.getComponent().getClassName());
		}
	}

	@Test
	public void aboutOpensTheAboutDialog() {
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		// True only if the activity handled the item.
		assertTrue(shadowOf(dashboard).clickMenuItem(R.id.about));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(app.getString(R.string.app_name), shadowOf(about).getTitle().toString());
	}
}
