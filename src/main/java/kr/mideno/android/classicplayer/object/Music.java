/*
 * Mutable holder for one song's data: an integer id, title, artist, integer tempo, a list of
 * three-level Integer arrays, a list of String arrays and two further strings. Every field has a
 * plain getter and setter with no checks, so a fresh object holds nulls and zeros until set.
 */
package kr.mideno.android.classicplayer.object;

import java.util.List;

public class Music {
	private int musicId;
	private String title;
	private String artist;
	private int tempo;
	/**
	 * Setters store list references as given, so a caller that later edits its list changes this
	 * object too.
	 */
	private List<Integer[][][]> columnList;
	private List<String[]> netMusicData;
	private String netMusicSeq;
	private String appMatchVer;
	
	public List<Integer[][][]> getColumnList() {
		return columnList;
	}
	public void setColumnList(List<Integer[][][]> columnList) {
		this.columnList = columnList;
	}
	public int getTempo() {
		return tempo;
	}
	public void setTempo(int tempo) {
		this.tempo = tempo;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getTitle() {
		return title;
	}
	public void setMusicId(int musicId) {
		this.musicId = musicId;
	}
	public int getMusicId() {
		return musicId;
	}
	public String getArtist() {
		return artist;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public List<String[]> getNetMusicData() {
		return netMusicData;
	}
	public void setNetMusicData(List<String[]> netMusicData) {
		this.netMusicData = netMusicData;
	}
	public String getNetMusicSeq() {
		return netMusicSeq;
	}
	public void setNetMusicSeq(String netMusicSeq) {
		this.netMusicSeq = netMusicSeq;
	}
	public String getAppMatchVer() {
		return appMatchVer;
	}
	public void setAppMatchVer(String appMatchVer) {
		this.appMatchVer = appMatchVer;
	}
}
