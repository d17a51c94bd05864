/*
 * Sends one form-encoded POST to the server on a background thread and returns the outcome through
 * a Handler on the thread that built the object. run() builds the URL and body, reads the reply
 * into an XmlWrapper and posts a message: code 0 for success, 1 for a non-200 status, 2 for an
 * exception. CallbackHandler then dismisses the optional progress dialog and either calls the
 * callback or, when alerts are enabled, shows a notice. Every request reads and updates the same
 * cookie in Constants.cookie.
 */
package kr.mideno.android.classicplayer.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import kr.mideno.android.classicplayer.R;
import kr.mideno.android.classicplayer.commons.Constants;
import kr.mideno.android.classicplayer.commons.Utils;

public class RequestThread extends Thread {
	private static final String SERVER_URL = "https://service-host.example/";
	private Context context = null;
	private String serviceName = null;
	private Map<String, String> paramMap = null;
	private INetCallback callback = null;
	private ProgressDialog prgDlg = null;
	private boolean showAlert = false;
	/**
	 * Created with the thread object, so it binds to the Looper of the thread that calls the
	 * constructor, and constructing this class on a thread without a Looper throws.
	 */
	private CallbackHandler callbackHandler = new CallbackHandler();

	public RequestThread(Context context, String serviceName, Map<String, String> paramMap, INetCallback callback, ProgressDialog prgDlg, boolean showAlert) {
		this.context = context;
		this.serviceName = serviceName;
		this.paramMap = paramMap;
		this.callback = callback;
		this.prgDlg = prgDlg;
		this.showAlert = showAlert;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		PrintWriter pw = null;
		BufferedReader br = null;

		try {
			// When the system property classicplayer.server is set, it replaces SERVER_URL.
			// serviceName is appended as given, so its query string stays in the URL while
			// paramMap goes in the body.
			URL url = new URL(System.getProperty("classicplayer.server", SERVER_URL) + serviceName);
			conn = (HttpURLConnection) url.openConnection();
			if (conn != null) {
				conn.setRequestProperty("Content-type", "application/x-www-form-urlencoded;charset=utf-8");
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				conn.setAllowUserInteraction(true);

				if (Constants.cookie != null) {
					conn.addRequestProperty("cookie", Constants.cookie);
				}

				// Each non-null entry becomes "&key=value", with key and value trimmed and
				// URL-encoded, so the body starts with "&". For example, {page=" 2"} becomes
				// "&page=2". Entries follow the map's key order.
				StringBuffer paramSb = new StringBuffer();
				if (paramMap != null) {
					Iterator<String> keyIt = paramMap.keySet().iterator();
					while (keyIt.hasNext()) {
						String key = keyIt.next();
						String value = paramMap.get(key);
						if (value == null) {
							continue;
						}
						paramSb.append("&" + URLEncoder.encode(key.trim(), "utf8") + "=" + URLEncoder.encode(value.trim(), "utf8"));
					}
				}

				
				pw = new PrintWriter(new OutputStreamWriter(conn.getOutputStream()));
				pw.write(paramSb.toString());
				pw.flush();

				int responseCode = conn.getResponseCode();
				if (responseCode == HttpURLConnection.HTTP_OK) {
					// The cookie is replaced whenever the server sends one, even on an error
					// status, before code 1 is posted. The finally block still runs after that
					// return.
					if (conn.getHeaderField("set-cookie") != null) Constants.cookie = conn.getHeaderField("set-cookie");
				} else {
					if (conn.getHeaderField("set-cookie") != null) Constants.cookie = conn.getHeaderField("set-cookie");
					callbackHandler.sendEmptyMessage(1);
					return;
				}

				StringBuffer responseSb = new StringBuffer();
				br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String line;
				// readLine strips line breaks, so the lines are joined with no separator before
				// parsing.
				while ((line = br.readLine()) != null) {
					responseSb.append(line);
				}
				
				XmlWrapper xmlWrapper = new XmlWrapper(responseSb.toString());
				
				Message msg = new Message();
				msg.what = 0;
				msg.obj = xmlWrapper;
				callbackHandler.sendMessage(msg);
				
			}

		} catch (Exception e) {
			e.printStackTrace();
			
			// Code 2 carries the exception text, but the handler never reads it.
			Message msg = new Message();
            msg.obj = e.getMessage();
            msg.what = 2;  
            callbackHandler.sendMessage(msg);
            
		} finally {
			try {
				if (pw != null) {
					pw.close();
				}
				if (br != null) {
					br.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public class CallbackHandler extends Handler {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg); 
            
            try{
            	// The dialog is dismissed first for every code, and any error while dismissing it
            	// is ignored so the rest still runs.
            	if (prgDlg != null) {
        			try {
        				prgDlg.dismiss();
        			} catch (Exception e) {
        			}
        		}
            	
            	// Only code 0 reaches the callback. Code 1 shows the failService notice and any
            	// other code, including 2, shows checkNet, both only when showAlert is set.
            	if (msg.what == 0) {
            		callback.sendCallback((XmlWrapper) msg.obj);
                } else if(msg.what == 1 && showAlert) {
            		Utils.showNetNoticeDialog(context, R.string.notice, R.string.failService, null, null);
            	} else if(showAlert) {
            		Utils.showNetNoticeDialog(context, R.string.notice, R.string.checkNet, null, null);
            	}
            }
            catch (Exception e){
            	e.printStackTrace();
            }
    	}
	}

}
