/*
 * A sphere given by a centre and radius; the centre object is fixed, but its coordinates stay
 * mutable.
 */
package kr.mideno.android.classicplayer.play.framework.math;

public class Sphere {
	public final Vector3 center;
	public final float radius;

	public Sphere(float x, float y, float z, float radius) {
		center = new Vector3().set(x, y, z);
		this.radius = radius;
	}
}
