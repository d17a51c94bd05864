/*
 * Static pixel tables, and MATRIX_LINE_WIDTH is filled in when the class loads.
 */
package kr.mideno.android.classicplayer.commons;

public class Matrix {
	
	public static final int MATRIX_0FLAT_WIDTH = 117;
	
	public static final int[] MATRIX_PLAY_BG = new int[2];
	public static final int[] MATRIX_LINE_WIDTH = new int[21]; // 116 * 20
	public static final int[] MATRIX_LINE_HEIGHT = {
			-1, 79, 166, 245, 328, 407, 481};
	
	static {
		for (int i = 0; i < MATRIX_LINE_WIDTH.length; i++) {			
			// Entries 0 through 20 become multiples of 116, so index 3 holds 348 and index 20
			// holds 2320.
			MATRIX_LINE_WIDTH[i] = 116 * i;
		}
	}
}
