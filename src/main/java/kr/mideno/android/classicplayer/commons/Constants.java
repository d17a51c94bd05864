/*
 * Holds shared string keys, the database location, a fixed integer array and one mutable static
 * field.
 */
package kr.mideno.android.classicplayer.commons;

public class Constants {
	
	/**
	 * Feeds into DATABASE_PACKAGE, so changing it also changes the database directory path.
	 */
	public static final String PAKAGE = "kr.mideno.android.classicplayer";
	
	/**
	 * Relative path with no leading slash: "data/data/kr.mideno.android.classicplayer/databases/".
	 */
	public static final String DATABASE_PACKAGE = "data/data/" + PAKAGE + "/databases/";
	public static final String DATABASE_NAME = "classicplayer.db";
	
	/**
	 * Each PRE_ key's value is the same text as its constant name.
	 */
	public static final String PRE_AGREE_USE_PHONENUMBER = "PRE_AGREE_USE_PHONENUMBER";
	public static final String PRE_INSTRUMENT_TYPE = "PRE_INSTRUMENT_TYPE";
	
	public static final String PRE_RANK_RECORDS = "PRE_RANK_RECORDS";
	
	public static final String PRE_APP_VERSION = "PRE_APP_VERSION";
	
	public static final String PRE_NOTICE_KOR = "PRE_NOTICE_KOR";
	public static final String PRE_NOTICE_ENG = "PRE_NOTICE_ENG";
	
	public static final String PRE_NOTICE_DISMISS_DATE = "PRE_NOTICE_DISMISS_DATE";
	public static final String PRE_NOTICE_DATE = "PRE_NOTICE_DATE";
	
	// 광고 설정
	public static final String PRE_ADMOB_ENABLE = "PRE_ADMOB_ENABLE";
	public static final String PRE_ADMOB_ID = "PRE_ADMOB_ID";
	
	public static final String PRE_ADAM_ENABLE = "PRE_ADAM_ENABLE";
	public static final String PRE_ADAM_ID = "PRE_ADAM_ID";
	
	public static final String PRE_CAULY_ENABLE = "PRE_CAULY_ENABLE";
	public static final String PRE_CAULY_ID = "PRE_CAULY_ID";
	
	public static final String PRE_PREV_ADINFO_REQ_TIME = "PRE_PREV_ADINFO_REQ_TIME";
	
	/**
	 * 분석 Line
	 */
	public static final int[] lineToMatch = {3, 5, 7, 11, 13, 17};
	
	/**
	 * This field has no initializer, so it is null until assigned. Every class in the process
	 * reads and writes the same single value.
	 */
	public static String cookie;
}
