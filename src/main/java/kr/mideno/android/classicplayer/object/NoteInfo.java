/*
 * Public-field holder for a tempo value, a type code and a pitch array.
 */
package kr.mideno.android.classicplayer.object;

public class NoteInfo {
	public int oneTempo;
	public int type;
	public int[] pitch;
}
