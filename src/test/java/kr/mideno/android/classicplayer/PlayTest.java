/*
 * Plays a five-note saved song through Play, with GLStandIn feeding frames and touches. It checks
 * tempo, combo and score, pause and resume, the initials prompt and ranking dialog, and the quit
 * paths from pause and from game over. setUp turns on Main's static three-touch and flash flags
 * and writes the song. play() clicks Main's performance button, follows the Play activity it
 * launches and gives it a surface. Each frame, lanesOnLine from WorldRulesTest names the lanes to
 * hit, and tap converts a lane number into a screen fraction.
 */
package kr.mideno.android.classicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kr.mideno.android.classicplayer.commons.Utils;
import kr.mideno.android.classicplayer.play.Play;
import kr.mideno.android.classicplayer.play.World;
import kr.mideno.android.classicplayer.stubs.GLStandIn;

import static kr.mideno.android.classicplayer.play.WorldRulesTest.lanesOnLine;
import static kr.mideno.android.classicplayer.play.WorldRulesTest.world;

/**
 * Main's play button plays the selected song in Play, driven through the GL stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
		// These flags are static on Main, so each test sets them again to start from a known
		// state.
		Main.enableThreeTouch = true;
		Main.enableFlashEffect = true;
		// a saved own song: 5 notes, the 4th a three-note chord
		Context context = RuntimeEnvironment.getApplication();
		Utils.copyDataBase(context);
		// The song's tempo is 240, which the first test checks against World.tempo.
		new UseDataBase().insert(AppRun.song("Test", "Me", 240, new int[] { 0, 0 }, new int[] { 1, 1 }, new int[] { 2, 2 },
				new int[] { 0, 2, 2, 0, 4, 2 }, new int[] { 3, 0 }));
	}

	private static ActivityController<Play> play(Main main) {
		// Follows the Play launched by the click and attaches a GL surface so that frames can be
		// drawn.
		main.findViewById(R.id.main_performance_Button).performClick();
		ActivityController<Play> controller = AppRun.follow(main, Play.class);
		GLStandIn.surface(controller.get());
		return controller;
	}

	private static void back(Play play) {
		// Sends both a down and an up event, as a real back press would.
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** A touch in the middle of the screen's height: lanes 0..5 map back from its perspective. */
	private static void tap(Play play, int lane) {
		// Inverts the perspective at mid-height: lane L lies at ((L - 2.5) / 1.4 + 3) / 6 of the
		// width, so lane 0 gives about 0.202, lane 5 about 0.798, and lanes 2 and 3 fall at about
		// 0.440 and 0.560.
		touch(play, ((lane - 2.5f) / 1.4f + 3) / 6, 0.5f);
	}

	/** A down and up at the given fractions of the view's width and height. */
	private static void touch(Play play, float x, float y) {
		// Fractions are scaled by the view's current size, so taps follow whatever size the view
		// was given.
		View view = GLStandIn.view(play);
		GLStandIn.touch(play, MotionEvent.ACTION_DOWN, x * view.getWidth(), y * view.getHeight());
		GLStandIn.touch(play, MotionEvent.ACTION_UP, x * view.getWidth(), y * view.getHeight());
	}

	@Test
	public void playClearsSongThenInitialsAndRanking() throws Exception {
		Main main = AppRun.startMain();
		// three-touch off: the chord falls as three notes, so 7 hits
		main.findViewById(R.id.main_threeButtonEnable_CheckBox).performClick();
		Play play = play(main).get();
		World world = world(play.getCurrentScreen());
		assertEquals(240, world.tempo);
		int id = Main.music.getMusicId();
		// Five records are seeded so that a score of 56 must land second and push the lowest one
		// out.
		Utils.setPreference(play, "PRE_RANK_RECORDS" + id, "AAA,999/BBB,10/CCC,9/DDD,8/EEE,7/");

		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		boolean paused = false;
		long end = System.currentTimeMillis() + 15000;
		// Loops until a new alert dialog replaces the one present before play, or until 15 seconds
		// pass.
		while (ShadowAlertDialog.getLatestAlertDialog() == shown && System.currentTimeMillis() < end) {
			GLStandIn.frames(play, 1);
			AppRun.idle();
			for (int lane : lanesOnLine(play.getCurrentScreen())) {
				tap(play, lane);
			}
			// Pauses only once, after the first hit; the touch at 280/480 of the height up from
			// the bottom is what resumes play.
			if (!paused && world.combo > 0) {
				// back pauses for a second, longer than a note takes to pass; resume goes on
				paused = true;
				back(play);
				GLStandIn.frames(play, 60);
				touch(play, 0.5f, 1 - 280 / 480f);
			}
		}
		// Each hit adds twice the current combo, so seven hits give 2 × 28 = 56, the POINT shown
		// below.
		assertEquals(7, world.combo);
		assertEquals(2 * (1 + 2 + 3 + 4 + 5 + 6 + 7), world.score);

		// Entering KIM and confirming stores the record and opens the ranking dialog.
		AlertDialog initials = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(initials).getView()).setText("KIM");
		initials.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		Dialog ranking = ShadowDialog.getLatestDialog();
		assertEquals("POINT : 56", ((TextView) ranking.findViewById(R.id.dialog_ranking_gainScore_TextView)).getText());
		// Row 1 of the records layout is the second place, holding the score and then the
		// initials.
		LinearLayout second = (LinearLayout) ((LinearLayout) ranking.findViewById(R.id.dialog_ranking_records_LinearLayout)).getChildAt(1);
		assertEquals("56", ((TextView) second.getChildAt(1)).getText());
		assertEquals("KIM", ((TextView) second.getChildAt(2)).getText());
		// The stored string keeps five entries in descending order: KIM,56 goes in after AAA,999,
		// and EEE,7 drops out.
		assertEquals("AAA,999/KIM,56/BBB,10/CCC,9/DDD,8/", Utils.getStringByPreference(play, "PRE_RANK_RECORDS" + id, null));
		ranking.findViewById(R.id.dialog_ranking_confirm_Button).performClick();
		assertTrue(play.isFinishing());
	}

	@Test
	public void quitFromPauseAndGameOverClosePlay() throws Exception {
		Main main = AppRun.startMain();
		ActivityController<Play> controller = play(main);
		Play play = controller.get();
		GLStandIn.frames(play, 5);
		back(play);
		GLStandIn.frames(play, 1);
		// From the pause screen, a touch at 200/480 of the height up from the bottom quits, and
		// Play finishes on the next frame.
		touch(play, 0.5f, 1 - 200 / 480f);
		GLStandIn.frames(play, 1);
		assertTrue(play.isFinishing());
		// The first Play is torn down before a second one is started from the same Main.
		controller.pause().stop().destroy();

		controller = play(main);
		play = controller.get();
		World world = world(play.getCurrentScreen());
		// no touches: the first note passes the line and takes the one life
		long end = System.currentTimeMillis() + 10000;
		while (world.remainingLife > 0 && System.currentTimeMillis() < end) {
			GLStandIn.frames(play, 1);
		}
		assertEquals(0, world.remainingLife, 0);
		// After game over, a touch within two frames leaves Play open; after 60 more frames the
		// same touch finishes it.
		touch(play, 0.5f, 0.5f);
		GLStandIn.frames(play, 2);
		assertFalse(play.isFinishing());
		GLStandIn.frames(play, 60);
		touch(play, 0.5f, 0.5f);
		GLStandIn.frames(play, 1);
		assertTrue(play.isFinishing());
		controller.pause().stop().destroy();
	}
}
