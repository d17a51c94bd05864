/*
 * Shows and keeps a per-song local top-score table in SharedPreferences, and can send the best
 * local score to the online ranking service. Each constructor stores its fields and then calls
 * showRankingDialog. That method reads the stored records, inserts and saves the new one if given,
 * and fills the rows of the layout. The register button checks phone-number consent, then calls
 * regRank. On a non-empty server reply, regRank opens a RankingListDialog.
 */
package kr.mideno.android.classicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.mideno.android.classicplayer.commons.BaseDialog;
import kr.mideno.android.classicplayer.commons.Utils;
import kr.mideno.android.classicplayer.net.INetCallback;
import kr.mideno.android.classicplayer.net.ServiceRequester;
import kr.mideno.android.classicplayer.net.XmlWrapper;
import kr.mideno.android.classicplayer.object.Music;
import kr.mideno.android.classicplayer.object.Record;

public class RankingDialog extends BaseDialog{

	private Context context;
	/**
	 * Score just earned; it stays 0 under the second constructor, which passes no record, so it is
	 * never compared.
	 */
	private int pScore;
	private Music music;
	/**
	 * Picks whether the earned score is shown and whether confirming also finishes the host
	 * Activity.
	 */
	private boolean isPlaying;
	
	
	public RankingDialog(Context activityContext,int pScore,Music music,Record newRecord, boolean isPlaying) {
		super(activityContext, R.layout.dialog_ranking ,null, !isPlaying);
		context = activityContext;
		this.pScore = pScore; 
		this.music = music; 
		this.isPlaying = isPlaying;
		// Runs from the constructor, so every field it reads must already be assigned above.
		showRankingDialog(newRecord); 
	}
	
	public RankingDialog(Context activityContext, Music music, boolean isPlaying) {
		super(activityContext, R.layout.dialog_ranking ,null, !isPlaying);
		context = activityContext;
		this.music = music;
		this.isPlaying = isPlaying;
		showRankingDialog(null);
	}
	
	
	/**
	 * A null newRecord only displays the stored table; a non-null one is ranked against it by
	 * pScore, not by its own score, then saved.
	 */
	public void showRankingDialog(Record newRecord){
		final List<Record> recordList = getRecordList(context, music);
		
		if(newRecord != null){
			// Finds the index of the first stored score that is not above pScore. For scores
			// [90,70,50] and pScore 70, index 0 gives 1, then 70 is not above 70, so it breaks at
			// 1 and ties go ahead. An empty list keeps 0, and a list whose scores are all higher
			// ends at its size.
			int pushIdx = 0;
			for(int i=0; i < recordList.size(); i++){ 
				Record record = recordList.get(i);
				if(record.score > pScore){
					pushIdx = i+1;
				}else{
					pushIdx = i;
					break;
				}
			}
			
			// keep only the top 5 records
			if(pushIdx < 5){
				recordList.add(pushIdx, newRecord);
			}
			for(int i=5; i < recordList.size(); i++){
				recordList.remove(i);
			}
			// Persists only when a record was added; viewing alone never writes.
			setRecordList(recordList);
		}
		
		((TextView)findViewById(R.id.dialog_ranking_title_TextView)).setText("'"+music.getTitle()+"'");
		if(isPlaying){
			((TextView)findViewById(R.id.dialog_ranking_gainScore_TextView)).setText("POINT : "+pScore);
		}else{
			findViewById(R.id.dialog_ranking_gainScore_TextView).setVisibility(View.GONE);
		}
		
		LinearLayout recordsLL = (LinearLayout)findViewById(R.id.dialog_ranking_records_LinearLayout);
		
		
		// Row i of the records layout shows record i, so the layout needs at least as many child
		// rows as records. Child 1 is the score and child 2 the nickname.
		for(int i=0; i < recordList.size(); i++){
			Record record = recordList.get(i);
			
			LinearLayout recordLL = (LinearLayout)recordsLL.getChildAt(i);
			
			TextView scoreTV = (TextView)recordLL.getChildAt(1);
			TextView nicknameTV = (TextView)recordLL.getChildAt(2);
			
			scoreTV.setText(String.valueOf(record.score));
			nicknameTV.setText(String.valueOf(record.nickName));
			
		}
		
		findViewById(R.id.dialog_ranking_confirm_Button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {dismiss();}catch (Exception e){}
				// The cast needs the dialog to have been built with an Activity context whenever
				// isPlaying is true.
				if(isPlaying){
					((Activity)context).finish();
				}
			}
		});
		
		findViewById(R.id.dialog_ranking_reg_rank_Button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Consent is asked once; after it is accepted the preference is stored and later
				// clicks go straight to regRank.
				if(Utils.getBooleanByPreference(context, "PRE_AGREE_USE_PHONENUMBER", false)) {
					regRank(recordList);
				}else{
					Utils.showConfirmDialog(context, "", context.getString(R.string.agree_use_phoneNumber), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Utils.setPreference(context, "PRE_AGREE_USE_PHONENUMBER", true);
							regRank(recordList);
						}
					}, null);
				}
			}
		});
		
	}


	private void regRank(final List<Record> recordList) {
		if(recordList.size() == 0){
			Utils.showNoticeDialog(context, "", context.getResources().getText(R.string.regRankTopScoreNotExist).toString(), null, null);
		}else{
			// Index 0 is the best score, because records are stored in descending order by the
			// insertion above.
			final String topScore = String.valueOf(recordList.get(0).score);
			final String netMusicSeq = music.getNetMusicSeq();
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number may return null, and the null is passed on to the request as is.
			final String phoneNumber = tm.getLine1Number() == null ? null : tm.getLine1Number().trim();
			
			if(netMusicSeq == null){
				Utils.showNoticeDialog(context, "", context.getResources().getText(R.string.regRankInvalidMusic).toString(), null, null);
			}else{
				Utils.showConfirmDialog(context, "Register Ranking", context.getResources().getText(R.string.regRank).toString(), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ServiceRequester.requestRanking(context, netMusicSeq, topScore, phoneNumber, new INetCallback() {
							@Override
							public void sendCallback(XmlWrapper xmlWrapper) {
								// A reply with at least one row opens the server list with this
								// player's score and rank; an empty reply only shows a failure
								// notice.
								List<Map<String, String>> list = xmlWrapper.selectMultipleNodes("/respData/rows/row");
								if(list.size() > 0){
									new RankingListDialog(context, music.getTitle(), list, xmlWrapper.selectSingleNodeText("/respData/myScore"), xmlWrapper.selectSingleNodeText("/respData/rank")).show();
								}else{
									Utils.showNoticeDialog(context, "", "Fail request ranking service.",  null, null);
								}
								
							}
						});
					}
				}, null);
			}
		}
	}
	

	/**
	 * Writes "nick,score/" per record, e.g. [("A",90),("B",70)] gives "A,90/B,70/", under a key
	 * tied to the local music id.
	 */
	private void setRecordList(List<Record> recordList) {
		String strRecords = "";
		
		for(int i=0; i < recordList.size(); i++){
			
			Record record = recordList.get(i);
			strRecords += record.nickName+","+record.score+"/";
			
		}
		// An empty list writes nothing, so the stored value is left as it was.
		if(!"".equals(strRecords)){
			Utils.setPreference(context, "PRE_RANK_RECORDS"+music.getMusicId(), strRecords);
		}
	}
	
	
	/**
	 * Reverses setRecordList. With no stored value it returns an empty list, otherwise the records
	 * in stored order.
	 */
	public static List<Record> getRecordList(Context context, Music music) {
		List<Record> recordList = new ArrayList<Record>();
		String strRecordBundle = Utils.getStringByPreference(context, "PRE_RANK_RECORDS"+music.getMusicId(), null);
		
		if(strRecordBundle != null){
			
			// "A,90/B,70/" splits into ["A,90","B,70"], since split drops the trailing empty
			// piece.
			String[] strRecords = strRecordBundle.split("/");
			
			for(int i=0; i < strRecords.length; i++){
				String[] strRecord = strRecords[i].split(",");
				Record record = new Record();
				record.nickName = strRecord[0]; 
				record.score = Integer.parseInt(strRecord[1]);
				recordList.add(record);
			}
			
		}
		return recordList;
	}
	
	
}
