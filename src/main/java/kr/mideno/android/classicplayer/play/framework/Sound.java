/*
 * A short sound effect played at a given volume.
 */
package kr.mideno.android.classicplayer.play.framework;

public interface Sound {
    public void play(float volume);

    public void dispose();
}
