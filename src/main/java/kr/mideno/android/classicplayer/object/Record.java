/*
 * Public-field pair of a nickname and an integer score, with no behaviour.
 */
package kr.mideno.android.classicplayer.object;

public class Record {
	public String nickName;
	public int score;
}
