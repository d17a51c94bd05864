/*
 * Keeps interleaved vertices of x, y, u and v plus triangle indices in native-order direct buffers
 * that GL can read. It draws a given number of those indices as textured triangles. Callers fill
 * the buffers with setVertices and setIndices, then call draw on the GL thread.
 */
package kr.mideno.android.classicplayer.play.framework.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import kr.mideno.android.classicplayer.play.framework.impl.GLGraphics;

/**
 * Indexed textured 2D vertices (x, y, u, v) in direct buffers, drawn as triangles.
 */
public class Vertices {
	final GLGraphics glGraphics;
	final FloatBuffer vertices;
	final ShortBuffer indices;

	public Vertices(GLGraphics glGraphics, int maxVertices, int maxIndices) {
		this.glGraphics = glGraphics;
		// Each vertex takes 4 floats of 4 bytes, and each index takes 2 bytes.
		vertices = ByteBuffer.allocateDirect(maxVertices * 4 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		indices = ByteBuffer.allocateDirect(maxIndices * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
	}

	public void setVertices(float[] vertices, int offset, int length) {
		this.vertices.clear();
		this.vertices.put(vertices, offset, length);
		// flip sets the limit to what was just written, so only the current data is visible.
		this.vertices.flip();
	}

	public void setIndices(short[] indices, int offset, int length) {
		this.indices.clear();
		this.indices.put(indices, offset, length);
		this.indices.flip();
	}

	public void draw(int numIndices) {
		GL10 gl = glGraphics.getGL();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		vertices.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 16, vertices);
		// Both pointers use one buffer with a 16-byte stride; position 2 skips x and y so the
		// texture coordinates start at u.
		vertices.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 16, vertices);
		indices.position(0);
		// numIndices must not exceed what setIndices stored; SpriteBatcher passes 6 per sprite.
		gl.glDrawElements(GL10.GL_TRIANGLES, numIndices, GL10.GL_UNSIGNED_SHORT, indices);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
