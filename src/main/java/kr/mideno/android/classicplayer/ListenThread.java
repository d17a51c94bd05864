/*
 * Plays a Music's note sequence on its own thread. The constructor loads the instrument set chosen
 * by the PRE_INSTRUMENT_TYPE preference, takes a dim-screen wake lock and records itself in the
 * static `player`. run waits 500 ms, then walks the NoteInfo iterator from `PlayData.getTab`,
 * playing each channel's pitch and sleeping for each note's `oneTempo`. It stops when the notes
 * run out or `doRun` is cleared, then releases the lock and sends empty message 0 to the handler.
 */
package kr.mideno.android.classicplayer;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

import java.util.Iterator;

import kr.mideno.android.classicplayer.commons.Utils;
import kr.mideno.android.classicplayer.instances.PlayData;
import kr.mideno.android.classicplayer.instances.Sounds;
import kr.mideno.android.classicplayer.object.Music;
import kr.mideno.android.classicplayer.object.NoteInfo;

public class ListenThread extends Thread {

	private Context context;
	private Music music;
	private Sounds sounds;
	private Handler handler;
	private int tempo;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Volatile so a false written by another thread, such as a newer player's constructor, is seen
	 * by the play loop.
	 */
	public  volatile boolean doRun = true;
	public static ListenThread player;
	
	public ListenThread(Context context, Music music, Handler handler, int tempo) {
		this.context = context;
		this.music = music;
		
		this.sounds = Sounds.getSounds(context, Utils.getIntByPreference(context, "PRE_INSTRUMENT_TYPE", 0));
		this.handler = handler;
		this.tempo = tempo;
		this.powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		this.wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getName());
		this.wakeLock.acquire();
		
		// stop the previously playing thread
		if(player != null) player.doRun = false;
		player = this;
	}
	
	public void run() {
		try {
			sleep(500);
			
			Iterator<NoteInfo> nowIt = PlayData.getTab(music.getColumnList(),
												   tempo, music.getAppMatchVer());
			while(doRun && nowIt.hasNext()) {
				NoteInfo nowBundle = nowIt.next();
				if(nowBundle.pitch != null) {
					for(int i = 0; i < nowBundle.pitch.length; i++) {
						// A negative pitch leaves that channel silent for this step; the index `i`
						// is the channel passed to `playSound`.
						if(nowBundle.pitch[i] >= 0) sounds.playSound(i, nowBundle.pitch[i]);
					}
				}
				sleep(nowBundle.oneTempo);
			}
		}catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Reached after normal end, a stop request or an interrupt, so the wake lock taken in the
		// constructor is released in each of those cases.
		wakeLock.release();
		
		handler.sendEmptyMessage(0);
	}
}
