/*
 * Runs the real launch path once and prints the visible view tree of the screen it reaches to
 * standard output, one line per view, indented two spaces per level.
 */
package com.cynoria.myoface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as the launcher would: LoadingPageActivity, then the
 * screen it opens after its 2 s wait, and prints what that screen shows. Not a test; the README's
 * start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity loading = Robolectric.buildActivity(LoadingPageActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		System.out.println("LoadingPageActivity opened: " + next.getComponent().getClassName());
		// The class is loaded by name from the started Intent, and that Intent is passed on, so
		// its extras reach the screen as they would on a device.
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		print(screen.getWindow().getDecorView(), "");
	}

	private static void print(View view, String indent) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Only ids whose top byte is 0x7f, the app's own resource package, are named; framework
		// and generated ids would make getResourceEntryName fail or mislead.
		String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
				? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
