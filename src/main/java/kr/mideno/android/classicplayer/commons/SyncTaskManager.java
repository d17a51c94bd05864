/*
 * Runs a ThreadTask on a background thread and hands its result to a HandlerTask on the handler's
 * thread. run stores the result in rtnObj and then posts FINISH. The handler dismisses any
 * progress dialog and calls startHandlerTask with that result. Each start overload starts the
 * thread first and then shows the dialog if one is requested.
 */
package kr.mideno.android.classicplayer.commons;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import kr.mideno.android.classicplayer.R;

/**
 * 별도 스레드에서 작업을 실행하고, 진행 대화상자를 표시한 뒤
 * 작업 결과를 핸들러로 전달함.
 */

public class SyncTaskManager extends Thread {

	private static final int FINISH = 0;
	
	private Context context;
	private ThreadTask threadTask;
	private HandlerTask handlerTask;
	private ProgressDialog pd;
	
	private Object rtnObj;
	
	public SyncTaskManager(Context context, ThreadTask threadTask, HandlerTask handlerTask) {
		this.context = context;
		this.threadTask = threadTask;
		this.handlerTask = handlerTask;
	}
	
	
	public  void run() {
		super.run();
	
		// A null threadTask gives a null result, but FINISH is still sent so that the dialog gets
		// dismissed.
		rtnObj = (threadTask == null) ? null : threadTask.startLogicTask();
		handler.sendEmptyMessage(FINISH);
	}
	
	
	public synchronized void start() {
		super.start();
		
		// The dialog is indeterminate and not cancelable. Its content is replaced by the
		// progressbar layout, so the empty title and message are not shown.
		pd = ProgressDialog.show(context, "", "", true, false);
		pd.getWindow().setContentView(R.layout.progressbar);
	}
	
	public synchronized void start(boolean showProgressDialog) {
		super.start();
		
		if (showProgressDialog) {
			pd = ProgressDialog.show(context, "", "", true, false);
			pd.getWindow().setContentView(R.layout.progressbar);
		}
	}
	
	public synchronized void start(String title, String msg) {
		super.start();
		
		pd = ProgressDialog.show(context, title, msg, true, false);
	}
	
	public synchronized void start(String title, String msg, boolean showProgressDialog) {
		super.start();
		
		if (showProgressDialog) {
			pd = ProgressDialog.show(context, title, msg, true, false);
		}
	}
		
	
	/**
	 * Created without a Looper argument, so the handler binds to the thread that constructs this
	 * object, and that thread must have a Looper.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			
			if (msg.what == FINISH) {
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) { }
				if (handlerTask != null) {
					handlerTask.startHandlerTask(rtnObj);
				}
			}
		}
		
	};
	
	public interface ThreadTask {
		public Object startLogicTask();
	}
	
	public interface HandlerTask {
		public void startHandlerTask(Object rtnObj);
	}

}
