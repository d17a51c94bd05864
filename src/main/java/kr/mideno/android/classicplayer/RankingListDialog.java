/*
 * Shows the server's ranking for one song: a title, the player's own score and rank, and a list
 * with one row per ranked entry. The constructor looks up the views, sets the header texts and
 * attaches a RankingListAdaptor over the row maps. The adaptor reads each row's "score" and
 * "uploader_phone" entries.
 */
package kr.mideno.android.classicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import kr.mideno.android.classicplayer.commons.BaseDialog;
import kr.mideno.android.classicplayer.commons.Utils;

public class RankingListDialog extends BaseDialog{
	private Context context;
	private String title;
	private List<Map<String,String>> list;
	private String myScore;
	private String rank;
	private TextView titleTv;
	private ListView listView;
	private TextView myScoreTv;
	private TextView rankTv;
	
	/**
	 * Binds each row map to an item_ranking_list view; the rank number comes from list position,
	 * so rows must arrive in ranking order.
	 */
	public class RankingListAdaptor extends ArrayAdapter<Map<String,String>> {
		Context context;
		LayoutInflater inflater;
		public RankingListAdaptor(Context context, int textViewResourceId, List<Map<String,String>> items) {
			super(context, textViewResourceId, items);
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row view when the ListView supplies one and inflates only when
			// none is given.
			if (v == null) {
				v = inflater.inflate(R.layout.item_ranking_list, null);
			}
			Map<String,String> map = getItem(position);
			
			TextView rankTV = (TextView) v.findViewById(R.id.item_ranking_rank_TextView);
			TextView scoreTV = (TextView) v.findViewById(R.id.item_ranking_score_TextView);
			TextView phoneTV = (TextView) v.findViewById(R.id.item_ranking_phone_TextView);
			
			// Position 0 is shown as "1.", position 1 as "2.", and so on.
			rankTV.setText(String.valueOf(position + 1) + ".");
			scoreTV.setText(Utils.convertObjToString(map.get("score")));
			phoneTV.setText(Utils.convertObjToString(map.get("uploader_phone")));
			
			return v;
		}
	}
	
	public RankingListDialog(Context activityContext, String title, List<Map<String,String>> list, String myScore, String rank) {
		super(activityContext, R.layout.dialog_ranking_list, null, false);
		context = activityContext;
		this.title = title;
		this.list = list;
		this.myScore = myScore;
		this.rank = rank;
		
		titleTv = (TextView) findViewById(R.id.dialog_ranking_list_title_TextView);
		listView = (ListView) findViewById(R.id.dialog_ranking_list_listView);
		myScoreTv = (TextView) findViewById(R.id.dialog_ranking_list_myscore_TextView);
		rankTv = (TextView) findViewById(R.id.dialog_ranking_list_myrank_TextView);
		
		// Removes the touch highlight and hides dividers by making the divider drawable fully
		// transparent.
		listView.setSelector(R.drawable.sel_none);
		listView.getDivider().setAlpha(0);
		
		titleTv.setText("'"+title+"'");
		myScoreTv.setText("SCORE : " + myScore);
		rankTv.setText("RANK : " + rank);
		
		findViewById(R.id.dialog_ranking_list_confirm_Button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {dismiss();}catch (Exception e){}
			}
		});
		
		// The adaptor wraps the given list, so its size sets how many rows appear.
		RankingListAdaptor rla = new RankingListAdaptor(activityContext, R.layout.item_ranking_list, list);
		listView.setAdapter(rla);
		
	}
}
