/*
 * Keeps a perspective camera whose position and target callers change in place, and loads the
 * matching projection and view matrices into GL.
 */
package kr.mideno.android.classicplayer.play.framework.gl;

import android.opengl.GLU;

import javax.microedition.khronos.opengles.GL10;

import kr.mideno.android.classicplayer.play.framework.math.Vector3;

/**
 * Perspective camera at position looking at lookAt, y up.
 */
public class LookAtCamera {
	final Vector3 position = new Vector3();
	final Vector3 lookAt = new Vector3();
	final float fieldOfView, aspectRatio, near, far;

	public LookAtCamera(float fieldOfView, float aspectRatio, float near, float far) {
		this.fieldOfView = fieldOfView;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
	}

	/**
	 * Returns the field itself, so edits to it take effect at the next setMatrices.
	 */
	public Vector3 getPosition() {
		return position;
	}

	public Vector3 getLookAt() {
		return lookAt;
	}

	/**
	 * Both matrices are reset first, so any earlier transform is replaced rather than combined;
	 * call this before drawing each frame.
	 */
	public void setMatrices(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, fieldOfView, aspectRatio, near, far);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		GLU.gluLookAt(gl, position.x, position.y, position.z, lookAt.x, lookAt.y, lookAt.z, 0, 1, 0);
	}
}
