/*
 * Drives Main's listen button under Robolectric against a database seeded with one song. The first
 * test checks the ProgressDialog shown while sounds load and the button's background switching
 * between the listen-end and listen drawables. It also checks that a restarted song only sounds
 * after the stopped player has been joined, and that the button resets by itself when the song
 * ends. The second test pauses Main while loading and expects no new player. Each test starts from
 * AppRun.fresh with Sounds released.
 */
package kr.mideno.android.classicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import android.app.ProgressDialog;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import kr.mideno.android.classicplayer.commons.Utils;
import kr.mideno.android.classicplayer.instances.Sounds;

/** Main's listen button plays the selected song on the chosen instrument. */
@RunWith(RobolectricTestRunner.class)
public class ListenTest {

	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
		// Sounds is released through a static call, so anything it holds is dropped before each
		// test instead of carrying over from the previous one.
		Sounds.release();
	}

	@Test
	public void listenPlaysTheSongOnTheChosenInstrumentUntilStopOrEnd() throws Exception {
		Utils.copyDataBase(RuntimeEnvironment.getApplication());
		new UseDataBase().insert(AppRun.song("Duo", null, 600, new int[] {0, 5}, new int[] {2, 7}));
		Main main = AppRun.startMain();
		// Menu item 5 opens the instrument list, and item 3 there is the instrument whose harp
		// samples are checked below.
		shadowOf(main).clickMenuItem(5);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		AppRun.idle();
		final Button listen = (Button) main.findViewById(R.id.main_appreciate_Button);

		listen.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals(R.drawable.sel_listenend_btn, shadowOf(listen.getBackground()).getCreatedFromResId());
		// The first click shows the loading dialog and the listen-end drawable; once the dialog
		// closes, the second click stops playback and restores the listen drawable.
		AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		listen.performClick();
		assertEquals(R.drawable.sel_listen_btn, shadowOf(listen.getBackground()).getCreatedFromResId());
		// Keeps the stopped thread so the restart can be checked against it: after joining it for
		// up to 3 seconds, no harp sample has played yet.
		ListenThread stopped = ListenThread.player;

		listen.performClick();
		stopped.join(3000);
		assertFalse(AppRun.soundPool().wasResourcePlayed(R.raw.harp_snd029));
		// Both notes of the song must sound; afterwards the button returns to the listen drawable
		// without another click.
		AppRun.waitFor(() -> AppRun.soundPool().wasResourcePlayed(R.raw.harp_snd029)
				&& AppRun.soundPool().wasResourcePlayed(R.raw.harp_snd022));
		AppRun.waitFor(() -> shadowOf(listen.getBackground()).getCreatedFromResId() == R.drawable.sel_listen_btn);
	}

	@Test
	public void leavingMainWhileSoundsLoadStartsNoPlayer() throws Exception {
		Utils.copyDataBase(RuntimeEnvironment.getApplication());
		new UseDataBase().insert(AppRun.song("Duo", null, 600, new int[] {0, 5}));
		Main main = AppRun.startMain();
		ListenThread before = ListenThread.player;
		main.findViewById(R.id.main_appreciate_Button).performClick();
		// Main is paused while the loading dialog is up, and ListenThread.player must still be the
		// same object it was before the click.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertSame(before, ListenThread.player);
	}
}
