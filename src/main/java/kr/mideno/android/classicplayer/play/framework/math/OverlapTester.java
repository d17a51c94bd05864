/*
 * Tests whether a point lies inside an axis-aligned rectangle given by its corner and size.
 */
package kr.mideno.android.classicplayer.play.framework.math;

public class OverlapTester {
	/**
	 * Edges count as inside.
	 */
	public static boolean pointInRectangle(Rectangle r, Vector2 p) {
		return r.x <= p.x && p.x <= r.x + r.width && r.y <= p.y && p.y <= r.y + r.height;
	}
}
