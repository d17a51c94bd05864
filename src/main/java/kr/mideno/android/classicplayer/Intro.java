/*
 * Shows the title screen for about two seconds, then opens Main with FLAG_ACTIVITY_CLEAR_TOP and
 * finishes itself.
 */
package kr.mideno.android.classicplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kr.mideno.android.classicplayer.commons.SyncTaskManager;
import kr.mideno.android.classicplayer.commons.Utils;

public class Intro extends Activity { 
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.title);
		Utils.setContentBackgroundDrawable(this, R.drawable.f_title, findViewById(R.id.title_LinearLayout));
        
		new SyncTaskManager(this, new SyncTaskManager.ThreadTask() {
			
			public Object startLogicTask() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				return null;
			}
		}, new SyncTaskManager.HandlerTask() {
			
			public void startHandlerTask(Object rtnObj) {
				// Skips navigation if the activity is already finishing, for example when the user
				// left during the wait.
				if(!isFinishing()) {
	    			Intent intent = new Intent(Intro.this, Main.class);
	    			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    			startActivity(intent);
	    			finish();
				}
			}
		}).start(false);
    }
}
