/*
 * Builds the parameter map for each server operation and starts a RequestThread for it. The four
 * user-facing requests go through requestService, which shows a non-cancelable "requesting" dialog
 * and enables failure notices. requestAdInfoAndNotice runs with no dialog and no notices, so a
 * failure there is silent and its callback fires only on success. RequestThread drops any
 * parameter left null from the body.
 */
package kr.mideno.android.classicplayer.net;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import kr.mideno.android.classicplayer.R;

public class ServiceRequester {
	/**
	 * Each name is appended to the server URL, so the service_name query parameter chooses the
	 * operation while the map below travels in the POST body.
	 */
	private static final String SERVICE_DOWNLOAD_LIST = "Broker?service_name=MusicInfo";
	private static final String SERVICE_DOWNLOAD_MUSIC = "Broker?service_name=DownloadMusic";
	private static final String SERVICE_UPLOAD = "Broker?service_name=InsertMusic";
	private static final String SERVICE_RANKING = "Broker?service_name=Ranking";
	private static final String SERVICE_AD_INFO_AND_NOTICE = "Broker?service_name=AdInfoForPlayer";

	public static void requestDownloadList(Context context, String type, String page, String searchValue, String androidVer, String orderBy, INetCallback callback) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("type", type);
		paramMap.put("page", page);
		paramMap.put("searchValue", searchValue);
		paramMap.put("androidVer", androidVer);
		paramMap.put("orderBy", orderBy);

		requestService(context, SERVICE_DOWNLOAD_LIST, paramMap, callback);
	}

	public static void requestDownloadMusic(Context context, String musicSeq, String phoneNumber, String androidVer, INetCallback callback) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("musicSeq", musicSeq);
		paramMap.put("phoneNumber", phoneNumber);
		paramMap.put("androidVer", androidVer);
		
		requestService(context, SERVICE_DOWNLOAD_MUSIC, paramMap, callback);
	}
	
	public static void requestUploadMusic(Context context, String netMusicSeq, String title, String artist, String tempo, String phoneNumber, String androidVer,
			String pageSeparator, String rowSeparator, String realMusicData, INetCallback callback) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("netMusicSeq", netMusicSeq);
		paramMap.put("title", title);
		paramMap.put("artist", artist);
		paramMap.put("tempo", tempo);
		paramMap.put("phoneNumber", phoneNumber);
		paramMap.put("androidVer", androidVer);
		paramMap.put("pageSeparator", pageSeparator);
		paramMap.put("rowSeparator", rowSeparator);
		paramMap.put("realMusicData", realMusicData);

		requestService(context, SERVICE_UPLOAD, paramMap, callback);
	}
	
	
	public  static void requestRanking(Context context, String netMusicSeq, String score, String phoneNumber, INetCallback callback) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("netMusicSeq", netMusicSeq);
		paramMap.put("score", score);
		paramMap.put("phoneNumber", phoneNumber);
		// Unlike the other values, kind is fixed here rather than taken from the caller.
		paramMap.put("kind", "1");
		
		requestService(context, SERVICE_RANKING, paramMap, callback);
	}
	
	public static void requestAdInfoAndNotice(Context context, INetCallback callback) {
		// Passes a null map, so RequestThread writes an empty body.
		requestServiceNonePrgd(context, SERVICE_AD_INFO_AND_NOTICE, null, callback);
	}
	
	
	/**
	 * Call this on a thread with a Looper, normally the UI thread. ProgressDialog.show needs one,
	 * and RequestThread delivers its result back on this same thread, where the dialog is
	 * dismissed.
	 */
	private static void requestService(Context context, String serviceName, Map<String, String> paramMap, INetCallback callback) {
		ProgressDialog prgDlg = ProgressDialog.show(context, "", context.getResources().getText(R.string.requesting), false);
		RequestThread reqThread = new RequestThread(context, serviceName, paramMap, callback, prgDlg, true);
		reqThread.start();
	}
	
	private static void requestServiceNonePrgd(Context context, String serviceName, Map<String, String> paramMap, INetCallback callback) {
		// With no dialog and showAlert false, the handler has nothing to dismiss and shows no
		// notice for codes 1 or 2.
		RequestThread reqThread = new RequestThread(context, serviceName, paramMap, callback, null, false);
		reqThread.start();
	}
}
