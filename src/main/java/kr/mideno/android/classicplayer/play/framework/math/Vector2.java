/*
 * A mutable 2D point whose set returns the same vector so calls can chain.
 */
package kr.mideno.android.classicplayer.play.framework.math;

public class Vector2 {
	public float x, y;

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}
}
