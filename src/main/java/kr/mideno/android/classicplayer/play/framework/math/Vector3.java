/*
 * A mutable 3D point; both set forms return the same vector, so calls chain.
 */
package kr.mideno.android.classicplayer.play.framework.math;

public class Vector3 {
	public float x, y, z;

	public Vector3 set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
		return this;
	}

	public Vector3 set(Vector3 other) {
		return set(other.x, other.y, other.z);
	}
}
