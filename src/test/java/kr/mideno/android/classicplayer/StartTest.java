/*
 * Drives the app from its launcher intent under Robolectric. Intro is set up and checked for a
 * title background and for having started nothing yet. It is then polled until it finishes, no
 * sooner than 2000 ms after launch. AppRun.follow then gives Main, whose title must equal the
 * empty string resource, and the text of Main's visible views is printed.
 */
package kr.mideno.android.classicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, and the README's start command: the launcher opens Intro's title screen, and after
 * its wait Main is open. Prints what Main shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
	}

	@Test
	public void launcherShowsTitleThenMain() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		long start = System.currentTimeMillis();
		Intro intro = Robolectric.buildActivity(Intro.class, launch).setup().get();
		assertTrue(intro.findViewById(R.id.title_LinearLayout).getBackground() != null);
		// Null means Intro has not yet asked to start any activity, so the move to Main is still
		// pending on its wait.
		assertEquals(null, shadowOf(intro).peekNextStartedActivity());

		AppRun.waitFor(() -> intro.isFinishing());
		// The start time is taken before setup, so this bounds the whole time from launch until
		// Intro finishes.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		Main main = AppRun.follow(intro, Main.class).get();
		AppRun.idle();
		TextView title = (TextView) main.findViewById(R.id.main_title_TextView);
		assertEquals(main.getString(R.string.empty), title.getText().toString());
		StringBuilder shown = new StringBuilder("Main shows:");
		print(main.getWindow().getDecorView(), shown);
		System.out.println(shown);
	}

	/**
	 * Walks the tree depth-first in child order. An invisible view is skipped together with all
	 * its children. A TextView, buttons included, adds its text in brackets, and its own children,
	 * if it has any, are not visited.
	 */
	private static void print(View view, StringBuilder shown) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			shown.append(" [").append(((TextView) view).getText()).append(']');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}
