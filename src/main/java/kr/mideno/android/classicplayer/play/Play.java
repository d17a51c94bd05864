/*
 * Game activity that starts the GameScreen with the tempo from its launch intent and loads or
 * reloads assets whenever the GL surface is created. It turns a final score sent through
 * rankingDialogHandler into a ranking dialog, first asking for initials when the score earns a
 * place.
 */
package kr.mideno.android.classicplayer.play;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kr.mideno.android.classicplayer.Main;
import kr.mideno.android.classicplayer.R;
import kr.mideno.android.classicplayer.RankingDialog;
import kr.mideno.android.classicplayer.object.Record;
import kr.mideno.android.classicplayer.play.framework.Screen;
import kr.mideno.android.classicplayer.play.framework.impl.GLGame;

public class Play extends GLGame {
	boolean firstTimeCreate = true;

	@Override
	public Screen getStartScreen() {
		// Falls back to tempo 100 when the intent carries no tempo extra.
		return new GameScreen(this, getIntent().getIntExtra("tempo", 100));
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		// The first creation loads everything; later ones call reload, as a new GL surface can
		// come with a new context.
		if (firstTimeCreate) {
			Assets.load(this);
			firstTimeCreate = false;
		} else {
			Assets.reload();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	/******* 시작*******/
	public Handler rankingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// The handler is created with the no-argument constructor while the activity is built,
			// so messages run on the UI thread's looper, where dialogs may be shown; arg1 carries
			// the score.
			final int pScore = msg.arg1;
			boolean	haveToPush = false;
			final List<Record> recordList = RankingDialog.getRecordList(Play.this, Main.music);
			
			/* [1] 랭크 이내에 들어는지 안들어오는지 판별 */
			main:for (int i=0; i<recordList.size(); i++) {
				Record record  = recordList.get(i);
				// A score equal to or above any stored record earns a place.
				if(record.score <= pScore) {
					haveToPush = true;
					break main;
				}
			}
			
			/*[2] 랭킹에서 기존보다 더 얻었다면, 닉넴변경창을 나오게 하고 리스트를 업데이트하고 보여주게한다.*/
			if (recordList.size() <= 4) {
				// With four or fewer stored records any score is accepted, for example on a first
				// play with an empty list.
				haveToPush = true;
			}
			
			if(haveToPush) {
				final Record transRecord = new Record();
				
				// The field is prefilled with default initials; the dialog cannot be cancelled,
				// and the record is filled in and passed on only when Ok is pressed.
				final EditText nickNameET = new EditText(Play.this);
				nickNameET.setLayoutParams(new ViewGroup.LayoutParams(100, 30));
				nickNameET.setText("J.DOE");
				try {
				new AlertDialog.Builder(Play.this)
						.setCancelable(false)
						.setTitle(R.string.pleaseInitial)
						.setView(nickNameET)
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								transRecord.nickName = nickNameET.getText().toString();
								transRecord.score =pScore;
								RankingDialog rankingDialog = new RankingDialog(Play.this, pScore, Main.music, transRecord, true);
								rankingDialog.show();
							}
						})
						.show();
				} catch (Exception e) {}
			} else {
				// No place earned, so the ranking is shown without a new record.
				RankingDialog rankingDialog = new RankingDialog(Play.this, pScore, Main.music, null, true);
				rankingDialog.show();
			}
		}
	};
	/******** 끝*******/
}
