/*
 * Edits a song as a list of pages, each a [column][row][slot] array created as 50 columns of 6
 * rows, where slot 0 holds a pitch index and slot 1 a tempo value; the song can then be saved or
 * played. Picking a pitch or tempo button sets the selection, tapping a cell applies it to the
 * model through columnOCL, and refresh redraws the page on screen from that model. Leaving the
 * screen drops a blank last page, then goes through a save prompt, a music-info dialog and a save
 * confirmation that prunes incomplete cells before storing through Main.udb. Playback copies and
 * prunes the pages from the current one onward on the main thread, then hands them to a
 * ListenThread that stops once the listenThread field no longer points at it.
 */
package kr.mideno.android.classicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.mideno.android.classicplayer.commons.ButtonGroup;
import kr.mideno.android.classicplayer.commons.ICallback;
import kr.mideno.android.classicplayer.commons.ImageButtonGroup;
import kr.mideno.android.classicplayer.commons.OnCheckedChangeListener;
import kr.mideno.android.classicplayer.commons.Utils;
import kr.mideno.android.classicplayer.instances.PlayData;
import kr.mideno.android.classicplayer.instances.Sounds;
import kr.mideno.android.classicplayer.object.Music;
import kr.mideno.android.classicplayer.object.NoteInfo;

/**
 * Keeps all editor state in fields shared by the UI listeners, the dialogs and the playback
 * thread.
 */
public class CreateActivity extends Activity {
	
	/**
	 * Column count of every page this class creates; each new page is [TOTAL_COLUMN_COUNT][6][2].
	 */
	private static final int TOTAL_COLUMN_COUNT = 50;

	/**
	 * Index of the page on screen in music's column list; the page label shows it plus one.
	 */
	private int selPage;

	private HorizontalScrollView hsv;
	private LinearLayout columnsLL;
	
	private TextView pageTV;
	private Button pageUpBTN;
	private Button pageDownBTN;
	
	private ButtonGroup pitchBg;
	private ImageButtonGroup tempoBg;
	
	private TextView customNoteTv;
	private TextView customRestTv;
	
	private Music music;
	
	/**
	 * Position of the checked button in each group, or -1 when none is checked; the group
	 * listeners keep at most one of the two at zero or above, and columnOCL picks its branch from
	 * that.
	 */
	private int selPitch = -1;
	private int selTempo = -1;
	
	/**
	 * Set by refresh and by every cell tap; while false, the back key closes the screen with no
	 * save prompt.
	 */
	private boolean isModifying;
	
	/**
	 * Holds a copied page between the copy and insert menu actions; while non-null the options
	 * menu offers only insert and cancel.
	 */
	private Integer[][][] pastePage;
	/**
	 * Written on the UI thread and read in the playback loop, hence volatile; null means nothing
	 * is playing.
	 */
	private volatile ListenThread listenThread;
	private ProgressDialog pd;
	
	/**
	 * Position in this array is the pitch value stored in slot 0; position 21 is the DEL button,
	 * which clears instead of storing.
	 */
	private int[] pitchBtnIds = new int[] {
		R.id.cell_00, R.id.cell_01, R.id.cell_02, R.id.cell_03, R.id.cell_04, R.id.cell_05, R.id.cell_06, R.id.cell_07, R.id.cell_08, R.id.cell_09, 
		R.id.cell_10, R.id.cell_11, R.id.cell_12, R.id.cell_13, R.id.cell_14, R.id.cell_15, R.id.cell_16, R.id.cell_17, R.id.cell_18, R.id.cell_19,
		R.id.cell_20, R.id.cell_del
	};
	
	/**
	 * Position is the tempo index stored in slot 1 and also picks the image in tempoImgResArr;
	 * position 15 is the custom note and 31 the custom rest button, whose cells store the negated
	 * typed number instead.
	 */
	private int[] tempoBtnIds = new int[] {
		R.id.cell_01, R.id.cell_02, R.id.cell_03, R.id.cell_04, R.id.cell_05, R.id.cell_06, R.id.cell_07, R.id.cell_08, R.id.cell_09, R.id.cell_10, 
		R.id.cell_11, R.id.cell_12, R.id.cell_13, R.id.cell_14, R.id.cell_15, R.id.cell_custom_note, R.id.cell_16, R.id.cell_17, R.id.cell_18, R.id.cell_19,
		R.id.cell_20, R.id.cell_21, R.id.cell_22, R.id.cell_23, R.id.cell_24, R.id.cell_25, R.id.cell_26, R.id.cell_27, R.id.cell_28, R.id.cell_29,
		R.id.cell_30, R.id.cell_custom_rest
	};
	
	/**
	 * Cell label for each pitch value, indexed like pitchBtnIds.
	 */
	private String[] pitchStrArr = new String[] { 
		"0", "1", "2", "3", "4", "5", "6", "7", "8", "9",
		"10", "11", "12","13","14","15","16","17","18","19",
		"20", "DEL"
	};
	
	/**
	 * Image for each tempo index, in tempoBtnIds order; negative stored values skip this array and
	 * use the custom images.
	 */
	private int[] tempoImgResArr = new int[] { 
		R.drawable.c_note_btn_01, R.drawable.c_note_btn_02, R.drawable.c_note_btn_03, R.drawable.c_note_btn_04, R.drawable.c_note_btn_05, 
		R.drawable.c_note_btn_06, R.drawable.c_note_btn_07, R.drawable.c_note_btn_08, R.drawable.c_note_btn_09, R.drawable.c_note_btn_10, 
		R.drawable.c_note_btn_11, R.drawable.c_note_btn_12, R.drawable.c_note_btn_13, R.drawable.c_note_btn_14, R.drawable.c_note_btn_15, 
		R.drawable.c_note_btn_custom_note, R.drawable.c_note_btn_16, R.drawable.c_note_btn_17, R.drawable.c_note_btn_18, R.drawable.c_note_btn_19, 
		R.drawable.c_note_btn_20, R.drawable.c_note_btn_21, R.drawable.c_note_btn_22, R.drawable.c_note_btn_23, R.drawable.c_note_btn_24,
		R.drawable.c_note_btn_25, R.drawable.c_note_btn_26, R.drawable.c_note_btn_27, R.drawable.c_note_btn_28, R.drawable.c_note_btn_29,
		R.drawable.c_note_btn_30, R.drawable.c_note_btn_custom_rest};
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create);
        
        hsv = (HorizontalScrollView)findViewById(R.id.create_HorizontalScrollView);
        columnsLL = (LinearLayout)findViewById(R.id.create_columns_LinearLayout);
        
        pageTV = (TextView)findViewById(R.id.create_page_TextView);
        pageUpBTN = (Button)findViewById(R.id.create_page_up_button);
        pageDownBTN = (Button)findViewById(R.id.create_page_down_button);
        
        pitchBg = new ButtonGroup(findViewById(R.id.create_numbers_LinearLayout),pitchBtnIds);
        tempoBg = new ImageButtonGroup(findViewById(R.id.create_notes_LinearLayout),tempoBtnIds);
        
        customNoteTv = (TextView)findViewById(R.id.create_custom_note_TextView);
        customRestTv = (TextView)findViewById(R.id.create_custom_rest_TextView);
        
        // A NEW song starts with one blank page; EDIT works on the Main.music object itself, so
        // edits change it in place, and selPage keeps its default 0.
        if(Main.MODE_KEYS.NEW.equals(Main.mode)){
        	music = new Music();
        	music.setColumnList(new ArrayList<Integer[][][]>());
    		music.getColumnList().add(new Integer[TOTAL_COLUMN_COUNT][6][2]);
    		selPage = 0;
        }else if(Main.MODE_KEYS.EDIT.equals(Main.mode)){
        	music = Main.music;
        }
        
        pitchBg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChange(View button) {
				// Choosing a pitch unchecks any tempo button so both selections are never set at
				// once.
				tempoBg.init();
				selPitch = pitchBg.getCheckedButtonIdx();
				selTempo = -1;
			}
		});
        
        tempoBg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChange(View button) {
				pitchBg.init();
				selPitch = -1;
				selTempo = tempoBg.getCheckedButtonIdx();
				// The custom buttons open their value dialog at once; the typed number is read
				// from its text view only when a cell is tapped later.
				if(selTempo == 15){
					editCustomNote();
				}else if(selTempo == 31){
					editCustomRest();
				}
			}
		});
        
        // Going up stops at the first page.
        pageUpBTN.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View arg0) {if(selPage>0){selPage--;refresh();}}});
        
        pageDownBTN.setOnClickListener(new View.OnClickListener() {@Override
			public void onClick(View arg0) { 
        	// Below the last page the button only moves; on the last page it appends a blank page
        	// and moves to it only when the last page has a filled slot, so just one blank page
        	// can be added at the end. E.g. with 2 pages, on page index 1 holding one note, a
        	// third page is added and the label becomes 3/3.
        	if(selPage < music.getColumnList().size()-1){
        		selPage++;
        		refresh();
        	}else if(selPage >= music.getColumnList().size()-1){
        		Integer[][][] nowColumns = music.getColumnList().get(selPage);
        		boolean isPageEmpty = true;
        		// The break leaves only the row loop; the column loop keeps scanning, which
        		// changes the time taken but not the result.
        		for(int i=0; i<nowColumns.length; i++){
        			for(int j=0; j<nowColumns[i].length; j++){
        				if( nowColumns[i][j][0] != null || nowColumns[i][j][1] != null ){
        					isPageEmpty = false;
        					break;
        				}
        			}
        		}
        		
        		if(!isPageEmpty){
        			music.getColumnList().add(new Integer[TOTAL_COLUMN_COUNT][6][2]);
        			selPage++;
        			refresh();
        		}
        	}
        }});
    }
    
    /**
     * Asks for the custom note value; only a non-empty entry above zero is copied to customNoteTv,
     * anything else shows a warning and keeps the old value. Cells already holding a custom value
     * keep the number they stored.
     */
    private void editCustomNote(){
		final EditText tempoEt = (EditText) LayoutInflater.from(this).inflate(R.layout.item_edittext_number_max8, null);
		tempoEt.setHint(R.string.descriptionCustomTempoHint);
		tempoEt.setText(customNoteTv.getText().toString());
		
		new AlertDialog.Builder(this)
				.setTitle(R.string.descriptionCustomTempo)
				.setView(tempoEt)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(tempoEt.getText().toString().length() <= 0){
                        	new AlertDialog.Builder(CreateActivity.this).setMessage(R.string.warningCustomTempo).setPositiveButton("확인", null).show(); 
                        }else{
                        	if(Integer.parseInt(tempoEt.getText().toString()) <= 0){
                        		new AlertDialog.Builder(CreateActivity.this).setMessage(R.string.warningCustomTempo).setPositiveButton("확인", null).show(); 
                        	}else{
                        		customNoteTv.setText(tempoEt.getText().toString());
                        	}
                        }
					}
				})
				.setNegativeButton("No", null)
				.show();
    }
    
    /**
     * Same checks as editCustomNote, for the custom rest value in customRestTv.
     */
    private void editCustomRest(){
		final EditText tempoEt = (EditText) LayoutInflater.from(this).inflate(R.layout.item_edittext_number_max8, null);
		tempoEt.setHint(R.string.descriptionCustomTempoHint);
		tempoEt.setText(customRestTv.getText().toString());
		
		new AlertDialog.Builder(this)
				.setTitle(R.string.descriptionCustomTempo)
				.setView(tempoEt)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(tempoEt.getText().toString().length() <= 0){
                        	new AlertDialog.Builder(CreateActivity.this)
                        		.setMessage(R.string.warningCustomTempo)
                        		.setPositiveButton("확인", null)
                        		.show(); 
                        }else{
                        	if(Integer.parseInt(tempoEt.getText().toString()) <= 0){
                        		new AlertDialog.Builder(CreateActivity.this)
                        			.setMessage(R.string.warningCustomTempo)
                        			.setPositiveButton("확인", null)
                        			.show(); 
                        	}else{
                        		customRestTv.setText(tempoEt.getText().toString());
                        	}
                        }
					}
				})
				.setNegativeButton("No", null)
				.show();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// refresh() marks the song modified; coming back to the screen changes nothing.
    	boolean wasModifying = isModifying;
    	refresh();
    	isModifying = wasModifying;
    }
    
    /**
     * Each cell view carries the tag {column, row} set by refresh and holds two text views, the
     * pitch label first and the tempo mark second; its parent is the column view, whose children
     * are the rows in order, so child i matches column[i].
     */
    private View.OnClickListener columnOCL = new View.OnClickListener() {@Override
    	public void onClick(View v) {
			isModifying = true;
			
	    	LinearLayout cell = (LinearLayout) v;
	    	TextView r1TV = (TextView) cell.getChildAt(0);
	    	TextView r2TV = (TextView) cell.getChildAt(1);
	    	
	    	int colIdx = ((Integer[]) v.getTag())[0];
	    	int rowIdx = ((Integer[]) v.getTag())[1];
	    	
	    	Integer[][] column = music.getColumnList().get(selPage)[colIdx];
	    	// data is the model's own cell array, so writing data[0] or data[1] changes the song
	    	// directly.
	    	Integer[] data = music.getColumnList().get(selPage)[colIdx][rowIdx];
	    	// DEL empties the tapped cell, then also drops marks that cover the whole column.
	    	if(selPitch == 21){
	    		
	    		r1TV.setText("");
	    		r2TV.setText("");
	    		r1TV.setTag(null);
	    		r2TV.setTag(null);
	    		r2TV.setBackgroundDrawable(null);
	    		data[0] = null;
	    		data[1] = null;
	    		
	    		LinearLayout ll = (LinearLayout) v.getParent();
	    		for(int i=0; i<ll.getChildCount(); i++){
	        		LinearLayout ll2 = (LinearLayout) ll.getChildAt(i);
	        		TextView tv1 = (TextView) ll2.getChildAt(0);
	        		TextView tv2 = (TextView) ll2.getChildAt(1);
	    			
	        		
	        		if(tv2.getTag() != null){
	        			// A tag of 16 or more, or a negative tag on a row without pitch, is a
	        			// column-wide tempo or a custom rest; placing those wipes all pitches in
	        			// the column, so they are removed here. E.g. tag 20 is cleared, tag 3 on a
	        			// pitched row stays.
	        			if(16 <= ((Integer)tv2.getTag()) || (tv1.getTag()==null && ((Integer)tv2.getTag())<0) ){
		    				tv2.setText("");
		    				tv2.setTag(null);
		    				tv2.setBackgroundDrawable(null);
		    				column[i][1] = null;
	        			}
		    		}
	    		}
	    	}else{
	    		// Placing a pitch first clears the column-wide marks for the same reason, then
	    		// writes the pitch to the tapped cell only, keeping its tempo slot.
	    		if(selPitch > -1 && selTempo == -1){
	        		LinearLayout ll = (LinearLayout) v.getParent();
	        		for(int i=0; i<ll.getChildCount(); i++){
	            		LinearLayout ll2 = (LinearLayout) ll.getChildAt(i);
	            		TextView tv1 = (TextView) ll2.getChildAt(0);
	            		TextView tv2 = (TextView) ll2.getChildAt(1);
	        			
	            		if(tv2.getTag() != null){
		        			if(16 <= ((Integer)tv2.getTag()) || (tv1.getTag()==null && ((Integer)tv2.getTag())<0) ){
			    				tv2.setText("");
			    				tv2.setBackgroundDrawable(null);
			    				tv2.setTag(null);
			    				column[i][1] = null;
		        			}
			    		}
		    		}
	            	r1TV.setText(""+selPitch);
	            	// This tag is a String while refresh stores an Integer; pitch tags are only
	            	// ever tested for null, so either works.
	            	r1TV.setTag(""+selPitch);
	            	data[0] = selPitch;
	            	
	    		}else if(selTempo > -1 && selPitch == -1){
	    			// Indexes 16 and up fill every row of the column and wipe all pitches in it;
	    			// this includes the custom rest at 31.
	    			if(16 <= selTempo){
	        			LinearLayout ll = (LinearLayout) v.getParent();
	        			for(int i=0; i<ll.getChildCount(); i++){
	                		LinearLayout ll2 = (LinearLayout) ll.getChildAt(i);
	                		TextView tv1 = (TextView) ll2.getChildAt(0);
	                		TextView tv2 = (TextView) ll2.getChildAt(1);
	                		
	            			tv1.setText("");
		        			tv1.setTag(null);
		        			column[i][0] = null;
	            			
	        				tv2.setBackgroundResource(tempoImgResArr[selTempo]);
	        				
	        				// The custom rest is stored negated, e.g. a typed 250 is kept as -250
	        				// and drawn with 250 shown.
	        				if(selTempo == 31){ // CUSTOM_REST
	        					tv2.setTag(-Integer.parseInt(customRestTv.getText().toString()));
	        					tv2.setText(customRestTv.getText().toString());
	        					column[i][1] = -Integer.parseInt(customRestTv.getText().toString());
	        				}else{
	        					tv2.setTag(selTempo);
	        					tv2.setText("");
	        					column[i][1] = selTempo;
	        				}
	            		}
	    			}else{
	        			// Indexes 0 to 15 set the tempo only on rows that already have a pitch, so
	        			// a column with no pitch is left unchanged.
	        			LinearLayout ll = (LinearLayout) v.getParent();
	        			for(int i=0; i<ll.getChildCount(); i++){
	                		LinearLayout ll2 = (LinearLayout) ll.getChildAt(i);
	                		TextView tv1 = (TextView) ll2.getChildAt(0);
	                		TextView tv2 = (TextView) ll2.getChildAt(1);

	        				if(tv1.getTag() != null){
	        					tv2.setBackgroundResource(tempoImgResArr[selTempo]);
		        				// The custom note is stored negated like the custom rest; refresh
		        				// tells the two apart by whether the cell has a pitch.
		        				if(selTempo == 15){ // CUSTOM_NOTE
		        					tv2.setTag(-Integer.parseInt(customNoteTv.getText().toString()));
		        					tv2.setText(customNoteTv.getText().toString());
		        					column[i][1] = -Integer.parseInt(customNoteTv.getText().toString());
		        				}else{
		        					tv2.setText("");
		        					tv2.setTag(selTempo);
		        					column[i][1] = selTempo;
		        				}
	        				}
	            		}
	        		}
	    		}
	    	}
    		
    	}
    };
    
    /**
     * Shows page selPage from the model, e.g. the label reads 2/3 on the second of three pages,
     * and scrolls back to the first column. The first call builds the column views; later calls
     * rewrite those same views, so a page must have no more columns or rows than were built.
     */
    private void refresh(){
    	// Any redraw counts as a change; onResume restores the old value around its own call.
    	isModifying = true;
    	hsv.scrollTo(0, 0);
    	
    	if(columnsLL.getChildCount() == 0){
            Integer[][][] nowColumns = music.getColumnList().get(selPage);
            pageTV.setText(""+(selPage+1)+"/"+music.getColumnList().size());
            
	    	for(int i=0; i<nowColumns.length; i++){
	    		LinearLayout column = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.column, null);
	    		// Each inflated column must hold one child layout per row, which getChildAt(j)
	    		// below relies on.
	    		column.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	    		for(int j=0; j<nowColumns[i].length; j++){
	    			LinearLayout ll = (LinearLayout) column.getChildAt(j);
	    			if(nowColumns[i][j][0] != null){
	    				((TextView) ll.getChildAt(0)).setText(pitchStrArr[nowColumns[i][j][0]]);
	    				((TextView) ll.getChildAt(0)).setTag(nowColumns[i][j][0]);
	    			}
	    			if(nowColumns[i][j][1] != null){
	    				// A negative tempo is a custom value: drawn as a custom rest without a
	    				// pitch and as a custom note with one, showing the number.
	    				if( nowColumns[i][j][1] < 0 ){
	    					((TextView) ll.getChildAt(1)).setBackgroundResource(nowColumns[i][j][0] == null?R.drawable.c_note_btn_custom_rest:R.drawable.c_note_btn_custom_note);
		    				((TextView) ll.getChildAt(1)).setText(Math.abs(nowColumns[i][j][1])+"");
	    				}else{
	    					((TextView) ll.getChildAt(1)).setBackgroundResource(tempoImgResArr[nowColumns[i][j][1]]);
		    				((TextView) ll.getChildAt(1)).setText("");
	    				}
	    				((TextView) ll.getChildAt(1)).setTag(nowColumns[i][j][1]);
	    			}
	    			// The tag {i, j} is how columnOCL finds the model cell.
	    			ll.setTag(new Integer[]{i, j});
	    			ll.setOnClickListener(columnOCL);
	    		}
	    		columnsLL.addView(column);
	    	}
	    	return;
    	}
    	
    	// Views already exist, so every slot is rewritten and empty slots are blanked, leaving
    	// nothing from the page shown before.
    	Integer[][][] nowColumns = music.getColumnList().get(selPage);
    	pageTV.setText(""+(selPage+1)+"/"+music.getColumnList().size());
    	for(int i=0; i<nowColumns.length; i++){
    		LinearLayout column = (LinearLayout)columnsLL.getChildAt(i);
    		for(int j=0; j<nowColumns[i].length; j++){
    			LinearLayout ll = (LinearLayout) column.getChildAt(j);
    			TextView tv1 = (TextView) ll.getChildAt(0);
    			TextView tv2 = (TextView) ll.getChildAt(1);

    			if(nowColumns[i][j][0] != null){
    				tv1.setText(pitchStrArr[nowColumns[i][j][0]]);
    				tv1.setTag(nowColumns[i][j][0]);
    			}else{
    				tv1.setText("");
    				tv1.setTag(null);
    			}
    			if(nowColumns[i][j][1] != null){
    				if( nowColumns[i][j][1] < 0 ){
    					tv2.setBackgroundResource(nowColumns[i][j][0] == null?R.drawable.c_note_btn_custom_rest:R.drawable.c_note_btn_custom_note);
		    			tv2.setText(Math.abs(nowColumns[i][j][1])+"");
    				}else{
    					tv2.setBackgroundResource(tempoImgResArr[nowColumns[i][j][1]]);
		    			tv2.setText("");
    				}
    				tv2.setTag(nowColumns[i][j][1]);
    			}else{
    				tv2.setBackgroundDrawable(null);
    				tv2.setText("");
    				tv2.setTag(null);
    			}
    			ll.setTag(new Integer[]{i, j});
    			ll.setOnClickListener(columnOCL);
    		}
    	}
    }
    
    @Override
    public void onBackPressed() {
    	// Unchanged songs close at once. Otherwise a blank last page is dropped first, and a song
    	// whose only page is blank closes without prompting.
    	if(!isModifying){
    		finish();
    		return;
    	}
    	
    	if(music.getColumnList().size() > 0){
            Integer[][][] nowColumns = music.getColumnList().get(music.getColumnList().size()-1);
    		boolean isPageEmpty = true;
    		for(int i=0; i<nowColumns.length; i++){
    			for(int j=0; j<nowColumns[i].length; j++){
    				if( nowColumns[i][j][0] != null || nowColumns[i][j][1] != null ){
    					isPageEmpty = false;
    					break;
    				}
    			}
    		}
    		if(isPageEmpty){
    			if(music.getColumnList().size()==1){
    				finish();
    				return;
    			}else{
    				// Only one trailing blank page is removed; if it was on screen, the view steps
    				// back a page.
    				music.getColumnList().remove(music.getColumnList().size()-1);
    				if(selPage >= music.getColumnList().size()){ selPage--; refresh(); }
    			}
    		}
    	}
    	
    	// YES leads into the info dialog; NO discards the edits and closes.
    	new AlertDialog.Builder(this)
    		.setMessage(R.string.saveMusic)
    		.setPositiveButton("YES",new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				inputMusicInfoDialog();
    			}
    		})
    		.setNegativeButton("NO",new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				finish();
    			}
    		})
    		.show();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Clearing the field makes a running ListenThread leave its loop after the current step,
    	// so playback stops when the screen is left.
    	listenThread = null;
    }
    
    /**
     * Asks for tempo, title and artist, prefilled from music. Values are written into music before
     * they are checked, and an invalid entry shows a notice whose callback reopens this dialog, so
     * the typed title and artist reappear; a tempo below 10 is not prefilled.
     */
    private void inputMusicInfoDialog(){
    	final View musicInfo = getLayoutInflater().inflate(R.layout.dialog_music_info, null);
    	final EditText tempoEt = (EditText) musicInfo.findViewById(R.id.dialog_music_info_tempo_EditText);
    	final EditText titleEt = (EditText) musicInfo.findViewById(R.id.dialog_music_info_title_EditText);
    	final EditText artistEt = (EditText) musicInfo.findViewById(R.id.dialog_music_info_artist_EditText);
    	
    	if(10 <= music.getTempo()){
    		tempoEt.setText(String.valueOf(music.getTempo()));
    	}
    	
    	if(music.getTitle()!=null && !"".equals(music.getTitle())) titleEt.setText(music.getTitle());
    	if(music.getArtist()!=null && !"".equals(music.getArtist())) artistEt.setText(music.getArtist());
    	
    	AlertDialog.Builder dlg = new AlertDialog.Builder(this);
    	dlg.setView(musicInfo);
    	dlg.setTitle(R.string.inputMusicInfo);
    	
    	// INFO SAVE
    	dlg.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			int tempo;
    			
    			// An empty tempo becomes 0, which then fails the limit below.
    			if("".equals(tempoEt.getText().toString())){
    				tempo = 0;
    			}else{
    				tempo = Integer.parseInt(tempoEt.getText().toString());
    			}
    			
    			music.setTempo(tempo);
    			music.setTitle(titleEt.getText().toString());
    			music.setArtist(artistEt.getText().toString());
    			
    			// Checks run in order and report only the first problem: tempo below 10, then
    			// empty title, then empty artist.
    			if(tempo < 10){
    				showInvalidMessage( getResources().getText(R.string.tempoLimit).toString() );
    			}else if("".equals(titleEt.getText().toString())){
    				showInvalidMessage( getResources().getText(R.string.inputTitle).toString() );
    			}else if("".equals(artistEt.getText().toString())){
    				showInvalidMessage( getResources().getText(R.string.inputArtist).toString() );
    			}else{
    				saveConfirmDialog();
    			}
    		}
    		
    		private void showInvalidMessage(String msg){
    			Utils.showNoticeDialog(CreateActivity.this, "", msg, new ICallback(){
    				@Override
    				public void sendCallback(Map<String, String> rtnMap) {
    					inputMusicInfoDialog();
    				}
    			}, null);
    		}
    	});
    	
    	dlg.setNegativeButton("CANCLE",null);
    	
    	dlg.show();
    }
    
    private void saveConfirmDialog(){
    	// Cannot be dismissed by back or an outside tap; Yes saves, No closes without saving, and
    	// the neutral button only closes the dialog.
    	new AlertDialog.Builder(this)
    		.setCancelable(false)
			.setTitle(R.string.saveData)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Pruning changes the song in place: a pitch without tempo is cleared, and a
					// tempo index 0 to 14 without pitch is cleared. E.g. a cell {5, null} becomes
					// {null, null}, while {null, 20} or {null, -300} stays.
					for(int p=0; p<music.getColumnList().size(); p++){
				        boolean isEmpty = true;
						Integer[][][] page = music.getColumnList().get(p); 
						for(int i=0; i<page.length; i++){
				    		for(int j=0; j<page[i].length; j++){
				    			if( page[i][j][0] != null && page[i][j][1] == null){
				    				page[i][j][0] = null;
			    				}else if( page[i][j][1] != null && page[i][j][0] == null && (page[i][j][1] >= 0 && page[i][j][1] < 15)){
				    				page[i][j][1] = null;
			    				}
			    				// After pruning no cell holds a pitch alone, so a page with no
			    				// tempo left is empty.
			    				if( page[i][j][1] != null ){
			    					isEmpty = false;
			    				}
				    		}
				    	}
						if(isEmpty) {
							music.getColumnList().remove(p);
							// Stepping back re-examines the page that moved into this index after
							// the removal.
							p--;
						}
					}
					
					// The song is stored with the app's current version name; a failed lookup only
					// leaves that field unset.
					if(music.getColumnList().size() > 0){
				        try {
							music.setAppMatchVer(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
				        Main.udb.insert(music);
				        if(Main.MODE_KEYS.NEW.equals(Main.mode)){
				        	Main.selIdx = Integer.MAX_VALUE;
				        }
					}else if( music.getMusicId() > 0){
						Main.udb.delete(music);
					}
					finish();
				}
			})
			.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
			})
			.setNeutralButton("Cancle", null)
			.show();
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt each time it is prepared: page actions and listen or stop while
		// nothing is copied, insert and cancel while a copied page waits. Item ids are the numbers
		// handled in onOptionsItemSelected.
		menu.clear();
		if( pastePage == null ){
			menu.add(0,0,0,R.string.addPage);
			menu.add(0,1,0,R.string.copyPage);
			menu.add(0,2,0,R.string.deletePage);
			menu.add(0,3,0, listenThread==null?R.string.listenPage:R.string.stopListenPage);
		}else{
			menu.add(0,4,0,R.string.insertPage);
			menu.add(0,5,0,R.string.cancle);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==0){
			// Inserts a blank page at selPage, so the current page moves one later and the blank
			// one is shown.
			music.getColumnList().add( selPage, new Integer[TOTAL_COLUMN_COUNT][6][2]);
			refresh();
		}else if(item.getItemId()==1){
			Integer[][][] copy = music.getColumnList().get(selPage);
			// Copies cell by cell into a fresh array, so later edits to the source page do not
			// reach the copy.
			pastePage = new Integer[TOTAL_COLUMN_COUNT][6][2];
			for(int i=0; i<copy.length; i++){
	    		for(int j=0; j<copy[i].length; j++){
	    			for(int k=0; k<copy[i][j].length; k++){
	        			pastePage[i][j][k] = copy[i][j][k];
	    			}
	    		}
	    	}
		}else if(item.getItemId()==2){
			// Deleting the only page leaves one blank page in its place; deleting the last page
			// moves the view back one; otherwise the next page slides into selPage.
			if(selPage == 0 && music.getColumnList().size() == 1){
				music.getColumnList().clear();
				music.getColumnList().add( selPage, new Integer[TOTAL_COLUMN_COUNT][6][2]);
			}else if(selPage == music.getColumnList().size()-1){
				music.getColumnList().remove(selPage);
				selPage--;
			}else{
				music.getColumnList().remove(selPage);
			}
			refresh();
		}else if(item.getItemId()==3){
			// Toggles playback: a running thread is stopped, otherwise sounds are loaded and
			// playback starts.
			if(listenThread != null){
				listenThread.exit();
			}else{
				listen();
			}
		}else if(item.getItemId()==4){
			// The copied array itself goes into the list; clearing pastePage means a later copy
			// makes a new array instead of sharing this one.
			music.getColumnList().add( selPage, pastePage);
			refresh();
			pastePage = null;
		}else if(item.getItemId()==5){
			pastePage = null;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Shows a loading dialog, loads the sounds for the instrument stored under PRE_INSTRUMENT_TYPE
	 * (0 when unset) on Utils.executor, then sends message 0 so listenHandler builds the play list
	 * on the main thread.
	 */
	public void listen(){
		// A dialog left from an earlier call is dismissed first; failures there are ignored.
		if(pd!=null){
    		try { pd.dismiss(); } catch(Exception e){ }
    	}
    	pd = ProgressDialog.show(this, "", getResources().getText(R.string.loadingSound).toString() ,false);
    	Utils.executor.execute(new Runnable() {
			@Override
			public void run() {
        		Sounds.getSounds(CreateActivity.this, Utils.getIntByPreference(CreateActivity.this, "PRE_INSTRUMENT_TYPE", 0));
    			listenHandler.sendEmptyMessage(0);
			}
		});
    }
	
	/**
	 * Created with the activity, so it runs on the main thread and reads selPage and music there.
	 */
	Handler listenHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(pd!=null) try { pd.dismiss(); }catch(Exception e){}
			// Only pages from selPage to the end are taken, so playback starts at the page on
			// screen.
			List<Integer[][][]> tempList = new ArrayList<Integer[][][]>();
			for(int i=selPage; i<music.getColumnList().size(); i++){
				// copy down to the cells so the cleanup below leaves the edited pages untouched
				Integer[][][] page = music.getColumnList().get(i);
				Integer[][][] pageCopy = new Integer[page.length][][];
				for(int c=0; c<page.length; c++){
					pageCopy[c] = new Integer[page[c].length][];
					for(int k=0; k<page[c].length; k++){
						pageCopy[c][k] = page[c][k].clone();
					}
				}
				tempList.add(pageCopy);
			}
			// Cleanup on the copies clears a lone pitch or a lone tempo index 0 to 14, and drops
			// pages with nothing left, e.g. a page whose only entry is {7, null} is skipped.
			for(int p=0; p<tempList.size(); p++){
				boolean isEmpty = true;
				Integer[][][] page = tempList.get(p); 
				for(int i=0; i<page.length; i++){
		    		for(int j=0; j<page[i].length; j++){
		    			if( page[i][j][0] != null && page[i][j][1] == null){
		    				page[i][j][0] = null;
		    				page[i][j][1] = null;
	    				}else if( page[i][j][1] != null && page[i][j][0] == null){
	    					if( (0 <= page[i][j][1] && page[i][j][1] < 15)){
	    						page[i][j][0] = null;
	        					page[i][j][1] = null;
	    					}
	    				}
	    				if( page[i][j][0] != null || page[i][j][1] != null ){
	    					isEmpty = false;
	    				}
		    		}
		    	}
				if(isEmpty) {
					tempList.remove(p);
					p--;
				}
			}
			// Nothing starts when every page was empty; the field is set before start() so the new
			// loop sees itself as current, and any older thread stops at its next check.
			if( tempList.size() > 0 ){
				listenThread = new ListenThread(tempList);
				listenThread.start();
			}
		}
	};
	
	/**
	 * Plays the pruned pages on its own thread; it reads music's tempo and version but not its
	 * pages.
	 */
	private class ListenThread extends Thread{
		private List<Integer[][][]> tempList;
		
		public ListenThread(List<Integer[][][]> tempList) {
			this.tempList = tempList;
		}
		
	    public void run(){
	    	try {
		    	// A song with no tempo or version yet (never saved) plays at tempo 100 by this version's rule.
		    	Iterator<NoteInfo> nowIt = PlayData.getTab( tempList, music.getTempo()==0?100:music.getTempo(), music.getAppMatchVer()==null? getPackageManager().getPackageInfo(getPackageName(), 0).versionName: music.getAppMatchVer());
	    		long prevMil = System.currentTimeMillis();
	    		
	    		// Fetched with the same instrument setting that listen() already loaded in the
	    		// background.
	    		Sounds sounds = Sounds.getSounds(CreateActivity.this, Utils.getIntByPreference(CreateActivity.this, "PRE_INSTRUMENT_TYPE", 0));
				
	    		NoteInfo nowBundle;
	    		// The loop runs while the activity's field holds this thread, so exit(), onPause and a
	    		// newer thread stop playback after the current step.
	    		while(listenThread==this&&nowIt.hasNext()){
	    			nowBundle = nowIt.next();
	    			
					if(nowBundle.pitch != null) {
						for(int i=0; i<nowBundle.pitch.length; i++) {
							// The array position goes in as the first argument and the value as
							// the second; negative entries are skipped.
							if(nowBundle.pitch[i]>=0) {
								sounds.playSound(i, nowBundle.pitch[i]);
							}
						}
					}
					
					// Waits the step's length in milliseconds; an interrupt from exit() ends the
					// wait and the loop through the catch below.
					sleep(nowBundle.oneTempo);
	    		}
	    	}catch(InterruptedException e){
	    		e.printStackTrace();
	    	} catch (PackageManager.NameNotFoundException e) {
	    		e.printStackTrace();
			}
	    	
	    	// Clearing the field lets the menu offer "listen" again once playback ends; a newer thread keeps it.
	    	if(listenThread==this) listenThread = null;
	    }
	    
	    /**
	     * Interrupts the sleep and clears the field, so the loop ends at once and the menu offers
	     * listen again.
	     */
	    public void exit() {
	        synchronized(this) {
	        	interrupt();
	        	listenThread = null;
	        }
	    }
	}
}
