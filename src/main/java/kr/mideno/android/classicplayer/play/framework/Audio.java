/*
 * Creates music tracks and sound effects from file names.
 */
package kr.mideno.android.classicplayer.play.framework;

public interface Audio { 
	public Music newMusic(String filename);

	public Sound newSound(String filename);
}
