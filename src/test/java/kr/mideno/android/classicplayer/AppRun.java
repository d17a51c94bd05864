package kr.mideno.android.classicplayer;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import kr.mideno.android.classicplayer.commons.Constants;
import kr.mideno.android.classicplayer.instances.Sounds;
import kr.mideno.android.classicplayer.object.Music;
import kr.mideno.android.classicplayer.server.BrokerServer;

/**
 * Runs the app as a user would under Robolectric: a fresh database, the phone's number, the
 * launcher intent, the splash, then Main.
 */
public class AppRun {

	public static final String PHONE_NUMBER = "01012345678";

	/** The game's server stand-in on this machine; the app's server setting points at it. */
	public static BrokerServer server;

	/** Starts every test from the shipped database, a new server and the first song selected. */
	public static void fresh() throws IOException {
		if (server != null) {
			server.stop();
		}
		server = new BrokerServer();
		System.setProperty("classicplayer.server", server.start());
		File db = new File(Constants.DATABASE_PACKAGE + Constants.DATABASE_NAME);
		if (db.exists()) {
			new UseDataBase().close();
			db.delete();
		}
		Main.selIdx = 0;
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(PHONE_NUMBER);
	}

	/** A one-page song as the editor builds it; columns hold {line, pitch, line, pitch...}, each an eighth note (code 3). */
	public static Music song(String title, String artist, int tempo, int[]... columns) {
		Integer[][][] page = new Integer[50][6][2];
		for (int c = 0; c < columns.length; c++) {
			for (int i = 0; i < columns[c].length; i += 2) {
				page[c][columns[c][i]] = new Integer[] { columns[c][i + 1], 3 };
			}
		}
		Music music = new Music();
		music.setTitle(title);
		music.setArtist(artist);
		music.setTempo(tempo);
		music.setAppMatchVer("2.2");
		music.setColumnList(new ArrayList<Integer[][][]>());
		music.getColumnList().add(page);
		return music;
	}

	/** Lets the main thread handle what the app's threads posted to it. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main thread until the condition holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** What the app's SoundPool has played (Robolectric records it); null before it is loaded. */
	public static ShadowSoundPool soundPool() {
		try {
			Field field = Sounds.class.getDeclaredField("sndPool");
			field.setAccessible(true);
			SoundPool pool = (SoundPool) field.get(null);
			return pool == null ? null : shadowOf(pool);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the activity that the given one started last, as Android would. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError(type.getSimpleName() + " was not started");
		}
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The launcher intent from the manifest, the splash waited out, then Main. */
	public static Main startMain() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		final Intro intro = Robolectric.buildActivity(Intro.class, launch).setup().get();
		waitFor(() -> intro.isFinishing());
		Main main = follow(intro, Main.class).get();
		idle();
		return main;
	}
}
