/*
 * Dumps the screen to standard output as text, so a run can be read without a device. After setup,
 * it runs the started services, waits briefly and calls Host.idle before reading the views.
 * `print` walks the content view depth-first, skipping views that are not visible. It prints web
 * views as their last loaded URL and list-type views as numbered rows of their texts.
 */
package com.mivorio.dev128364.app179977;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: launches the manifest's LAUNCHER activity (or, with -Dsection=ClassName, that
 * activity) under Robolectric, runs the services it starts, and prints what the screen shows.
 * Run: mvn -q -B test -Dtest=StartApp [-Dsection=Website81085]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With no section property, the manifest's launch intent is used. Otherwise the class name
		// is the package name plus the section.
		String section = System.getProperty("section", "");
		Intent intent = section.isEmpty() ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				: new Intent().setClassName(app, app.getPackageName() + "." + section);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		Host.runStartedServices();
		Thread.sleep(200);
		Host.idle();

		System.out.println("Screen: " + cls.getSimpleName());
		// Looked up by reflection, so the call throws if the activity class has no
		// getSupportActionBar method.
		Object bar = cls.getMethod("getSupportActionBar").invoke(activity);
		CharSequence title = bar == null ? null : (CharSequence) bar.getClass().getMethod("getTitle").invoke(bar);
		// Falls back to the activity title when there is no action bar or its title is null.
		System.out.println("Title: " + (title != null ? title : activity.getTitle()));
		int index = ActionBarUtils.getSectionIndex(activity);
		// A negative index means the activity has no section, and the line is left out.
		if (index >= 0)
			System.out.println("Section: " + ActionBarUtils.getActivityTitle(activity, index));
		print(activity.findViewById(android.R.id.content), "  ");
		// peek leaves the started intent queued, so the second call sees the same intent.
		if (shadowOf(app).peekNextStartedActivity() != null)
			System.out.println("Started: " + shadowOf(app).peekNextStartedActivity());
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped together with all of its children.
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		// WebView and AdapterView are themselves ViewGroups, so they are checked before the
		// general ViewGroup case. Otherwise their children would be walked instead.
		if (view instanceof WebView) {
			System.out.println(indent + "WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			// Each row is built with a null convertView and numbered from 1. The adapter is
			// checked again on every pass.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				List<String> texts = new ArrayList<String>();
				texts(list.getAdapter().getView(i, null, list), texts);
				System.out.println(indent + (i + 1) + ". " + String.join(" | ", texts));
			}
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0)
				System.out.println(indent + text);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent);
		}
	}

	private static void texts(View view, List<String> out) {
		// Collects the non-empty texts of visible TextViews in depth-first order.
		if (view == null || view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
	}
}
