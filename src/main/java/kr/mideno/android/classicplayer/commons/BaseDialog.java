/*
 * Builds a full-screen translucent dialog from a layout resource and, when its view leaves the
 * window, passes getReturnValue to the optional callback. Subclasses override getReturnValue to
 * supply that message.
 */
package kr.mideno.android.classicplayer.commons;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class BaseDialog extends Dialog {
	
	private Handler.Callback callback;
	public Context context;
	
	public BaseDialog (Context context, int rId, Handler.Callback callback, boolean isCancel) {		
		super(context, 	android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		this.context = context;
		this.callback = callback;
		this.setCancelable(isCancel);
		
		// The layout's root view must be a LinearLayout, or this cast throws ClassCastException.
		LinearLayout ll = (LinearLayout) LayoutInflater.from(context).inflate(rId, null);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		addContentView(ll, lp);
	}
	
	@Override
	protected void onStop() {
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (callback != null) {
			// This runs on every detach, and the message is null unless a subclass overrides
			// getReturnValue.
			callback.handleMessage(getReturnValue());
		}
	}
	
	/**
	 * 다이얼로그가 닫힐 때 callback 에 전달할 메시지. 기본값은 null.
	 */
	public Message getReturnValue() {
		return null;
	}
}
