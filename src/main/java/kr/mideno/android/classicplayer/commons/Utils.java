/*
 * Static helpers that Android screens call. They read and write the default shared preferences by
 * type and commit each write at once. They also show an OK-only notice that can pass a map to a
 * callback and a yes/no confirm dialog, and they convert objects to strings or ints while
 * tolerating null. Every preference accessor goes through getPreferences, so all keys share one
 * store. copyDataBase places the database asset at a fixed path and leaves an existing file alone,
 * so it must run before anything opens that path.
 */
package kr.mideno.android.classicplayer.commons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Helpers shared by the whole app: preferences, notice and confirm dialogs, conversions and the
 * shipped database.
 */
public class Utils {
	
	/**
	 * Runs the sound loading off the main thread.
	 */
	public static final Executor executor = Executors.newSingleThreadExecutor();
	
	/**
	 * The default preferences are looked up again on every call, so any Context of the app reaches
	 * the same store.
	 */
	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Each getter returns defValue when the key is absent. A key stored under a different type
	 * makes SharedPreferences throw ClassCastException, so each key must keep one type across
	 * these methods.
	 */
	public static boolean getBooleanByPreference(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}
	
	public static String getStringByPreference(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}
	
	public static long getLongByPreference(Context context, String key, long defValue) {
		return getPreferences(context).getLong(key, defValue);
	}
	
	public static int getIntByPreference(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}
	
	/**
	 * commit writes synchronously and blocks the caller until the value is stored, so a read right
	 * afterwards sees it; every setPreference overload does the same.
	 */
	public static void setPreference(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
	
	public static void setPreference(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}
	
	public static void setPreference(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}
	
	public static void setPreference(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}
	
	/**
	 * A notice with one OK button; OK hands param to the callback, where one is given.
	 */
	public static void showNoticeDialog(Context context, String title, String message, final ICallback callback, final Map<String, String> param) {
		// The dialog is not cancelable, so back or an outside tap cannot close it. OK is the only
		// way out, which keeps the callback from being skipped.
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A null callback is allowed; OK then only closes the dialog.
					if (callback != null) {
						callback.sendCallback(param);
					}
				}
			}).show();
	}
	
	public static void showNoticeDialog(Context context, int titleId, int messageId, ICallback callback, Map<String, String> param) {
		// Both ids are resolved with getString before the dialog is built; an unknown id throws
		// Resources.NotFoundException.
		showNoticeDialog(context, context.getString(titleId), context.getString(messageId), callback, param);
	}
	
	/**
	 * The notice for a failed server request.
	 */
	public static void showNetNoticeDialog(Context context, int titleId, int messageId, ICallback callback, Map<String, String> param) {
		// Shows exactly the same notice as showNoticeDialog with resource ids.
		showNoticeDialog(context, titleId, messageId, callback, param);
	}
	
	public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
		// Either listener may be null, in which case that button only closes the dialog. Unlike
		// the notice, this dialog keeps the builder's default and stays cancelable.
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.yes, yesListener)
			.setNegativeButton(android.R.string.no, noListener)
			.show();
	}
	
	public static String convertObjToString(Object obj) {
		// null becomes the empty string rather than "null"; convertObjToInt relies on this to turn
		// null into 0.
		return obj == null ? "" : obj.toString();
	}
	
	public static int convertObjToInt(Object obj) {
		try {
			// trim lets padded text such as " 42 " parse to 42. Null, empty, non-numeric or
			// out-of-range text ends in the catch, so 0 also stands for bad input.
			return Integer.parseInt(convertObjToString(obj).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	public static void setContentBackgroundDrawable(Activity activity, int drawableId, View view) {
		view.setBackgroundDrawable(activity.getResources().getDrawable(drawableId));
	}
	
	/**
	 * Copies the shipped database from the assets to the path UseDataBase opens, unless a
	 * database is already there.
	 */
	public static void copyDataBase(Context context) throws IOException {
		// The two constants are joined with no separator, so DATABASE_PACKAGE has to end in one
		// for the name to land inside that directory.
		File dbFile = new File(Constants.DATABASE_PACKAGE + Constants.DATABASE_NAME);
		// An existing file is kept even if the asset differs; deleting the file is the only way to
		// get a fresh copy.
		if (dbFile.exists()) {
			return;
		}
		// Creates the missing directories; without them FileOutputStream throws
		// FileNotFoundException on a first run.
		dbFile.getParentFile().mkdirs();
		InputStream in = context.getAssets().open(Constants.DATABASE_NAME);
		OutputStream out = new FileOutputStream(dbFile);
		try {
			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at the end of the stream, so the loop copies 1024-byte chunks until
			// read gives no positive count.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} finally {
			// The finally block closes the streams even when a read or write throws; the exception
			// still reaches the caller.
			out.close();
			in.close();
		}
	}
}
