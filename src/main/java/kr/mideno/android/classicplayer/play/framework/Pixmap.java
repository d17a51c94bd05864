/*
 * A bitmap image with a size, a pixel format and explicit release.
 */
package kr.mideno.android.classicplayer.play.framework;

public interface Pixmap {
    public int getWidth();
    
    public int getHeight();
    
    public Graphics.PixmapFormat getFormat();
    
    public void dispose();
}
