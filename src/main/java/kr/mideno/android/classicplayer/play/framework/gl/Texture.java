/*
 * Reads an image asset, creates a GL texture name and uploads the bitmap. When mipmapped, it also
 * uploads a full chain made by halving the bitmap with filtered scaling. width and height keep the
 * level-0 size, which TextureRegion divides by. The constructor loads at once, so it needs the GL
 * thread with a current context, and reload repeats the whole load after that context is lost.
 */
package kr.mideno.android.classicplayer.play.framework.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import kr.mideno.android.classicplayer.play.framework.FileIO;
import kr.mideno.android.classicplayer.play.framework.impl.GLGame;
import kr.mideno.android.classicplayer.play.framework.impl.GLGraphics;

/**
 * An asset image uploaded to GL; a mipmapped one gets every level down to 1x1. reload() uploads
 * it again after the GL context was lost.
 */
public class Texture {
	final GLGraphics glGraphics;
	final FileIO fileIO;
	final String fileName;
	final boolean mipmapped;
	int textureId;
	public int width, height;

	public Texture(GLGame glGame, String fileName, boolean mipmapped) {
		glGraphics = glGame.getGLGraphics();
		fileIO = glGame.getFileIO();
		this.fileName = fileName;
		this.mipmapped = mipmapped;
		load();
	}

	private void load() {
		GL10 gl = glGraphics.getGL();
		int[] ids = new int[1];
		// Every load generates a new name, so after reload textureId points at the new upload and
		// bind uses it.
		gl.glGenTextures(1, ids, 0);
		textureId = ids[0];
		Bitmap bitmap;
		try {
			InputStream in = fileIO.readAsset(fileName);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			// An unreadable asset becomes an unchecked exception that carries the file name.
			throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
		}
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				mipmapped ? GL10.GL_LINEAR_MIPMAP_NEAREST : GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// A 64x32 bitmap uploads 64x32, 32x16, 16x8, 8x4, 4x2, 2x1 and 1x1. Math.max keeps the 2x1
		// step from producing a zero height, and halving 1x1 gives 0x0, which stops the loop.
		for (int level = 0; ; level++) {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, level, bitmap, 0);
			int w = bitmap.getWidth() / 2, h = bitmap.getHeight() / 2;
			if (!mipmapped || w == 0 && h == 0) {
				break;
			}
			Bitmap next = Bitmap.createScaledBitmap(bitmap, Math.max(w, 1), Math.max(h, 1), true);
			// Each level's bitmap is recycled once the smaller one exists, so only one bitmap is
			// held at a time.
			bitmap.recycle();
			bitmap = next;
		}
		bitmap.recycle();
		// Unbinding keeps later texture calls from altering this texture by accident.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	public void reload() {
		load();
	}

	public void bind() {
		glGraphics.getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}
}
