package kr.mideno.android.classicplayer.play.framework;

import kr.mideno.android.classicplayer.play.framework.math.Sphere;
import kr.mideno.android.classicplayer.play.framework.math.Vector3;

/**
 * A 3D game object: a position and a bounding sphere around it.
 */
public class GameObject3D {
	public final Vector3 position;
	public final Sphere bounds;

	public GameObject3D(float x, float y, float z, float radius) {
		position = new Vector3().set(x, y, z);
		bounds = new Sphere(x, y, z, radius);
	}
}
