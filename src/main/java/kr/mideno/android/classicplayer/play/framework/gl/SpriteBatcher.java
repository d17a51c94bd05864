/*
 * Builds textured quads into a float array and draws all of them through Vertices with one indexed
 * draw call. Calls must go beginBatch, then drawSprite up to maxSprites times, then endBatch. The
 * index pattern is built once in the constructor because every quad uses the same two triangles
 * over its own four vertices.
 */
package kr.mideno.android.classicplayer.play.framework.gl;

import kr.mideno.android.classicplayer.play.framework.impl.GLGraphics;

/**
 * Collects sprites of one texture between beginBatch and endBatch and draws them in one call.
 * A sprite is centred on (x, y).
 */
public class SpriteBatcher {
	final float[] verticesBuffer;
	int bufferIndex;
	final Vertices vertices;
	int numSprites;

	public SpriteBatcher(GLGraphics glGraphics, int maxSprites) {
		// Each sprite needs four vertices of x, y, u and v, which is 16 floats.
		verticesBuffer = new float[maxSprites * 4 * 4];
		vertices = new Vertices(glGraphics, maxSprites * 4, maxSprites * 6);
		short[] indices = new short[maxSprites * 6];
		// Quad k uses vertices 4k to 4k+3 as the triangles (0,1,2) and (2,3,0). Drawing reads the
		// shorts as unsigned, so up to 16384 sprites stay in range.
		for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
			indices[i] = (short) j;
			indices[i + 1] = (short) (j + 1);
			indices[i + 2] = (short) (j + 2);
			indices[i + 3] = (short) (j + 2);
			indices[i + 4] = (short) (j + 3);
			indices[i + 5] = (short) j;
		}
		vertices.setIndices(indices, 0, indices.length);
	}

	public void beginBatch(Texture texture) {
		texture.bind();
		numSprites = 0;
		bufferIndex = 0;
	}

	public void endBatch() {
		vertices.setVertices(verticesBuffer, 0, bufferIndex);
		vertices.draw(numSprites * 6);
	}

	/**
	 * More than maxSprites calls in one batch run past verticesBuffer and throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
		float x1 = x - width / 2;
		float y1 = y - height / 2;
		float x2 = x + width / 2;
		float y2 = y + height / 2;
		// The lower edge y1 takes v2 because texture rows run downward while world y runs up,
		// which keeps the image upright.
		put(x1, y1, region.u1, region.v2);
		put(x2, y1, region.u2, region.v2);
		put(x2, y2, region.u2, region.v1);
		put(x1, y2, region.u1, region.v1);
		numSprites++;
	}

	private void put(float x, float y, float u, float v) {
		verticesBuffer[bufferIndex++] = x;
		verticesBuffer[bufferIndex++] = y;
		verticesBuffer[bufferIndex++] = u;
		verticesBuffer[bufferIndex++] = v;
	}
}
