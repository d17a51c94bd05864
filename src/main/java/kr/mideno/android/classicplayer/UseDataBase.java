/*
 * Wraps one process-wide SQLite database that stores songs in MUSIC and their note data in
 * MUSIC_COLUMNS, keyed by music_id. Each write runs in a transaction: an exception skips
 * setTransactionSuccessful, so endTransaction rolls the work back. Local edits store the grid as
 * text lines, which selectMusicDetail parses back into arrays. The network paths move those text
 * lines unchanged, through selectMusicDetailForNet and insertForNet. All instances share the
 * static handle, so close on one affects every instance.
 */
package kr.mideno.android.classicplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import kr.mideno.android.classicplayer.commons.Utils;
import kr.mideno.android.classicplayer.object.Music;

public class UseDataBase {
	/**
	 * Shared by every instance; it is opened by the first constructor and set back to null only by
	 * close.
	 */
	protected static SQLiteDatabase db = null;
	/**
	 * Per-instance cursor reused by each query; close also releases it.
	 */
	private Cursor cursor = null;

	public UseDataBase(){
		try {
			// Opens only when no handle exists yet; if opening throws, db stays null and later
			// calls fail inside their own try blocks.
			if(db == null){
				// OPEN_READWRITE without CREATE_IF_NECESSARY, so the file must already exist.
				db = SQLiteDatabase.openDatabase("data/data/kr.mideno.android.classicplayer/databases/classicplayer.db", null, SQLiteDatabase.OPEN_READWRITE);				
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void insert(Music music) {
		try {
			db.beginTransaction();
			
			int musicId = music.getMusicId();
			
			// A positive id updates the existing MUSIC row. Otherwise a new row is added with
			// my_music set to 1, and its music_id is read back through the rowid that insert
			// returned.
			if(musicId > 0){
				ContentValues musicValues = new ContentValues();
				musicValues.put("title", music.getTitle());
				musicValues.put("artist", music.getArtist());
				musicValues.put("tempo", music.getTempo());
				musicValues.put("app_match_ver", music.getAppMatchVer());
				db.update("MUSIC", musicValues, "music_id = ?", new String[]{String.valueOf(music.getMusicId())} );
			}else{
				ContentValues musicValues = new ContentValues();
				musicValues.put("title", music.getTitle());
				musicValues.put("artist", music.getArtist());
				musicValues.put("tempo", music.getTempo());
				musicValues.put("my_music", 1);
				musicValues.put("app_match_ver", music.getAppMatchVer());
				long rowId = db.insert("MUSIC", null, musicValues);
				cursor = db.rawQuery(" SELECT music_id FROM MUSIC WHERE rowid = "+rowId ,null);
				if(cursor.moveToNext()){
					musicId = cursor.getInt(0);
				}
				cursor.close();
			}
			
			
			// Note rows are rebuilt from scratch: old ones for this id are deleted, then one row
			// per list entry is written with seq as its index.
			db.delete("MUSIC_COLUMNS", "music_id = ?", new String[]{String.valueOf(musicId)});
			
			List<Integer[][][]> columnList = music.getColumnList();
			 
			for(int i=0; i < columnList.size(); i++){
				 
				// each line stores "value,value/" pairs, "_" for null
				String[] line = {"","","","","",""};
				Integer[][][] columns = columnList.get(i);
				
				for(int j=0; j < columns.length; j++){ 
					for(int j2=0; j2 < columns[j].length; j2++){
						line[j2] += columns[j][j2][0] == null ? "_," : columns[j][j2][0]+","; 
						line[j2] += columns[j][j2][1] == null ? "_/" : columns[j][j2][1]+"/"; 
					}
				}
				
				ContentValues columnValues = new ContentValues();
				columnValues.put("music_id", musicId);
				columnValues.put("seq", i);
				columnValues.put("line1", line[0]);
				columnValues.put("line2", line[1]);
				columnValues.put("line3", line[2]);
				columnValues.put("line4", line[3]);
				columnValues.put("line5", line[4]);
				columnValues.put("line6", line[5]);
				db.insert("MUSIC_COLUMNS", null, columnValues);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	

	public void delete(Music music) {
		try {
			db.beginTransaction();
			
			if(music.getMusicId() > 0){
				db.delete("MUSIC", "music_id = ?", new String[]{String.valueOf(music.getMusicId())});
				db.delete("MUSIC_COLUMNS", "music_id = ?", new String[]{String.valueOf(music.getMusicId())});
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	
	
	/**
	 * Each array holds music_id, title, artist, tempo read as a String, net_music_seq as an int
	 * and my_music.
	 */
	public List<Object[]> selectMusicList() {
		List<Object[]> musicIdList = new ArrayList<Object[]>();
		try{
			cursor = db.rawQuery(" SELECT "
					+ "  music_id "
					+ ",title "
					+ ",artist "
					+ ",tempo "
					+ ",net_music_seq "
					+ ",my_music"
					+ " FROM MUSIC",null);
				
			while(cursor.moveToNext()){
				musicIdList.add(new Object[]{
						cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5)
				});
			}
			cursor.close(); 	
		}catch (Exception e) {
			e.printStackTrace();
		}
		return musicIdList;
	}
	


	/**
	 * Builds a Music from three queries and returns it even if one fails, leaving unset the fields
	 * not yet filled.
	 */
	public Music selectMusicDetail(int musicId) {
		Music music = new Music();
		music.setMusicId(musicId);
		
		try{ 
			String appMatchVer = null;
			try {
				cursor = db.rawQuery(" SELECT app_match_ver FROM MUSIC WHERE music_id = "+musicId,null);
				while(cursor.moveToNext()){
					appMatchVer = cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace(); 
			} finally{
				if(cursor != null) cursor.close();
			}

			music.setAppMatchVer(appMatchVer);
			cursor = db.rawQuery(" SELECT "
					+ "title "
					+ ",artist "
					+ ",tempo "
					+ ",net_music_seq "
					+ "FROM MUSIC WHERE music_id = "+musicId,null);
					
			while(cursor.moveToNext()){
				music.setTitle(cursor.getString(0));
				music.setArtist(cursor.getString(1));
				music.setTempo(cursor.getInt(2));
				music.setNetMusicSeq(cursor.getString(3));
			}
			cursor.close();
			
			cursor = db.rawQuery(" SELECT line1, line2, line3, line4, line5, line6 FROM MUSIC_COLUMNS WHERE music_id = "+musicId+" ORDER BY seq", null );
			
			List<Integer[][][]> columnList = new ArrayList<Integer[][][]>();
			
			while(cursor.moveToNext()){
				
				Integer[][][] columns = null; 
				
				// Each of the six line columns is split on "/" into grid columns, and line1's
				// piece count sizes the array. "3,_/4,5/" gives columns[0][i]={3,null} and
				// columns[1][i]={4,5}.
				for(int i=0; i < 6 ; i++){ 
					String[] colStr = cursor.getString(i).trim().split("/");	
					if(columns == null){
						columns = new Integer[colStr.length][6][2];
					}
					for(int j=0; j < colStr.length; j++){ 
						String[] rowStr = colStr[j].split(",");
						
						columns[j][i][0] = "_".equals(rowStr[0]) ? null : Integer.parseInt(rowStr[0]) ;
						columns[j][i][1] = "_".equals(rowStr[1]) ? null : Integer.parseInt(rowStr[1]) ;
						
					}
				}
				columnList.add(columns);
			}
			
			cursor.close();
			
			music.setColumnList(columnList);
		}catch(Exception e){
			e.printStackTrace();
		}
		return music;
	}
	
	
	
	
	/**
	 * Same as selectMusicDetail, but the six note lines stay as stored strings, in seq order, for
	 * sending to the server.
	 */
	public Music selectMusicDetailForNet(int musicId) {
		Music music = new Music();
		music.setMusicId(musicId);
		
		try{ 
			
			cursor = db.rawQuery(" SELECT "
					+ " net_music_seq "
					+ ",title "
					+ ",artist "
					+ ",tempo "
					+ " FROM MUSIC WHERE music_id = "+musicId,null);
					
			while(cursor.moveToNext()){
				music.setNetMusicSeq(cursor.getString(0));
				music.setTitle(cursor.getString(1));
				music.setArtist(cursor.getString(2));
				music.setTempo(cursor.getInt(3));
			}
			
			cursor.close();
			
			cursor = db.rawQuery(" SELECT line1, line2, line3, line4, line5, line6 FROM MUSIC_COLUMNS WHERE music_id = "+musicId+" ORDER BY seq", null );
			
			List<String[]> columnList = new ArrayList<String[]>();
			
			while(cursor.moveToNext()){
				
				columnList.add(new String[]{ 
						cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5) 
				});
				
			}
			
			cursor.close();
			
			music.setNetMusicData(columnList);
		}catch(Exception e){
			e.printStackTrace();
		}
		return music;
	}
	
	
	

	/**
	 * Returns false only when an exception is thrown before the update result is assigned.
	 */
	public boolean updateNetMusicSeq(String musicId, String netMusicSeq) {
		boolean succ = false ;
		try{
			db.beginTransaction();
			ContentValues musicValues = new ContentValues();
			musicValues.put("net_music_seq", netMusicSeq);
			succ = -1 != db.update("MUSIC", musicValues, "music_id = ?", new String[]{musicId} );
			db.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			db.endTransaction();
		}
		return succ;
	}
	
	
	/**
	 * Always inserts a new MUSIC row, whatever id the Music holds, with my_music from isMyMusic.
	 * It then writes the six stored line strings of each entry. On any failure it rolls back,
	 * shows the message in a notice dialog and returns false.
	 */
	public boolean insertForNet(Context context, Music music, boolean isMyMusic) {
		boolean succ = true ;
		try {
			db.beginTransaction();
			int musicId = music.getMusicId();
			
			ContentValues musicValues = new ContentValues();
			musicValues.put("net_music_seq", music.getNetMusicSeq());
			musicValues.put("title", music.getTitle());
			musicValues.put("artist", music.getArtist());
			musicValues.put("tempo", music.getTempo());
			musicValues.put("my_music", isMyMusic ? 1 : 0);
			musicValues.put("app_match_ver", music.getAppMatchVer());
			
			long rowId = db.insert("MUSIC", null, musicValues);
			
			// A failed insert becomes an exception carrying the localized download-failure text,
			// so it reaches the notice dialog below.
			if(rowId == -1){
				throw new Exception(context.getResources().getText(R.string.failDownload).toString());
			}
			
			cursor = db.rawQuery(" SELECT music_id FROM MUSIC WHERE rowid = "+rowId ,null);
			if(cursor.moveToNext()){
				musicId = cursor.getInt(0);
			}
			cursor.close();
			
			db.delete("MUSIC_COLUMNS", "music_id = ?", new String[]{String.valueOf(musicId)});
			
			List<String[]> columnList = music.getNetMusicData();
			 
			for(int i=0; i < columnList.size(); i++){ 
				ContentValues columnValues = new ContentValues();
				columnValues.put("music_id", musicId);
				columnValues.put("seq", i);
				// Each entry of getNetMusicData must hold at least six strings, one per line
				// column.
				columnValues.put("line1", columnList.get(i)[0] );
				columnValues.put("line2", columnList.get(i)[1] );
				columnValues.put("line3", columnList.get(i)[2] );
				columnValues.put("line4", columnList.get(i)[3] );
				columnValues.put("line5", columnList.get(i)[4] );
				columnValues.put("line6", columnList.get(i)[5] );
				db.insert("MUSIC_COLUMNS", null, columnValues);
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) { 
			succ = false ;
			e.printStackTrace(); 
			Utils.showNoticeDialog(context, "Download fail", e.getMessage(), null, null);
		} finally {
			db.endTransaction();
		}
		return succ;
	}
	
	
	
	/**
	 * Closes the shared handle too, so the next constructor in any part of the app reopens the
	 * file.
	 */
	public void close() {
		if(db != null){
			db.close();
			db = null;
		}
		if(cursor != null){
			cursor.close();
			cursor = null;
		}
	}
}
