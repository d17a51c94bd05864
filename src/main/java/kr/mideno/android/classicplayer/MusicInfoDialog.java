/*
 * Keeps a per-music top-five score table in default SharedPreferences and shows it in a ranking
 * dialog. `showRankingDialog` loads the stored records, inserts the new record at its place by
 * score if one is given, and saves the list back. It then fills the dialog rows and finishes the
 * hosting Activity when OK is pressed. Records are stored under "PRE_RANK_RECORDS" plus the music
 * id as "nick,score/" entries.
 */
package kr.mideno.android.classicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.mideno.android.classicplayer.object.Music;
import kr.mideno.android.classicplayer.object.Record;

public class MusicInfoDialog {

	private Context context;
	private int pScore;
	private Music music;
	
	public MusicInfoDialog(Context context, int pScore, Music music) {
		this.context = context;
		this.pScore = pScore;
		this.music = music;
	}
	
	public void showRankingDialog(Record newRecord) {
		List<Record> recordList = getRecordList(context, music);
		
		if(newRecord != null) {
			// find the insert position among the stored records (sorted by score, descending)
			int pushIdx = 0;
			for(int i = 0; i < recordList.size(); i++) {
				Record record = recordList.get(i);
				if(record.score > pScore) {
					pushIdx = i + 1;
					continue;
				}
				// Uses pScore, not the new record's own score. Example: stored scores 90, 70, 50
				// with pScore 60 give pushIdx 1, then 2, then stop at 2. If every stored score is
				// higher, pushIdx ends as the list size.
				pushIdx = i;
				break;
			}
			// Positions 5 and beyond fall outside the top five, so such a record is not stored.
			if(pushIdx < 5) recordList.add(pushIdx, newRecord);
			// After one insert into a list of five, this removes the sixth entry.
			for(int i = 5; i < recordList.size(); i++) recordList.remove(i);
			
			setRecordList(recordList);
		}
		
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_ranking, null);
		
		((TextView)v.findViewById(R.id.dialog_ranking_title_TextView)).setText("of " + music.getTitle());
		((TextView)v.findViewById(R.id.dialog_ranking_gainScore_TextView)).setText("Gain Score : " + pScore);
		
		LinearLayout recordsLL = ((LinearLayout)v.findViewById(R.id.dialog_ranking_records_LinearLayout));
		
		for(int i = 0; i < recordList.size(); i++) {
			Record record = recordList.get(i);
			// Row `i` of the records layout shows record `i`, with score in child 1 and nickname
			// in child 2. The layout must have at least as many rows as there are records.
			LinearLayout recordLL = (LinearLayout)recordsLL.getChildAt(i);
			TextView scoreTV = (TextView)recordLL.getChildAt(1);
			TextView nicknameTV = (TextView)recordLL.getChildAt(2);
			
			scoreTV.setText(String.valueOf(record.score));
			nicknameTV.setText(String.valueOf(record.nickName));
			
		}
		
		new AlertDialog.Builder(context).setCancelable(false)
	    .setView(v)
	    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				((Activity)context).finish();
			}
		})
	    .show();
	}
	
	private void setRecordList(List<Record> recordList) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String strRecords = "";
		for(int i = 0; i < recordList.size(); i++) {
			Record record = recordList.get(i);
			strRecords += record.nickName + "," + record.score + "/";
		}
		// An empty list writes nothing, so any previously stored value is left in place.
		if(!"".equals(strRecords)) {
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("PRE_RANK_RECORDS" + music.getMusicId(), strRecords);
			edit.commit();
		}
	}

	public static List<Record> getRecordList(Context context, Music music) {
		List<Record> recordList = new ArrayList<Record>();
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String strRecordBundle = prefs.getString("PRE_RANK_RECORDS" + music.getMusicId(), null);
		if(strRecordBundle != null) {
			// The trailing '/' produces no empty entry because `split` drops trailing empty
			// strings. An entry without a comma or with a non-numeric score makes this parsing
			// throw.
			String[] strRecords = strRecordBundle.split("/");
			for(int i = 0; i < strRecords.length; i++) {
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
