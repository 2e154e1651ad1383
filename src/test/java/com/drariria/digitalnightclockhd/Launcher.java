/*
 * A runnable entry that asserts nothing. It advances the main looper three seconds so the clock
 * has ticked, then walks the window's view tree from the decor view, naming each view by its id's
 * resource entry.
 */
package com.drariria.digitalnightclockhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start (README): opens the app as the launcher does, lets it run a few seconds and prints
 * what each view on the screen shows. Surefire runs it only when -Dtest names it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		Activity clock = Host.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("--- " + clock.getComponentName().getShortClassName());
		print(clock.getWindow().getDecorView());
	}

	private static void print(View view) {
		// Views without an id are named by their class, the others by the resource entry name of
		// their id, for example minutclock.
		String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName()
				: view.getResources().getResourceEntryName(view.getId());
		// Only text views with text are printed, so empty labels and bare layouts add no lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(name + ": " + ((TextView) view).getText());
		else if (view instanceof ProgressBar && view.getId() != View.NO_ID)
			System.out.println(name + ": " + ((ProgressBar) view).getProgress() + " of " + ((ProgressBar) view).getMax());
		// Each parent is handled before its children, left to right, so the lines follow the order
		// of the layout.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
