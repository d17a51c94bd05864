/*
 * Adds velocity and acceleration vectors, allocated once per object, to a 3D game object placed by
 * position and radius.
 */
package kr.mideno.android.classicplayer.play.framework;

import kr.mideno.android.classicplayer.play.framework.math.Vector3;

public class DynamicGameObject3D extends GameObject3D {
	public final Vector3 velocity;
	public final Vector3 accel;

	public DynamicGameObject3D(float x, float y, float z,float radius) {
		super(x, y, z,radius);
		velocity = new Vector3();
		accel = new Vector3();
	}
}
