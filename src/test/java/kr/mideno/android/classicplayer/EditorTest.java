/*
 * Robolectric tests that drive the song editor through its real views, menus and dialogs. Each
 * test starts from Main after AppRun.fresh has reset the database, the server and the selection.
 * Helpers tap a pitch or length button and then grid cells, read each cell's text and tag back,
 * and press buttons on the newest alert dialog. The tests then check what the database stored,
 * what the cells show after paging and what the sound pool played. The last test calls
 * PlayData.getTab directly with no activity.
 */
package kr.mideno.android.classicplayer;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import kr.mideno.android.classicplayer.commons.Utils;
import kr.mideno.android.classicplayer.instances.PlayData;
import kr.mideno.android.classicplayer.instances.Sounds;
import kr.mideno.android.classicplayer.object.Music;
import kr.mideno.android.classicplayer.object.NoteInfo;

/** Writing a song, editing a song, listening from the editor, and the editor's rules. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	/**
	 * The two button groups that put picks from: pitch buttons and length buttons.
	 */
	private static final int NUMS = R.id.create_numbers_LinearLayout, NOTES = R.id.create_notes_LinearLayout;
	private CreateActivity ed;

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each one starts from the shipped database with the first song
		// selected; Sounds.release keeps sound state from an earlier test out of this one.
		AppRun.fresh();
		Sounds.release();
	}

	/** An own song "Old - Ann": pitch 0 on the first line, length code 3, tempo 120. */
	private static void saveSong() throws Exception {
		// The database has to exist before the insert so the song goes into the file Main opens.
		// After this, the song is the only one Main lists, as the size check of 1 in
		// editUpdatesTheSelectedSong shows.
		Utils.copyDataBase(RuntimeEnvironment.getApplication());
		new UseDataBase().insert(AppRun.song("Old", "Ann", 120, new int[] {0, 0}));
	}

	/**
	 * Menu item 0 opens the editor on a new song and item 1 on the selected one. The editor is
	 * taken from the activity Main started last.
	 */
	private Main open(int menuItem) throws Exception {
		Main main = AppRun.startMain();
		shadowOf(main).clickMenuItem(menuItem);
		ed = AppRun.follow(main, CreateActivity.class).get();
		return main;
	}

	/** Taps a pitch (NUMS) or length (NOTES) button, then the given cells as {column, row}. */
	private void put(int group, int button, int... cells) {
		ed.findViewById(group).findViewById(button).performClick();
		// Idling after the button click lets anything the editor posted run before the cells are
		// tapped.
		AppRun.idle();
		for (int i = 0; i < cells.length; i += 2) {
			row(cells[i], cells[i + 1]).performClick();
		}
	}

	private ViewGroup row(int col, int row) {
		// Takes the col-th column of the grid, then its row-th child. Each row holds the pitch
		// text at child 0 and the length view at child 1, whose tag is the length code.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) ed.findViewById(R.id.create_columns_LinearLayout)).getChildAt(col)).getChildAt(row);
	}

	private String text(int col, int row, int part) {
		return ((TextView) row(col, row).getChildAt(part)).getText().toString();
	}

	private static AlertDialog dialog() {
		// Always the alert shown most recently, so press and message act on whatever the last step
		// opened.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		AppRun.idle();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Fills the info dialog and presses OK. */
	private static void info(String tempo, String title, String artist) {
		((EditText) dialog().findViewById(R.id.dialog_music_info_tempo_EditText)).setText(tempo);
		((EditText) dialog().findViewById(R.id.dialog_music_info_title_EditText)).setText(title);
		((EditText) dialog().findViewById(R.id.dialog_music_info_artist_EditText)).setText(artist);
		press(BUTTON_POSITIVE);
	}

	/** Chooses a custom length button and enters the value in its dialog. */
	private void custom(int button, String value) {
		put(NOTES, button);
		((EditText) shadowOf(dialog()).getView()).setText(value);
		press(BUTTON_POSITIVE);
	}

	/** Picks an item the options menu shows. */
	private void menu(int item) {
		// A fresh menu prepared by the editor checks that the item is offered in the current state
		// before it is clicked.
		Menu menu = new RoboMenu(ed);
		ed.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(item) != null);
		shadowOf(ed).clickMenuItem(item);
		AppRun.idle();
	}

	private static Thread listening() {
		// The playback thread is found by its class name among all live threads; null means
		// nothing is playing.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("CreateActivity$ListenThread")) {
				return t;
			}
		}
		return null;
	}

	@Test
	public void writeListenAndSaveANewSong() throws Exception {
		saveSong();
		Main main = open(0);
		put(NUMS, R.id.cell_05, 0, 0);
		put(NUMS, R.id.cell_07, 0, 2);
		put(NOTES, R.id.cell_03, 0, 5);
		put(NOTES, R.id.cell_30, 1, 0);
		put(NUMS, R.id.cell_09, 2, 1);
		// Menu item 3 starts listening, which shows a progress dialog and starts the playback
		// thread; the second use of item 3 stops it.
		menu(3);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		AppRun.waitFor(() -> listening() != null);
		// Playing two specific piano samples shows that the written pitches are actually sounded.
		AppRun.waitFor(() -> AppRun.soundPool().wasResourcePlayed(R.raw.piano_snd029)
				&& AppRun.soundPool().wasResourcePlayed(R.raw.piano_snd022));
		Thread playing = listening();
		menu(3);
		// The timeout on join makes a thread that ignores the stop fail the assertion instead of
		// hanging the test.
		playing.join(1000);
		assertFalse(playing.isAlive());

		ed.findViewById(R.id.create_page_down_button).performClick();
		put(NUMS, R.id.cell_03, 0, 0);
		// Back asks whether to save (saveMusic). Yes opens the info dialog, and the next OK
		// confirms the save and finishes the editor.
		ed.onBackPressed();
		AppRun.idle();
		assertEquals(ed.getString(R.string.saveMusic), message());
		press(BUTTON_POSITIVE);
		info("120", "New", "Me");
		press(BUTTON_POSITIVE);
		assertTrue(ed.isFinishing());

		// Main is resumed by hand because only the editor finished; resuming lets Main show the
		// song just saved.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		TextView title = (TextView) main.findViewById(R.id.main_title_TextView);
		// The new song comes second, after the one saveSong inserted.
		assertEquals("2. New - Me", title.getText().toString());
		assertEquals(Color.BLUE, title.getCurrentTextColor());
		// Index 1 of the list is the new song, and element 0 of a list row is the id that
		// selectMusicDetail takes.
		Music saved = Main.udb.selectMusicDetail((Integer) Main.udb.selectMusicList().get(1)[0]);
		assertEquals(120, saved.getTempo());
		// The editor stamps version 2.2, the version from which PlayData reads rests as codes 16
		// to 30.
		assertEquals("2.2", saved.getAppMatchVer());
		// One page is saved. The second page, which only got pitch 3, is dropped; so is pitch 9 in
		// column 2, and both were entered without a length.
		assertEquals(1, saved.getColumnList().size());
		Integer[][][] page = saved.getColumnList().get(0);
		// The length picked with cell_03 is stored as code 2 next to both pitches of column 0, and
		// row 5 stays empty.
		assertEquals("[[5, 2], [null, null], [7, 2], [null, null], [null, null], [null, null]]", Arrays.deepToString(page[0]));
		// The rest length fills every row of column 1 with code 30 and no pitch.
		assertEquals("[[null, 30], [null, 30], [null, 30], [null, 30], [null, 30], [null, 30]]", Arrays.deepToString(page[1]));
		assertEquals("[[null, null], [null, null]]", Arrays.deepToString(Arrays.copyOf(page[2], 2)));
	}

	@Test
	public void editUpdatesTheSelectedSong() throws Exception {
		saveSong();
		open(1);
		// Opened on the selected song, the editor shows that song's pitch 0 in the first cell.
		assertEquals("0", text(0, 0, 0));
		put(NUMS, R.id.cell_02, 0, 0);
		ed.onBackPressed();
		AppRun.idle();
		press(BUTTON_POSITIVE);
		// The info dialog comes filled in with the song's stored tempo.
		assertEquals("120", ((EditText) dialog().findViewById(R.id.dialog_music_info_tempo_EditText)).getText().toString());
		info("120", "Old", "Ann");
		press(BUTTON_POSITIVE);
		assertTrue(ed.isFinishing());
		// Still one song, so saving an edit changes the selected row instead of adding one.
		assertEquals(1, Main.udb.selectMusicList().size());
		Music saved = Main.udb.selectMusicDetail((Integer) Main.udb.selectMusicList().get(0)[0]);
		// Pitch 2 replaced 0 while the length code 3 stayed.
		assertEquals("[2, 3]", Arrays.toString(saved.getColumnList().get(0)[0][0]));
	}

	@Test
	public void cellsColumnWideRestsDelAndCustomValues() throws Exception {
		open(0);
		put(NUMS, R.id.cell_05, 0, 0, 0, 1);
		put(NOTES, R.id.cell_01, 0, 0);
		put(NOTES, R.id.cell_16, 0, 3);
		put(NUMS, R.id.cell_04, 1, 0);
		// An empty custom value, and below a zero one, is refused with the warningCustomTempo
		// notice.
		custom(R.id.cell_custom_note, "");
		assertEquals(ed.getString(R.string.warningCustomTempo), message());
		press(BUTTON_POSITIVE);
		custom(R.id.cell_custom_rest, "0");
		assertEquals(ed.getString(R.string.warningCustomTempo), message());
		press(BUTTON_POSITIVE);
		// Custom note 500 goes to column 1 row 0 beside pitch 4, and custom rest 250 goes to
		// column 2; both are stored as negative codes.
		custom(R.id.cell_custom_note, "500");
		row(1, 0).performClick();
		custom(R.id.cell_custom_rest, "250");
		row(2, 3).performClick();
		put(NUMS, R.id.cell_02, 0, 4);
		downAndUp();
		// Nothing of the earlier pitches 5 or the length from cell_01 remains in column 0; only
		// the later pitch 2 on row 4 shows, with no length.
		assertEquals(":null :null :null :null 2:null :null ", column(0));
		assertEquals("4:-500 :null :null :null :null :null ", column(1));
		// The custom rest fills every row of column 2 with -250.
		assertEquals(":-250 :-250 :-250 :-250 :-250 :-250 ", column(2));
		// The length views show the custom values without the sign.
		assertEquals("500250", text(1, 0, 1) + text(2, 5, 1));
		// del on one cell of columns 1 and 2 empties each whole column, which then reads the same
		// as the untouched column 3.
		put(NUMS, R.id.cell_del, 1, 0, 2, 5);
		downAndUp();
		assertEquals(column(3) + column(3), column(1) + column(2));
	}

	/** Pitch and length code of each row of a column, as the cells show them. */
	private String column(int col) {
		StringBuilder s = new StringBuilder();
		for (int r = 0; r < 6; r++) {
			s.append(text(col, r, 0)).append(':').append(row(col, r).getChildAt(1).getTag()).append(' ');
		}
		return s.toString();
	}

	/** Pages down and back up, so the cells show the page as stored. */
	private void downAndUp() {
		ed.findViewById(R.id.create_page_down_button).performClick();
		ed.findViewById(R.id.create_page_up_button).performClick();
	}

	@Test
	public void pagesDownAddOnlyAfterANonEmptyPageAndPageMenu() throws Exception {
		open(0);
		TextView page = (TextView) ed.findViewById(R.id.create_page_TextView);
		ed.findViewById(R.id.create_page_down_button).performClick();
		// Paging down from an only page that is empty adds no page.
		assertEquals("1/1", page.getText().toString());
		put(NUMS, R.id.cell_05, 0, 0);
		ed.findViewById(R.id.create_page_down_button).performClick();
		// After a pitch is entered on page 1, paging down adds page 2.
		assertEquals("2/2", page.getText().toString());
		ed.findViewById(R.id.create_page_up_button).performClick();
		menu(1);
		menu(4);
		// After items 1 and 4 there are three pages, and page 1 still shows its pitch 5.
		assertEquals("1/3", page.getText().toString());
		assertEquals("5", text(0, 0, 0));
		menu(1);
		menu(5);
		menu(0);
		// After items 1, 5 and 0 there are four pages, and the one shown is blank.
		assertEquals("1/4", page.getText().toString());
		assertEquals("", text(0, 0, 0));
		menu(2);
		// Item 2 removes the blank page and brings back the page with pitch 5.
		assertEquals("1/3", page.getText().toString());
		assertEquals("5", text(0, 0, 0));
	}

	@Test
	public void backDropsABlankLastPageAndCancelKeepsEditingOnTheLastOneLeft() throws Exception {
		open(0);
		put(NUMS, R.id.cell_05, 0, 0);
		ed.findViewById(R.id.create_page_down_button).performClick();
		// Back on the empty page 2 drops that page. Yes opens the info dialog, and its negative
		// button returns to editing on page 1.
		ed.onBackPressed();
		AppRun.idle();
		press(BUTTON_POSITIVE);
		press(BUTTON_NEGATIVE);
		put(NUMS, R.id.cell_03, 1, 0);
		assertEquals("1/1", ((TextView) ed.findViewById(R.id.create_page_TextView)).getText().toString());
		// The pitch entered before back and the one entered after it sit side by side on the
		// remaining page.
		assertEquals("53", text(0, 0, 0) + text(1, 0, 0));
	}

	@Test
	public void infoDialogChecksTempoTitleAndArtist() throws Exception {
		open(0);
		put(NUMS, R.id.cell_05, 0, 0);
		put(NOTES, R.id.cell_01, 0, 0);
		ed.onBackPressed();
		AppRun.idle();
		press(BUTTON_POSITIVE);
		// A tempo of 9 fails while 10 passes below, then an empty title and then an empty artist
		// are tried. Each one gets its own notice, and the info dialog returns after OK.
		String[][] tries = {{"9", "T", "A"}, {"10", "", "A"}, {"10", "T", ""}};
		int[] notices = {R.string.tempoLimit, R.string.inputTitle, R.string.inputArtist};
		for (int i = 0; i < tries.length; i++) {
			info(tries[i][0], tries[i][1], tries[i][2]);
			assertEquals(ed.getString(notices[i]), message());
			press(BUTTON_POSITIVE);
			assertTrue(dialog().findViewById(R.id.dialog_music_info_tempo_EditText) != null);
		}
		info("10", "T", "A");
		// Valid input leads to the saveData dialog, whose neutral button leaves the editor open.
		assertEquals(ed.getString(R.string.saveData), shadowOf(dialog()).getTitle().toString());
		press(BUTTON_NEUTRAL);
		assertFalse(ed.isFinishing());
	}

	/** Length codes: notes 0-14; rests 15-29 before version 2.2, 16-30 from it; negative: custom. */
	@Test
	public void playDataReadsLengthCodesByVersion() {
		Integer[][][] page = new Integer[3][6][2];
		page[0][0] = new Integer[] {5, 3};
		// A pitch with no length code.
		page[0][2][0] = 7;
		page[1][4][1] = 16;
		// A negative code is a custom length and has no pitch.
		page[2][1] = new Integer[] {null, -2000};
		List<Integer[][][]> pages = new ArrayList<Integer[][][]>();
		pages.add(page);
		pages.add(new Integer[1][6][2]);
		// Only the rest in column 1 depends on the version. Code 16 gives 124 with no version and
		// 62 with 2.2, and code 30 gives 3472 with 2.2; the other entries stay the same.
		assertEquals("1:1000 0:496 1:124 0:124 ", tab(pages, null));
		assertEquals("1:1000 0:496 1:62 0:124 ", tab(pages, "2.2"));
		page[1][4][1] = 30;
		assertEquals("1:1000 0:496 1:3472 0:124 ", tab(pages, "2.2"));
	}

	private static String tab(List<Integer[][][]> pages, String version) {
		StringBuilder s = new StringBuilder();
		// Each NoteInfo from getTab is printed as its type and oneTempo, separated by a colon.
		for (Iterator<NoteInfo> it = PlayData.getTab(pages, 120, version); it.hasNext();) {
			NoteInfo n = it.next();
			s.append(n.type).append(':').append(n.oneTempo).append(' ');
		}
		return s.toString();
	}
}
