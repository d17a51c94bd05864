/*
 * Checks Main's own jobs over saved songs: browsing with wrap-around and a pick list, colours for
 * own and downloaded songs, deleting with confirmation, choosing an instrument, quitting on back,
 * and songs persisting across a restart. Utils.copyDataBase puts the database in place, songs are
 * written through UseDataBase, and Main is then started through AppRun so it reads them. Dialogs
 * are reached through Robolectric's latest-dialog shadows after the looper has been idled.
 */
package kr.mideno.android.classicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.mideno.android.classicplayer.commons.Utils;
import kr.mideno.android.classicplayer.object.Music;

/**
 * Main's own jobs: the song list, delete, instrument, quit, and songs kept across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
	}

	/** Saves two own songs and a downloaded one where Main will find them. */
	private static void saveSongs() throws Exception {
		// The database must be copied into place before UseDataBase can insert into it.
		Utils.copyDataBase(RuntimeEnvironment.getApplication());
		UseDataBase udb = new UseDataBase();
		udb.insert(AppRun.song("Alpha", "Ann", 600, new int[] {0, 0}));
		udb.insert(AppRun.song("Beta", "Ben", 600, new int[] {0, 0}));
		// Gamma gets a server sequence and one page of six lines, and is stored through
		// insertForNet with false, so Main treats it as downloaded rather than own.
		Music downloaded = AppRun.song("Gamma", "Gil", 600, new int[] {0, 0});
		downloaded.setNetMusicSeq("7");
		downloaded.setNetMusicData(Arrays.<String[]>asList(new String[] {"0,3/", "_,_/", "_,_/", "_,_/", "_,_/", "_,_/"}));
		udb.insertForNet(RuntimeEnvironment.getApplication(), downloaded, false);
	}

	private static TextView title(Main main) {
		return (TextView) main.findViewById(R.id.main_title_TextView);
	}

	private static AlertDialog latestDialog() {
		// Idling first lets posted work run, so the latest dialog is the one the click just
		// opened.
		AppRun.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void songListWrapsPicksAndColours() throws Exception {
		saveSongs();
		Main main = AppRun.startMain();
		TextView title = title(main);
		assertEquals("1. Alpha - Ann", title.getText().toString());
		// Own songs show in blue; the downloaded Gamma below shows in black.
		assertEquals(Color.BLUE, title.getCurrentTextColor());

		// Prev on song 1 wraps to the last, 3 of 3, and next from there wraps back to 1.
		main.findViewById(R.id.main_prev_Button).performClick();
		assertEquals("3. Gamma - Gil", title.getText().toString());
		assertEquals(Color.BLACK, title.getCurrentTextColor());
		main.findViewById(R.id.main_next_Button).performClick();
		assertEquals("1. Alpha - Ann", title.getText().toString());

		// Clicking the title opens a pick list, in which item 1 is the second song.
		title.performClick();
		shadowOf(latestDialog()).clickOnItem(1);
		assertEquals("2. Beta - Ben", title.getText().toString());
	}

	@Test
	public void songsSurviveRestart() throws Exception {
		// Main starts before the insert, so the song can only appear because the second start
		// reads the database again.
		Main first = AppRun.startMain();
		new UseDataBase().insert(AppRun.song("Alpha", "Ann", 600, new int[] {0, 0}));
		first.finish();
		assertEquals("1. Alpha - Ann", title(AppRun.startMain()).getText().toString());
	}

	@Test
	public void deleteAsksThenRemovesSelectedSong() throws Exception {
		saveSongs();
		Main main = AppRun.startMain();
		main.findViewById(R.id.main_next_Button).performClick();

		// Menu item 2 asks before deleting: negative keeps Beta selected, and positive removes it,
		// leaving two songs with Gamma renumbered to 2.
		shadowOf(main).clickMenuItem(2);
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("2. Beta - Ben", title(main).getText().toString());

		shadowOf(main).clickMenuItem(2);
		latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertEquals(2, new UseDataBase().selectMusicList().size());
		assertEquals("2. Gamma - Gil", title(main).getText().toString());
	}

	@Test
	public void chosenInstrumentPlaysTheSong() throws Exception {
		saveSongs();
		Main main = AppRun.startMain();
		shadowOf(main).clickMenuItem(5);
		// Item 2 of the instrument list is Classic Guitar, so note 024 must play from the guitar
		// samples and not from the piano ones.
		shadowOf(latestDialog()).clickOnItem(2);
		assertEquals("Classic Guitar selected.", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.main_appreciate_Button).performClick();
		AppRun.waitFor(() -> AppRun.soundPool() != null && AppRun.soundPool().wasResourcePlayed(R.raw.classic_guitar_snd024));
		assertTrue(!AppRun.soundPool().wasResourcePlayed(R.raw.piano_snd024));
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		Main main = AppRun.startMain();
		// The first back is answered no and Main stays; the second shows the wantQuit title and,
		// answered yes, finishes Main.
		main.onBackPressed();
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle();
		assertTrue(!main.isFinishing());

		main.onBackPressed();
		AlertDialog quit = latestDialog();
		assertEquals(main.getString(R.string.wantQuit), shadowOf(quit).getTitle().toString());
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
		assertTrue(main.isFinishing());
	}
}
