/*
 * Shows a paged, searchable list of music offered by a remote service and lets the user download
 * an entry into the local database `Main.udb`. Every page request goes through
 * `requestDownloadList`, which sends the kind and sort spinner positions, the search text, the
 * page and the app's versionName. The shared `searchCallback` then rebuilds `downloadList`,
 * updates the page labels and seek bar, and installs a fresh adapter. The prev, next and seek bar
 * handlers change `nowPage` before requesting, bounded by the `totalPage` from the last response.
 * `possessMusicIds` caches ids already stored locally, so the adapter can draw owned rows black
 * and the rest blue; it is reloaded after each successful download.
 */
package kr.mideno.android.classicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.mideno.android.classicplayer.commons.Utils;
import kr.mideno.android.classicplayer.net.INetCallback;
import kr.mideno.android.classicplayer.net.ServiceRequester;
import kr.mideno.android.classicplayer.net.XmlWrapper;
import kr.mideno.android.classicplayer.object.Music;

public class DownloadListActivity extends Activity {
	
	private Spinner kindSpn;
	private Spinner orderBySpn;
	private EditText searchEt;
	private Button searchBtn;
	private ListView downloadLV;
	private Button prevBtn;
	private TextView nowPageTv;
	private TextView totalPageTv;
	private SeekBar nowPageSbar;
	private Button nextBtn;
	
	/**
	 * Handles every list response. When totalPage is "0", `downloadList` stays empty, so the list
	 * is cleared while the page labels and seek bar keep their previous values.
	 */
	INetCallback searchCallback = new INetCallback() {
		@Override
		public void sendCallback(XmlWrapper xmlWrapper) {
			downloadList = new ArrayList<Object[]>();
			
			if(!"0".equals(xmlWrapper.selectSingleNodeText("/respData/totalPage"))) {
				String totalPageStr = xmlWrapper.selectSingleNodeText("/respData/totalPage");
				String nowPageStr = xmlWrapper.selectSingleNodeText("/respData/nowPage");
				// Blank, zero or absent page values fall back to "1", so `parseInt` and the seek
				// bar range below always get a valid page.
				if("".equals(totalPageStr) || "0".equals(totalPageStr) || totalPageStr == null) totalPageStr = "1";
				if("".equals(nowPageStr) || "0".equals(nowPageStr) || nowPageStr == null) nowPageStr = "1";
				
				nowPage = Integer.parseInt(nowPageStr);
				totalPage = Integer.parseInt(totalPageStr);
				
				totalPageTv.setText(totalPageStr);
				nowPageTv.setText(nowPageStr);
				// The seek bar is zero-based: with `totalPage` 5 and `nowPage` 3, max becomes 4
				// and progress 2, and `onProgressChanged` shows progress + 1.
				nowPageSbar.setMax(totalPage - 1);
				nowPageSbar.setProgress(nowPage - 1);
				
				List<Map<String, String>> list = xmlWrapper.selectMultipleNodes("/respData/rows/row");
				for(int i = 0; i < list.size(); i++) {
					Map<String, String> item = list.get(i);
					// `reg_date` must be present and at least ten characters long after trimming,
					// or `trim`/`substring` throws; only its first ten characters are kept for
					// display.
					String date = item.get("reg_date").trim();
					downloadList.add(new Object[]{item.get("music_seq"), item.get("title"), item.get("artist"), item.get("tempo"), date.substring(0, 10)});
				}
			}
			
			if(downloadList != null) {
				DownloadListAdaptor adaptor = new DownloadListAdaptor(DownloadListActivity.this, R.layout.item_download_list, downloadList);
				downloadLV.setAdapter(adaptor);
			}
		}
	};
	
	private int nowPage = 1;
	private int totalPage = 1;
	/**
	 * One array per row: index 0 music_seq, 1 title, 2 artist, 3 tempo, 4 shortened date, all held
	 * as strings. `downloadMusic` and the adapter read these same indexes.
	 */
	private List<Object[]> downloadList;
	/**
	 * Ids of music already stored locally, compared against each row's music_seq in `getView`;
	 * null until `refreshCurrentMusicIds` runs.
	 */
	private int[] possessMusicIds;
	private int beforeSeekPage;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_list);

        // Loaded before any list request so the first adapter can already mark owned rows.
        refreshCurrentMusicIds();
        kindSpn = (Spinner)findViewById(R.id.download_list_kind_spinner);
        orderBySpn = (Spinner)findViewById(R.id.download_list_orderBy_spinner);
		searchEt = (EditText)findViewById(R.id.download_list_search_editText);
		searchBtn = (Button)findViewById(R.id.download_list_search_button);
		downloadLV = (ListView)findViewById(R.id.download_list_ListView);
		prevBtn = (Button)findViewById(R.id.download_list_prev_button);
		nowPageTv = (TextView)findViewById(R.id.download_list_nowPage_TextView);
		totalPageTv = (TextView)findViewById(R.id.download_list_totalPage_TextView);
		nowPageSbar = (SeekBar)findViewById(R.id.download_list_seekBar);
		nextBtn = (Button)findViewById(R.id.download_list_next_button);
		
		kindSpn.setSelection(0);
		orderBySpn.setSelection(0);
		
		downloadLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
				// Nothing is downloaded until the user confirms; the prompt shows the row's title
				// (index 1).
				Utils.showConfirmDialog(DownloadListActivity.this,
				getResources().getText(R.string.notice).toString(),
				"Download '" + ((Object[])parent.getItemAtPosition(position))[1] + "' ?",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadMusic(parent.getItemAtPosition(position));
					}
				}, null);
			}
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new search always restarts at page 1; the `nowPage` field itself is set when
				// the response arrives.
				nowPageTv.setText("1");
				totalPageTv.setText("1");				
				requestDownloadList(1);
			}
		});

        prevBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stays within 1..`totalPage`; the label changes right away, before the response
				// comes back.
				if(1 < nowPage) {
					nowPage--;
					nowPageTv.setText(String.valueOf(nowPage));
					requestDownloadList(nowPage);
				}
			}
		});
        nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(nowPage < totalPage) {
					nowPage++;
					nowPageTv.setText(String.valueOf(nowPage));
					requestDownloadList(nowPage);
				}
			}
		});
        nowPageSbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Converts the zero-based progress back to a one-based page.
				nowPage = seekBar.getProgress() + 1;
				if(beforeSeekPage != nowPage) requestDownloadList(nowPage);
			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				nowPageTv.setText(String.valueOf(progress+1));
			}
        });
        
      requestDownloadList(1);
    }
	
	/**
	 * Takes column 4 of every row from `Main.udb.selectMusicList` as an Integer; the cast throws
	 * if that column holds another type.
	 */
	private void refreshCurrentMusicIds() {
		List<Object[]> musicIdList = Main.udb.selectMusicList();
		int[] arrMusicId = new int[musicIdList.size()];
		for(int i = 0; i < arrMusicId.length; i++) {
			arrMusicId[i] = (Integer)musicIdList.get(i)[4];
		}
		possessMusicIds = arrMusicId;
	}
    
	protected void onResume() {
		super.onResume();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	private void downloadMusic(Object object) {
		Object[] info = (Object[])object;
		final String musicSeq = (String)info[0];
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// `getLine1Number` may return null, in which case null is passed on as the phone number.
		String phoneNumber = tm.getLine1Number() == null ? null : tm.getLine1Number().trim();
		
		final Music music = new Music();
		music.setNetMusicSeq((String)info[0]);
		// The title is expected to carry a bracketed prefix: for "[Ver3] Song", ']' is at index 5,
		// so the stored title starts at index 7, giving "Song".
		music.setTitle(((String)info[1]).substring(((String)info[1]).indexOf("]") + 2));
		music.setArtist((String)info[2]);
		music.setTempo(Integer.parseInt((String)info[3]));
		// For the same title the first 'r' is at index 3, so the match version is the text from
		// index 4 up to ']', giving "3". A non-numeric tempo makes `parseInt` above throw.
		music.setAppMatchVer(((String)info[1]).substring(((String)info[1]).indexOf("r") + 1, ((String)info[1]).indexOf("]")));
		
		try {
			ServiceRequester.requestDownloadMusic(this, musicSeq, phoneNumber,
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName, 
					new INetCallback() {
						public void sendCallback(XmlWrapper xmlWrapper) {
							// totalPage "0" means the download failed. Otherwise each row carries
							// six text fields, line1 to line6, collected in order as the music
							// data.
							if(!"0".equals(xmlWrapper.selectSingleNodeText("/respData/totalPage"))) {
								List<String[]> netMusicData = new ArrayList<String[]>();
								List<Map<String, String>> list = xmlWrapper.selectMultipleNodes("/respData/rows/row");
								for(int i = 0; i < list.size(); i++) {
									Map<String, String> item = list.get(i);
									netMusicData.add(new String[]{
											item.get("line1"), item.get("line2"),
											item.get("line3"), item.get("line4"),
											item.get("line5"), item.get("line6")
											});
								}
								
								music.setNetMusicData(netMusicData);
								
				    			// The creator flag is true whenever an isCreater node exists,
				    			// whatever its text. On a successful insert, owned ids are
				    			// reloaded and the list redrawn so the new row turns black.
				    			if(Main.udb.insertForNet(DownloadListActivity.this, music, !(xmlWrapper.selectSingleNodeText("/respData/isCreater") == null))) {
				    				Utils.showNoticeDialog(DownloadListActivity.this, "", "Download complete.", null, null);
				    				refreshCurrentMusicIds();
				    				((DownloadListAdaptor)downloadLV.getAdapter()).notifyDataSetChanged();
				    				((DownloadListAdaptor)downloadLV.getAdapter()).notifyDataSetInvalidated();
				    			}

							} else {
								Utils.showNoticeDialog(DownloadListActivity.this, R.string.notice, R.string.failDownload, null, null);
							}
						}
					});
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The parameter shadows the field: callers pass the page they want, and the field is only
	 * changed by the buttons, the seek bar or the response.
	 */
	private void requestDownloadList(int nowPage) {
		try {
			ServiceRequester.requestDownloadList(this, String.valueOf(kindSpn.getSelectedItemPosition()),
					String.valueOf(nowPage),
					searchEt.getText().toString(),
					getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
					String.valueOf(orderBySpn.getSelectedItemPosition()),
					searchCallback);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws each row array into `item_download_list`, coloring it by whether its music_seq is in
	 * `possessMusicIds`.
	 */
	public class DownloadListAdaptor extends ArrayAdapter<Object[]> {
		Context context;
        LayoutInflater inflater;

        public DownloadListAdaptor(Context context, int textViewResourceId, List<Object[]> items) {
            super(context, textViewResourceId, items);
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Reuses a recycled row view when the list supplies one, so inflation happens only for
            // new rows.
            if (convertView != null) {
                v = convertView;
            } else {
                v = inflater.inflate(R.layout.item_download_list, null);
            }

            Object[] item = getItem(position);

            TextView artistTV;
            TextView titleTV;
            TextView dateTV;
            
            titleTV = (TextView)v.findViewById(R.id.title_TextView);
            artistTV = (TextView)v.findViewById(R.id.artist_TextView);
            dateTV = (TextView)v.findViewById(R.id.date_TextView);
            
            boolean exist = false;
            int id = Utils.convertObjToInt(item[0]);
            // Linear scan over the owned ids; a match marks the row as already downloaded.
            if(possessMusicIds != null) for(int i = 0; i < possessMusicIds.length; i++) if(id == possessMusicIds[i]) { exist = true; break;}
            
            if(!exist) {
	            titleTV.setTextColor(Color.BLUE);
	            artistTV.setTextColor(Color.BLUE);
	            dateTV.setTextColor(Color.BLUE);
            }else {
            	titleTV.setTextColor(Color.BLACK);
            	artistTV.setTextColor(Color.BLACK);
            	dateTV.setTextColor(Color.BLACK);
            }
            titleTV.setText(Utils.convertObjToString(item[1]));
            titleTV.setSelected(true);
            artistTV.setText(Utils.convertObjToString(item[2]));
            artistTV.setSelected(true);
            dateTV.setText(Utils.convertObjToString(item[4]));

            return v;
		}
	}
}
