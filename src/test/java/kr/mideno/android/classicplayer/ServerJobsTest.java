/*
 * Runs the app's network jobs against a local server whose base address comes from the
 * classicplayer.server property and whose behaviour is set through AppRun.server. It covers the
 * notice and ad banner, uploading own songs, downloading and listening, and ranking registration.
 * It also covers error and offline notices, the session cookie, a phone with no line number, and
 * the download list's paging and search. Helpers seed songs on the server by posting as another
 * phone, and in the local database through insertForNet. Tests then answer the app's confirm
 * dialogs with yes(), wait for message dialogs with notice(), and wait for request dialogs to
 * close with answered().
 */
package kr.mideno.android.classicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSeekBar;

import kr.mideno.android.classicplayer.commons.Constants;
import kr.mideno.android.classicplayer.commons.Utils;
import kr.mideno.android.classicplayer.object.Music;

/**
 * The server jobs against the server stand-in: notice and ads, upload, download, ranking
 * registration, server trouble, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	/**
	 * Number used for songs and scores posted by another phone, kept apart from
	 * AppRun.PHONE_NUMBER.
	 */
	private static final String OTHER = "01099990000";
	/** One page of two notes, each of its six lines followed by the app's row separator. */
	private static final String PAGE = "0,3/2,3/vbnm_,_/_,_/vbnm_,_/_,_/vbnm_,_/_,_/vbnm_,_/_,_/vbnm_,_/_,_/vbnm";

	@Before
	public void setUp() throws Exception {
		AppRun.fresh();
		// Clears the static player so a thread left from an earlier test cannot satisfy the wait
		// in downloadSongThenListen.
		ListenThread.player = null;
	}

	/** What another phone sends the server. */
	private static String post(String service, String params) throws Exception {
		// Writes the form-encoded params to the Broker endpoint, naming the service in the query,
		// and returns the whole reply read as UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("classicplayer.server")
				+ "Broker?service_name=" + service).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(params.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	private static void serverSong(String title, String artist) throws Exception {
		// Title and artist go unencoded, so callers pass plain words; the page data is
		// URL-encoded, and rowSeparator names the same vbnm separator that PAGE uses.
		post("InsertMusic", "phoneNumber=" + OTHER + "&title=" + title + "&artist=" + artist + "&tempo=120&androidVer=2.2"
				+ "&pageSeparator=zxcv&rowSeparator=vbnm&realMusicData=" + URLEncoder.encode(PAGE, "UTF-8"));
	}

	/** A song in the local database: own (mine) or downloaded, with the server's sequence or none. */
	private static void localSong(String title, String netSeq, boolean mine) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Utils.copyDataBase(app);
		Music music = new Music();
		music.setTitle(title);
		music.setArtist("Bach");
		music.setTempo(120);
		music.setAppMatchVer("2.2");
		music.setNetMusicSeq(netSeq);
		// Splitting PAGE on vbnm gives its six lines as one page; String.split drops the empty
		// piece after the trailing separator.
		music.setNetMusicData(Arrays.asList(new String[][] {PAGE.split("vbnm")}));
		// The flag mine decides whether the song counts as the user's own, which upload accepts,
		// or as a downloaded one.
		new UseDataBase().insertForNet(app, music, mine);
	}

	/** Answers the newest confirm dialog with yes. */
	private static void yes() {
		// Idles before the click so the dialog exists, and after it so the work the answer
		// triggers has run.
		AppRun.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle();
	}

	/** Waits for a notice with this message and closes it. */
	private static void notice(String message) throws Exception {
		AppRun.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// String.valueOf copes with a dialog that has no message, and requiring isShowing
			// skips an already closed dialog with the same text.
			return d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
		});
		yes();
	}

	/** Waits until the app's request (its "requesting" dialog) is answered. */
	private static void answered() throws Exception {
		// Relies on the latest dialog being the request's progress dialog, and returns once that
		// dialog is dismissed.
		AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(Object in, int id) {
		View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((android.app.Activity) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	/** "page/total" and the rows' titles as the download list shows them, owned (black) rows with '*'. */
	private static String shown(DownloadListActivity list) {
		ListView lv = list.findViewById(R.id.download_list_ListView);
		String s = text(list, R.id.download_list_nowPage_TextView) + "/" + text(list, R.id.download_list_totalPage_TextView);
		for (int i = 0; i < lv.getCount(); i++) {
			// Row views are built straight from the adapter, so titles and colours are read
			// without laying out the list.
			TextView title = lv.getAdapter().getView(i, null, lv).findViewById(R.id.title_TextView);
			s += " " + title.getText() + (title.getCurrentTextColor() == Color.BLACK ? "*" : "");
		}
		return s;
	}

	@Test
	public void noticeUntilTickedAndBanner() throws Exception {
		// With ads on and a notice set, the first start shows the banner but no dialog; the next
		// starts show the notice until its checkbox is ticked.
		AppRun.server.admobEnable = true;
		AppRun.server.admobId = "a1";
		AppRun.server.noticeDate = "2024-05-01";
		AppRun.server.noticeEng = "New songs every week";
		Main main = AppRun.startMain();
		LinearLayout banner = main.findViewById(R.id.main_ad_admob_view);
		AppRun.waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertTrue(banner.getChildAt(0) instanceof com.google.ads.AdView);
		assertNull(ShadowDialog.getLatestDialog());
		for (boolean tick : new boolean[] {false, true}) {
			main = AppRun.startMain();
			assertEquals(View.VISIBLE, main.findViewById(R.id.main_ad_admob_view).getVisibility());
			Dialog notice = ShadowDialog.getLatestDialog();
			assertTrue(notice.isShowing());
			assertEquals("New songs every week", text(notice, R.id.notice_dialog_TextView));
			if (tick) {
				notice.findViewById(R.id.notice_dialog_confirm_CheckBox).performClick();
			}
			notice.findViewById(R.id.notice_dialog_ok_Button).performClick();
			assertFalse(notice.isShowing());
		}
		AppRun.startMain();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void uploadOwnSong() throws Exception {
		localSong("Minuet", null, true);
		Main main = AppRun.startMain();
		// Menu item 3 uploads the selected song after two confirmations; the server's sequence 1
		// is then stored with the local copy.
		shadowOf(main).clickMenuItem(3);
		yes();
		yes();
		notice(main.getString(R.string.uploadedMusic));
		assertEquals("1", new UseDataBase().selectMusicDetailForNet(1).getNetMusicSeq());
		// Downloading as this phone returns the first line URL-encoded, together with an isCreater
		// element.
		String held = post("DownloadMusic", "musicSeq=1&phoneNumber=" + AppRun.PHONE_NUMBER);
		assertTrue(held, held.contains("<line1>0%2C3%2F2%2C3%2F</line1>") && held.contains("<isCreater>"));
	}

	@Test
	public void downloadSongThenListen() throws Exception {
		serverSong("Minuet", "Bach");
		Main main = AppRun.startMain();
		// Menu item 4 opens DownloadListActivity, which requests its first page on start.
		shadowOf(main).clickMenuItem(4);
		DownloadListActivity list = AppRun.follow(main, DownloadListActivity.class).get();
		answered();
		assertEquals("1/1 [ver2.2] Minuet", shown(list));
		ListView lv = list.findViewById(R.id.download_list_ListView);
		lv.performItemClick(null, 0, 0);
		yes();
		notice("Download complete.");
		// Once downloaded, the row turns black, which shown() marks with '*'.
		assertEquals("1/1 [ver2.2] Minuet*", shown(list));
		list.onBackPressed();
		// Main is resumed by hand after the list closes; the downloaded song then shows as song 1,
		// one click starts a player and the next stops it.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		assertEquals("1. Minuet - Bach", text(main, R.id.main_title_TextView));
		main.findViewById(R.id.main_appreciate_Button).performClick();
		AppRun.waitFor(() -> ListenThread.player != null);
		main.findViewById(R.id.main_appreciate_Button).performClick();
	}

	@Test
	public void registerBestScore() throws Exception {
		serverSong("Minuet", "Bach");
		// The server holds 950 from the other phone, so the local best of 900 ranks second in a
		// list of two.
		post("Ranking", "netMusicSeq=1&score=950&kind=1&phoneNumber=" + OTHER);
		localSong("Minuet", "1", false);
		// Gives the song a local best of 900 as the top entry of its records.
		Utils.setPreference(RuntimeEnvironment.getApplication(), "PRE_RANK_RECORDS1", "AAA,900/BBB,500/");
		Main main = AppRun.startMain();
		main.findViewById(R.id.main_ranking_Button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ranking_reg_rank_Button).performClick();
		yes();
		yes();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RankingListDialog);
		Dialog ranking = ShadowDialog.getLatestDialog();
		assertEquals("SCORE : 900", text(ranking, R.id.dialog_ranking_list_myscore_TextView));
		assertEquals("RANK : 2", text(ranking, R.id.dialog_ranking_list_myrank_TextView));
		assertEquals(2, ((ListView) ranking.findViewById(R.id.dialog_ranking_list_listView)).getCount());
	}

	@Test
	public void serverTroubleNotices() throws Exception {
		// A 500 status brings the failService notice; once the server is stopped, the next search
		// brings checkNet instead.
		AppRun.server.errorStatus = 500;
		Main main = AppRun.startMain();
		shadowOf(main).clickMenuItem(4);
		DownloadListActivity list = AppRun.follow(main, DownloadListActivity.class).get();
		notice(list.getString(R.string.failService));
		AppRun.server.stop();
		list.findViewById(R.id.download_list_search_button).performClick();
		notice(list.getString(R.string.checkNet));
	}

	@Test
	public void sessionCookieOutlivesAnswersThatSetNone() throws Exception {
		// The cookie is static state in Constants; an error answer that sets no cookie must leave
		// it unchanged.
		Constants.cookie = "JSESSIONID=1";
		Main main = AppRun.startMain();
		shadowOf(main).clickMenuItem(4);
		DownloadListActivity list = AppRun.follow(main, DownloadListActivity.class).get();
		answered();
		AppRun.server.errorStatus = 500;
		list.findViewById(R.id.download_list_search_button).performClick();
		notice(list.getString(R.string.failService));
		assertEquals("JSESSIONID=1", Constants.cookie);
	}

	@Test
	public void aPhoneWithNoNumberUploadsRegistersAndDownloads() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no line number on the phone, upload, ranking registration and download must all
		// still complete.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
		serverSong("Air", "Bach");
		localSong("Minuet", null, true);
		Utils.setPreference(app, "PRE_RANK_RECORDS1", "AAA,900/");
		Main main = AppRun.startMain();
		shadowOf(main).clickMenuItem(3);
		yes();
		yes();
		notice(main.getString(R.string.uploadedMusic));
		main.findViewById(R.id.main_ranking_Button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ranking_reg_rank_Button).performClick();
		yes();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RankingListDialog);
		assertEquals("RANK : 1", text(ShadowDialog.getLatestDialog(), R.id.dialog_ranking_list_myrank_TextView));
		shadowOf(main).clickMenuItem(4);
		DownloadListActivity list = AppRun.follow(main, DownloadListActivity.class).get();
		// Once the list answers, row 1 is picked: rows run newest first, so row 0 is the song just
		// uploaded and row 1 is Air.
		answered();
		((ListView) list.findViewById(R.id.download_list_ListView)).performItemClick(null, 1, 0);
		yes();
		notice("Download complete.");
	}

	@Test
	public void uploadOnlyOwnSongsAndUpdateKeepsSequence() throws Exception {
		serverSong("Minuet", "Bach");
		// Minuet is a downloaded copy and is refused with notModifySong; Gavotte is own, uploads
		// as sequence 2, and a second upload keeps 2.
		localSong("Minuet", "1", false);
		localSong("Gavotte", null, true);
		Main main = AppRun.startMain();
		shadowOf(main).clickMenuItem(3);
		yes();
		yes();
		notice(main.getString(R.string.notModifySong));
		main.findViewById(R.id.main_next_Button).performClick();
		for (int i = 0; i < 2; i++) {
			shadowOf(main).clickMenuItem(3);
			yes();
			notice(main.getString(R.string.uploadedMusic));
			assertEquals("2", new UseDataBase().selectMusicDetailForNet(2).getNetMusicSeq());
		}
	}

	@Test
	public void rankingNeedsRecordAndUploadedSong() throws Exception {
		localSong("Minuet", null, true);
		Main main = AppRun.startMain();
		main.findViewById(R.id.main_ranking_Button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ranking_reg_rank_Button).performClick();
		yes();
		// Registration is refused with no stored record, refused again as an invalid song before
		// upload, and gives rank 1 once the song is uploaded.
		notice(main.getString(R.string.regRankTopScoreNotExist));
		Utils.setPreference(main, "PRE_RANK_RECORDS1", "AAA,900/");
		main.findViewById(R.id.main_ranking_Button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ranking_reg_rank_Button).performClick();
		notice(main.getString(R.string.regRankInvalidMusic));
		shadowOf(main).clickMenuItem(3);
		yes();
		notice(main.getString(R.string.uploadedMusic));
		main.findViewById(R.id.main_ranking_Button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ranking_reg_rank_Button).performClick();
		yes();
		AppRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RankingListDialog);
		assertEquals("RANK : 1", text(ShadowDialog.getLatestDialog(), R.id.dialog_ranking_list_myrank_TextView));
	}

	@Test
	public void downloadListPagesSearchesAndColours() throws Exception {
		// Two rows per page over five songs gives three pages, newest first, so page 1 holds Etude
		// and Minuet.
		AppRun.server.pageSize = 2;
		for (String title : new String[] {"Canon", "Air", "Bolero", "Minuet", "Etude"}) {
			serverSong(title, "Bolero".equals(title) ? "Ravel" : "Bach");
		}
		localSong("Air", "2", false);
		Main main = AppRun.startMain();
		shadowOf(main).clickMenuItem(4);
		DownloadListActivity list = AppRun.follow(main, DownloadListActivity.class).get();
		answered();
		assertEquals("1/3 [ver2.2] Etude [ver2.2] Minuet", shown(list));
		View next = list.findViewById(R.id.download_list_next_button);
		next.performClick();
		answered();
		assertEquals("2/3 [ver2.2] Bolero [ver2.2] Air*", shown(list));
		next.performClick();
		answered();
		// A further next on the last page leaves the list at 3/3.
		next.performClick();
		assertEquals("3/3 [ver2.2] Canon", shown(list));
		list.findViewById(R.id.download_list_prev_button).performClick();
		answered();
		assertEquals("2/3 [ver2.2] Bolero [ver2.2] Air*", shown(list));
		SeekBar bar = list.findViewById(R.id.download_list_seekBar);
		// Moving the bar to 0 and ending the drag returns to page 1; the listener is called
		// directly because setProgress alone does not end a touch.
		bar.setProgress(0);
		((ShadowSeekBar) shadowOf(bar)).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		answered();
		assertEquals("1/3 [ver2.2] Etude [ver2.2] Minuet", shown(list));
		((Spinner) list.findViewById(R.id.download_list_kind_spinner)).setSelection(1);
		((Spinner) list.findViewById(R.id.download_list_orderBy_spinner)).setSelection(1);
		((TextView) list.findViewById(R.id.download_list_search_editText)).setText("bach");
		// With kind and order set to their second entries, the search "bach" matches the four
		// songs by Bach over two pages and leaves out Bolero by Ravel.
		list.findViewById(R.id.download_list_search_button).performClick();
		answered();
		assertEquals("1/2 [ver2.2] Air* [ver2.2] Canon", shown(list));
		((TextView) list.findViewById(R.id.download_list_search_editText)).setText("zzz");
		list.findViewById(R.id.download_list_search_button).performClick();
		answered();
		// A search that matches nothing leaves the list with no rows.
		assertEquals(0, ((ListView) list.findViewById(R.id.download_list_ListView)).getCount());
	}
}
