/*
 * Main screen of the player: it lists the songs kept in the local database, lets the user step
 * through them, plays the selected one, and opens the play, edit, download and ranking screens.
 * Listening loads instrument sounds on Utils.executor and then starts a ListenThread from a
 * Handler on the main thread. The banner ad comes from Adam, Cauly or AdMob, chosen from server
 * settings that are cached in preferences for six hours; a failure on one network can hand the
 * slot to the next one. The public static fields mode, music, selIdx and the two option flags hold
 * the current selection and settings. They must be set before another screen is started. refresh()
 * must fill musicIdList before the song buttons do anything.
 */
package kr.mideno.android.classicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.cauly.android.ad.AdInfo;
import com.cauly.android.ad.AdListener;
import com.google.ads.Ad;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import kr.mideno.android.classicplayer.commons.BaseDialog;
import kr.mideno.android.classicplayer.commons.Utils;
import kr.mideno.android.classicplayer.instances.Sounds;
import kr.mideno.android.classicplayer.net.INetCallback;
import kr.mideno.android.classicplayer.net.ServiceRequester;
import kr.mideno.android.classicplayer.net.XmlWrapper;
import kr.mideno.android.classicplayer.object.Music;
import kr.mideno.android.classicplayer.play.Play;

import net.daum.adam.publisher.impl.AdError;

public class Main extends Activity {
	public static final String LOG_TAG = "log";
	// /////////////////////////////////////////////////////////////////////
	// LVL
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	// Generate 20 random bytes
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };

	/**
	 * Each result of the license check is only written to the log. Nothing in this activity
	 * changes its behaviour because of it. The isFinishing() guard skips logging once the activity
	 * is closing.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow() {
			if (!isFinishing()) {
				Log.v(null, "OK");
			}

		}

		public void dontAllow() {
			if (!isFinishing()) {
				Log.v(null, "fail");
			}
		}

		@Override
		public void applicationError(ApplicationErrorCode errorCode) {
			Log.v(null, "error");
		}
	}

	// /////////////////////////////////////////////////////////////////////
	public enum MODE_KEYS {
		APPRECIATE, PERFORMANCE, FREEMODE, NEW, EDIT
	};

	private static final String ADAM_LOG_TAG = "ADAM_LOG";

	private CheckBox threeTouchCb, flashEffectCb;
	private Button appreciateBtn;
	private TextView titleTv;
	/**
	 * These are static, so their values outlive this activity instance. refresh() keeps selIdx
	 * inside the bounds of musicIdList whenever the list is not empty.
	 */
	public static UseDataBase udb;
	public static MODE_KEYS mode;
	public static Music music;
	private List<Object[]> musicIdList;
	public static int selIdx = 0;
	private ProgressDialog pd;
	/**
	 * These two flags mirror the two checkboxes. refresh() copies them back into the boxes, so the
	 * boxes show the last choice even after the activity is recreated.
	 */
	public static boolean enableThreeTouch = true;
	public static boolean enableFlashEffect = true;

	private AdView admobView;

	/**
	 * Binds the Adam banner that the layout already holds and registers its listeners. Only the
	 * failure and loaded listeners change state; they drive the fallback to Cauly through
	 * adamFailCnt and showedAdam.
	 */
	private void initAdam(String clientId) {

		daumAdView = (net.daum.adam.publisher.AdView) findViewById(R.id.main_ad_adame_view);

		daumAdView.setClientId(clientId);
		daumAdView.setOnAdClickedListener(new net.daum.adam.publisher.AdView.OnAdClickedListener() {
			public void OnAdClicked() {
				// 광고를 클릭했을 때 동작 구성을 합니다.
				Log.i(Main.ADAM_LOG_TAG, "광고를 클릭했습니다.");
			}
		});

		// 광고 전송 실패 리스너를 등록합니다.
		daumAdView.setOnAdFailedListener(new net.daum.adam.publisher.AdView.OnAdFailedListener() {
			public void OnAdFailed(AdError error, String message) {
				// 광고 전송이 실패 했을 경우, 에러 메시지를 파라미터로 확인 가능 합니다.
				Log.w(Main.ADAM_LOG_TAG, message);
				Log.d(LOG_TAG, "Adam - failedDownloadAd_AdListener String arg1 : " + message);
				adamFailCnt++;

				// The fallback happens only if no Adam ad has loaded since the last reset. For
				// example, the first failure sets the count to 1 and does nothing. The second
				// failure sets it to 2, resets it to 0 and shows Cauly, if Cauly is enabled. If
				// Cauly is disabled, the count keeps rising and Adam stays.
				if (!showedAdam && 2 <= adamFailCnt) {
					if (Utils.getBooleanByPreference(Main.this,
							"PRE_CAULY_ENABLE", false)) {
						adamFailCnt = 0;
						showCauly(Utils.getStringByPreference(Main.this,
								"PRE_CAULY_ID", null));
					}
				}
			}
		});

		daumAdView.setOnAdLoadedListener(new net.daum.adam.publisher.AdView.OnAdLoadedListener() {
			public void OnAdLoaded() {
				// 광고가 정상적으로 로딩 되었을 대 처리를 구성합니다.
				Log.i(Main.ADAM_LOG_TAG, "광고가 정상적으로 로딩되었습니다.");
				// A successful load clears the count. It also sets showedAdam, which turns off the
				// Cauly fallback until onDestroy resets the flag.
				adamFailCnt = 0;
				showedAdam = true;
			}
		});

		daumAdView.setOnAdWillLoadListener(new net.daum.adam.publisher.AdView.OnAdWillLoadListener() {
			public void OnAdWillLoad(String url) {
				// 광고를 불러옵니다.
				Log.i(Main.ADAM_LOG_TAG, "광고를 불러옵니다. : " + url);
			}
		});

		daumAdView.setOnAdClosedListener(new net.daum.adam.publisher.AdView.OnAdClosedListener() {
			public void OnAdClosed() {
				// 광고를 닫았습니다.
				Log.i(Main.ADAM_LOG_TAG, "광고를 닫았습니다.");
			}
		});

		// 광고 캐시 설정 값 입니다.
		daumAdView.setAdCache(false);
		// 광고 애니메이션 설정 값 입니다.
		daumAdView.setAnimationType(net.daum.adam.publisher.AdView.AnimationType.FLIP_HORIZONTAL);
		// 광고 보이기 설정 값 입니다.
		daumAdView.setVisibility(View.VISIBLE);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LVL
		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		// Construct the LicenseChecker with a Policy.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();

		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY // Your public licensing key.
		);

		mChecker.checkAccess(mLicenseCheckerCallback);
		setContentView(R.layout.main);
		try {
			// This runs before init() creates the UseDataBase helper. An IOException is only
			// printed, and startup goes on.
			Utils.copyDataBase(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		init();
		refresh();
	}

	private void init() {
		setContentView(R.layout.main);
		appreciateBtn = (Button) findViewById(R.id.main_appreciate_Button);
		flashEffectCb = (CheckBox) findViewById(R.id.main_flashEff_CheckBox);
		threeTouchCb = (CheckBox) findViewById(R.id.main_threeButtonEnable_CheckBox);
		titleTv = (TextView) findViewById(R.id.main_title_TextView);
		// Every screen action that touches songs goes through this static helper. onDestroy closes
		// it.
		udb = new UseDataBase();
		appreciateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onClick_appreciate_Button();
			}
		});
		threeTouchCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				enableThreeTouch = isChecked;
			}
		});
		flashEffectCb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				enableFlashEffect = isChecked;
			}
		});
		titleTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSelTitleDialog();
			}
		});

		// Locale.equals needs both language and country to match, so only ko_KR counts as Korean
		// here. Neither ko alone nor another region does.
		boolean isKoreaLocale = Locale.KOREA.equals(getResources()
				.getConfiguration().locale);

		// 광고정보 캐시타임은 6시간
		final long befoReqTime = Utils.getLongByPreference(Main.this,
				"PRE_PREV_ADINFO_REQ_TIME", 0);
		// 6 * 60 * 60 * 1000 is 21,600,000 ms. On a first launch the stored time is 0, so the
		// difference is huge and the server is asked. If the last request was 2 hours ago, the
		// cached flags are used. Their order of preference is Adam for Korean locales, then Cauly
		// for Korean locales, then AdMob.
		if (6 * 60 * 60 * 1000 < System.currentTimeMillis() - befoReqTime) {
			reqAdInfoAndNotice();
		} else {
			if (Utils.getBooleanByPreference(Main.this, "PRE_ADAM_ENABLE",
					false) && isKoreaLocale) {
				showAdam(Utils.getStringByPreference(Main.this, "PRE_ADAM_ID",
						null));
			} else if (Utils.getBooleanByPreference(Main.this,
					"PRE_CAULY_ENABLE", false) && isKoreaLocale) {
				showCauly(Utils.getStringByPreference(Main.this, "PRE_CAULY_ID",
						null));
			} else if (Utils.getBooleanByPreference(Main.this,
					"PRE_ADMOB_ENABLE", false)) {
				showAdmob(Utils.getStringByPreference(Main.this,
						"PRE_ADMOB_ID", null));
			}
		}

		showNoticeDilaog(isKoreaLocale);
	}

	/**
	 * The notice comes from preferences that reqAdInfoAndNotice stores. It is shown only when both
	 * a date and a text exist and the date differs from the one the user dismissed. A notice with
	 * a new date is therefore shown again even after an older one was dismissed.
	 */
	private void showNoticeDilaog(boolean isKoreaLocale) {
		final String noticeDate = Utils.getStringByPreference(Main.this,
				"PRE_NOTICE_DATE", null);
		String notice = Utils
				.getStringByPreference(Main.this,
						isKoreaLocale ? "PRE_NOTICE_KOR" : "PRE_NOTICE_ENG",
						null);

		if (null != noticeDate
				&& null != notice
				&& !noticeDate.equals(Utils.getStringByPreference(
						Main.this, "PRE_NOTICE_DISMISS_DATE", null))) {
			final BaseDialog dialog = new BaseDialog(this,
					R.layout.notice_dialog, null, true);
			TextView noticeTv = (TextView) dialog
					.findViewById(R.id.notice_dialog_TextView);
			noticeTv.setText(notice);
			Button okBtn = (Button) dialog
					.findViewById(R.id.notice_dialog_ok_Button);
			okBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					CheckBox confirmCb = (CheckBox) dialog
							.findViewById(R.id.notice_dialog_confirm_CheckBox);
					boolean isChecked = confirmCb.isChecked();
					// The dismiss date is stored only when the confirm box is ticked. Otherwise
					// the same notice appears on every launch.
					if (isChecked) {
						Utils.setPreference(Main.this,
								"PRE_NOTICE_DISMISS_DATE", noticeDate);
					}
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
				}
			});
			dialog.show();
		}
	}

	/**
	 * Stores every ad flag and id together with the request time, which starts the six-hour cache
	 * window used in init(). It then shows Adam for a Korean locale, or else AdMob. Cauly is not
	 * picked here; it is reached through the Adam failure fallback or through the cached choice in
	 * init().
	 */
	private void reqAdInfoAndNotice() {
		ServiceRequester.requestAdInfoAndNotice(Main.this, new INetCallback() {
			public void sendCallback(XmlWrapper xmlWrapper) {
				// A flag is true only when the node text is exactly "true". Any other text, or a
				// missing node, gives false.
				boolean adamEnable = "true".equals(xmlWrapper
						.selectSingleNodeText("/respData/adamEnable"));
				boolean caulyEnable = "true".equals(xmlWrapper
						.selectSingleNodeText("/respData/caulyEnable"));
				boolean admobEnable = "true".equals(xmlWrapper
						.selectSingleNodeText("/respData/admobEnable"));

				String adamId = xmlWrapper
						.selectSingleNodeText("/respData/adamId");
				String caulyId = xmlWrapper
						.selectSingleNodeText("/respData/caulyId");
				String admobId = xmlWrapper
						.selectSingleNodeText("/respData/admobId");

				Utils.setPreference(Main.this, "PRE_ADAM_ENABLE", adamEnable);
				Utils.setPreference(Main.this, "PRE_ADAM_ID", adamId);

				Utils.setPreference(Main.this, "PRE_CAULY_ENABLE", caulyEnable);
				Utils.setPreference(Main.this, "PRE_CAULY_ID", caulyId);

				Utils.setPreference(Main.this, "PRE_ADMOB_ENABLE", admobEnable);
				Utils.setPreference(Main.this, "PRE_ADMOB_ID", admobId);
				Utils.setPreference(Main.this, "PRE_PREV_ADINFO_REQ_TIME",
						System.currentTimeMillis());

				if (adamEnable
						&& Locale.KOREA.equals(getResources()
								.getConfiguration().locale)) {
					showAdam(adamId);
				} else if (admobEnable) {
					showAdmob(admobId);
				}

				// The notice fields are written after the ad choice. showNoticeDilaog reads them
				// from preferences.
				Utils.setPreference(Main.this, "PRE_NOTICE_DATE", xmlWrapper
						.selectSingleNodeText("/respData/noticeDate"));
				Utils.setPreference(Main.this, "PRE_NOTICE_KOR", xmlWrapper
						.selectSingleNodeText("/respData/noticeKor"));
				Utils.setPreference(Main.this, "PRE_NOTICE_ENG", xmlWrapper
						.selectSingleNodeText("/respData/noticeEng"));
			}
		});
	}

	private net.daum.adam.publisher.AdView daumAdView = null;
	private LinearLayout caulyLL = null;
	private com.cauly.android.ad.AdView caulyAdview;
	/**
	 * When Cauly cannot deliver an ad, the slot passes to AdMob if AdMob is enabled in
	 * preferences.
	 */
	private AdListener caulyListner = new AdListener() {
		@Override
		public void onReceiveAd() {
			Log.d(LOG_TAG, "Cauly - onReceiveAd");
			Log.d(LOG_TAG,
					"Cauly - isChargeableAd : "
							+ caulyAdview.isChargeableAd());
		}

		@Override
		public void onFailedToReceiveAd(boolean arg0) {
			Log.d(LOG_TAG, "Cauly - onFailedToReceiveAd");
			if (Utils.getBooleanByPreference(Main.this, "PRE_ADMOB_ENABLE",
					false)) {
				showAdmob(Utils.getStringByPreference(Main.this,
						"PRE_ADMOB_ID", null));
			}
		}

		@Override
		public void onCloseInterstitialAd() {
			Log.d(LOG_TAG, "Cauly - onCloseInterstitialAd");
		}

	};
	private LinearLayout admobLL = null;

	/**
	 * Every AdMob callback only logs, so a failed AdMob ad leaves the slot as it is.
	 */
	private com.google.ads.AdListener admobListner = new com.google.ads.AdListener() {
		@Override
		public void onReceiveAd(Ad arg0) {
			Log.d(LOG_TAG, "Admob - onReceiveAd");
		}

		@Override
		public void onPresentScreen(Ad arg0) {
			Log.d(LOG_TAG, "Admob - onPresentScreen");
		}

		@Override
		public void onLeaveApplication(Ad arg0) {
			Log.d(LOG_TAG, "Admob - onLeaveApplication");
		}

		@Override
		public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
			Log.d(LOG_TAG, "Admob - onFailedToReceiveAd");
		}

		@Override
		public void onDismissScreen(Ad arg0) {
			Log.d(LOG_TAG, "Admob - onDismissScreen");
		}
	};

	/**
	 * These are static, so they are shared by every instance of the activity. onDestroy resets
	 * them so that the next instance can fall back again.
	 */
	private static int adamFailCnt = 0;
	private static boolean showedAdam = false;

	/**
	 * admobLL and admobView are both set in showAdmob, so a non-null admobLL means there is an
	 * AdMob banner to hide and destroy.
	 */
	private void showAdam(String adamId) {
		if (admobLL != null) {
			admobLL.setVisibility(View.GONE);
			admobView.destroy();
		}
		initAdam(adamId);
		Log.d(LOG_TAG, "ADAM VISIBLE");
	}

	/**
	 * Destroys any Adam banner first. Each call then builds a new Cauly view and adds it to the
	 * container.
	 */
	private void showCauly(String caulyId) {
		if (daumAdView != null) {
			daumAdView.setVisibility(View.GONE);
			daumAdView.destroy();
		}
		caulyLL = (LinearLayout) findViewById(R.id.main_ad_cauly_view);
		caulyLL.setVisibility(View.VISIBLE);
		AdInfo adInfo = new AdInfo();

		adInfo.initData(caulyId, "cpc", "all", "10", "off", "left_slide", "yes",
				120, false);
		caulyAdview = new com.cauly.android.ad.AdView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		caulyAdview.setVisibility(View.VISIBLE);
		caulyAdview.setLayoutParams(lp);
		caulyAdview.setAdListener(caulyListner);
		caulyLL.addView(caulyAdview);

	}

	/**
	 * Hides the Adam and Cauly banners, if they exist, before a new AdMob banner is added to its
	 * container and loaded.
	 */
	private void showAdmob(String admobId) {
		if (daumAdView != null) {
			daumAdView.setVisibility(View.GONE);
			daumAdView.destroy();
		}
		if (caulyAdview != null) {
			caulyAdview.setVisibility(View.GONE);
			caulyLL.setVisibility(View.GONE);
		}
		admobLL = (LinearLayout) findViewById(R.id.main_ad_admob_view);
		admobView = new AdView(this, AdSize.BANNER, admobId);
		admobLL.addView(admobView);
		admobView.loadAd(new AdRequest());
		admobView.setAdListener(admobListner);
		admobLL.setVisibility(View.VISIBLE);
		Log.d(LOG_TAG, "ADMOB VISIBLE");
	}

	/**
	 * Each row of musicIdList is an Object[]. Column 0 is the id passed to the database, and
	 * columns 1 and 2 are shown in the list. The list is numbered from 1, while which counts from
	 * 0, so picking "1. ..." sets selIdx to 0.
	 */
	private void showSelTitleDialog() {
		if (musicIdList.size() == 0) {
			return;
		}
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		String[] items = new String[musicIdList.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = (i + 1) + ". " + musicIdList.get(i)[1] + " - "
					+ musicIdList.get(i)[2];
		}
		b.setTitle(R.string.selMusic);
		b.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selIdx = which;
				refreshTitle();
				try {
					dialog.dismiss();
				} catch (Exception e) {
				}
			}

		});
		b.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Stops any playback, then reloads the song list. If the list shrank, selIdx is clamped to the
	 * last item. For example, with 5 songs and selIdx 4, deleting one song leaves 4 songs and sets
	 * selIdx to 3. An empty list leaves selIdx unchanged and shows the empty text instead.
	 */
	private void refresh() {
		threeTouchCb.setChecked(enableThreeTouch);
		flashEffectCb.setChecked(enableFlashEffect);
		onClickStopAppreciate();
		musicIdList = udb.selectMusicList();
		if (musicIdList.size() > 0) {
			if (musicIdList.size() - 1 < selIdx) {
				selIdx = musicIdList.size() - 1;
			}
		}
		if (musicIdList.size() == 0) {
			titleTv.setText(R.string.empty);
		} else {
			refreshTitle();
		}
	}

	private void refreshTitle() {
		// Column 5 equal to 1 paints the title blue. The same flag decides in uploadMusic whether
		// the song may be uploaded.
		if (((Integer) musicIdList.get(selIdx)[5]) == 1) {// 등록여부
			titleTv.setTextColor(Color.BLUE);
		} else {
			titleTv.setTextColor(Color.BLACK);
		}
		titleTv.setText((selIdx + 1) + ". "
				+ Utils.convertObjToString(musicIdList.get(selIdx)[1]) + " - "
				+ Utils.convertObjToString(musicIdList.get(selIdx)[2]));
	}

	/**
	 * Stepping back from the first song wraps to the last one. onClick_next_Button wraps the other
	 * way, from the last song to the first.
	 */
	public void onClick_prev_Button(View v) {
		if (musicIdList.size() == 0) {
			return;
		}
		if (selIdx == 0) {
			selIdx = musicIdList.size() - 1;
		} else {
			selIdx = selIdx - 1;
		}

		refreshTitle();
	}

	public void onClick_next_Button(View v) {
		if (musicIdList.size() == 0) {
			return;
		}
		if (selIdx == musicIdList.size() - 1) {
			selIdx = 0;
		} else {
			selIdx = selIdx + 1;
		}

		refreshTitle();
	}

	/**
	 * Turns the button into a stop button by swapping its background and listener;
	 * onClickStopAppreciate swaps them back. The sounds for the chosen instrument load off the
	 * main thread, and then listenStartHandler gets an empty message.
	 */
	public void onClick_appreciate_Button() {
		if (musicIdList.size() == 0) {
			return;
		}

		appreciateBtn.setBackgroundResource(R.drawable.sel_listenend_btn);
		appreciateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onClickStopAppreciate();
			}
		});

		music = udb.selectMusicDetail((Integer) musicIdList.get(selIdx)[0]);
		mode = MODE_KEYS.APPRECIATE;
		// An older progress dialog is dismissed first, so the dialogs do not stack. Any error from
		// dismissing it is ignored.
		if (pd != null) {
			try {
				pd.dismiss();
			} catch (Exception e) {
			}
		}
		pd = ProgressDialog.show(this, "",
				getResources().getText(R.string.loadingSound).toString(), false);
		Utils.executor.execute(new Runnable() {
			@Override
			public void run() {
				Sounds.getSounds(Main.this, Utils.getIntByPreference(
						Main.this, "PRE_INSTRUMENT_TYPE", 0));
				listenStartHandler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * This Handler is created while the activity is built on the main thread, so handleMessage
	 * runs there. It can safely touch the dialog and start the player.
	 */
	Handler listenStartHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (pd != null) {
				pd.dismiss();
			}
			// a listen left while its sounds loaded starts no player
			if (mode != MODE_KEYS.APPRECIATE) {
				return;
			}
			// The one-element array lets the completion handler refer to the thread that is built
			// with it. The thread object does not exist yet when the handler is created.
			final ListenThread[] player = new ListenThread[1];
			player[0] = new ListenThread(Main.this, music,
					new Handler() {
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// the end of a player that a newer one replaced changes nothing
							if (player[0] == ListenThread.player) {
								onClickStopAppreciate();
							}
						}
					}, music.getTempo());
			player[0].start();
		}
	};

	/**
	 * Stopping only sets doRun to false on the current player. It then restores the listen look
	 * and listener of the button. refresh, onPause and the player's completion handler all call
	 * it.
	 */
	protected void onClickStopAppreciate() {
		if (ListenThread.player != null) {
			ListenThread.player.doRun = false;
		}
		appreciateBtn.setBackgroundResource(R.drawable.sel_listen_btn);
		appreciateBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onClick_appreciate_Button();
			}
		});
	}

	/**
	 * The static music and mode are set before the play screen starts. The tempo is also passed as
	 * an extra.
	 */
	public void onClick_performance_Button(View v) {
		if (musicIdList.size() == 0) {
			return;
		}
		music = udb.selectMusicDetail((Integer) musicIdList.get(selIdx)[0]);
		mode = MODE_KEYS.PERFORMANCE;
		Intent intent = new Intent(this, Play.class);
		intent.putExtra("tempo", music.getTempo());
		startActivity(intent);
	}

	/**
	 * Builds a Music object with only the id, title and network sequence, which is all the ranking
	 * dialog gets.
	 */
	public void onClick_ranking_Button(View v) {
		if (musicIdList.size() == 0) {
			return;
		}
		Music tMusic = new Music();
		tMusic.setMusicId((Integer) musicIdList.get(selIdx)[0]);
		tMusic.setTitle(musicIdList.get(selIdx)[1].toString());
		tMusic.setNetMusicSeq(udb.selectMusicDetailForNet(tMusic.getMusicId()).getNetMusicSeq());
		new RankingDialog(this, tMusic, false).show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 0 to 5 set here are the ones onOptionsItemSelected tests.
		menu.add(0, 0, 0, R.string.makeMusic);
		menu.add(0, 1, 0, R.string.modifyMusic);
		menu.add(0, 2, 0, R.string.deleteMusic);
		menu.add(0, 3, 0, R.string.uploadMusic);
		menu.add(0, 4, 0, R.string.downloadMusic);
		menu.add(0, 5, 0, R.string.selInstrument);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			mode = MODE_KEYS.NEW;
			Intent intent = new Intent(this, CreateActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == 1) {
			if (musicIdList.size() > 0) {
				music = udb.selectMusicDetail((Integer) musicIdList.get(selIdx)[0]);
				if (music != null) {
					mode = MODE_KEYS.EDIT;
					Intent intent = new Intent(this, CreateActivity.class);
					startActivity(intent);
				}
			}
		} else if (item.getItemId() == 2) {
			if (musicIdList.size() > 0) {
				Utils.showConfirmDialog(this, "Delete music", getResources()
						.getText(R.string.deleteSelMusic).toString(),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The song is read again when the user confirms, using the selIdx
								// of that moment. refresh() then clamps selIdx to the shorter
								// list.
								music = udb
										.selectMusicDetail((Integer) musicIdList
												.get(selIdx)[0]);
								if (music != null) {
									udb.delete(music);
									refresh();
								}
							}
						}, null);
			}
		} else if (item.getItemId() == 3) {
			// The consent to use the phone number is asked once. After the user confirms, it is
			// stored and later uploads skip the question.
			if (Utils.getBooleanByPreference(Main.this,
					"PRE_AGREE_USE_PHONENUMBER", false)) {
				uploadMusic();
			} else {
				Utils.showConfirmDialog(Main.this, "",
						getString(R.string.agree_use_phoneNumber),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Utils.setPreference(Main.this,
										"PRE_AGREE_USE_PHONENUMBER", true);
								uploadMusic();
							}
						}, null);
			}
		} else if (item.getItemId() == 4) {
			Intent intent = new Intent(this, DownloadListActivity.class);
			startActivity(intent);
		} else if (item.getItemId() == 5) {
			// The index the user picks is stored as PRE_INSTRUMENT_TYPE. onClick_appreciate_Button
			// reads it when it loads sounds, with 0 as the default.
			final String[] instruments = { "Piano", "Acustic Guitar",
					"Classic Guitar", "Harp" };
			new AlertDialog.Builder(Main.this).setTitle(R.string.selInstrumentTitle)
					.setItems(instruments, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Utils.setPreference(Main.this,
									"PRE_INSTRUMENT_TYPE", which);
							Toast.makeText(Main.this, instruments[which] + " selected.",
									Toast.LENGTH_SHORT).show();
						}
					}).show();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Asks for confirmation and then sends the selected song to the server. Only songs whose
	 * column 5 equals 1 are sent; others show the notModifySong notice.
	 */
	private void uploadMusic() {
		if (musicIdList.size() > 0) {
			Utils.showConfirmDialog(this, "Upload Music", getResources()
					.getText(R.string.uploadSelMusic).toString(),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							music = udb
									.selectMusicDetailForNet((Integer) musicIdList
											.get(selIdx)[0]);
							if (music != null) {
								if (((Integer) musicIdList.get(selIdx)[5]) == 1) {
									TelephonyManager telephonyManager = (TelephonyManager) Main.this
											.getSystemService(Context.TELEPHONY_SERVICE);
									String phoneNumber = telephonyManager.getLine1Number() == null ? null
											: telephonyManager.getLine1Number().trim();
									String pageSeparator = "zxcv";
									String rowSeparator = "vbnm";
									StringBuffer musicData = new StringBuffer();
									List<String[]> pageList = music
											.getNetMusicData();
									// Each row is followed by the row separator, and the page
									// separator goes only between pages. For example, pages
									// [["a","b"],["c"]] become "avbnmbvbnmzxcvcvbnm".
									for (int i = 0; i < pageList.size(); i++) {
										String[] page = pageList.get(i);
										for (int j = 0; j < page.length; j++) {
											musicData.append(page[j] + rowSeparator);
										}
										if (i < pageList.size() - 1)
											musicData.append(pageSeparator);
									}
									// The version name comes from the package info. A
									// NameNotFoundException is only printed, and then nothing is
									// sent.
									try {
										ServiceRequester
												.requestUploadMusic(
														Main.this,
														music.getNetMusicSeq(),
														music.getTitle(),
														music.getArtist(),
														String.valueOf(music
																.getTempo()),
														phoneNumber,
														Main.this
																.getPackageManager()
																.getPackageInfo(
																		Main.this
																				.getPackageName(),
																		0).versionName,
														pageSeparator,
														rowSeparator,
														musicData.toString(),
														uploadIcb);
									} catch (NameNotFoundException e) {
										e.printStackTrace();
									}
								} else {
									Utils.showNoticeDialog(Main.this, "", getResources().getText(R.string.notModifySong).toString(), null, null);
								}
							}
						}
					}, null);
		}
	}

	/**
	 * The callback handles three cases. On "ok", it saves the returned sequence for the static
	 * music set when the upload was confirmed, linking the local id to the server entry. On
	 * "error", it shows the server's message. Any other result gets the generic failure notice.
	 */
	INetCallback uploadIcb = new INetCallback() {
		@Override
		public void sendCallback(XmlWrapper xmlWrapper) {
			if ("ok".equals(xmlWrapper.selectSingleNodeText("/respData/result"))) {
				String netMusicSeq = xmlWrapper
						.selectSingleNodeText("/respData/musicSeq");
				if (netMusicSeq != null)
					udb.updateNetMusicSeq(String.valueOf(music.getMusicId()),
							netMusicSeq);
				Utils.showNoticeDialog(Main.this, R.string.notice, R.string.uploadedMusic, null, null);
			} else if ("error".equals(xmlWrapper
					.selectSingleNodeText("/respData/result"))) {
				Utils.showNoticeDialog(
						Main.this, 
						"Fail upload", 
						xmlWrapper.selectSingleNodeText("/respData/message"), 
						null, 
						null);
			} else {
				Utils.showNoticeDialog(Main.this, R.string.notice, R.string.failedUpload, null, null);
			}
		}

	};

	@Override
	public void onBackPressed() {
		// Back does not close the screen directly. It asks first, and only YES calls finish().
		new AlertDialog.Builder(Main.this).setTitle(R.string.wantQuit)
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				}).setNegativeButton("NO", null).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing APPRECIATE makes listenStartHandler skip starting a player if the sounds finish
		// loading after the screen was left.
		if (mode == MODE_KEYS.APPRECIATE) {
			mode = null;
		}
		try {
			onClickStopAppreciate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the license checker, the database helper, the loaded sounds and the ad views.
		// It also resets the static Adam state so that a new instance starts with a zero count and
		// fallback enabled.
		mChecker.onDestroy();
		if (udb != null)
			udb.close();
		Sounds.release();
		showedAdam = false;
		adamFailCnt = 0;
		if (daumAdView != null) {
			daumAdView.destroy();
			daumAdView = null;
		}
		if (admobView != null) {
			admobView.destroy();
			admobView = null;
		}
	}
}
