package kr.mideno.android.classicplayer.play.framework;

/**
 * Names the pixel formats a Pixmap can have.
 */
public interface Graphics {
	public static enum PixmapFormat {
		ARGB8888, ARGB4444, RGB565
	}
}
