/*
 * Controls one loaded track: playing, stopping, pausing, looping, volume, state queries, and
 * releasing it through dispose.
 */
package kr.mideno.android.classicplayer.play.framework;

public interface Music {
	public void play();

	public void stop();

	public void pause();

	public void setLooping(boolean looping);

	public void setVolume(float volume);

	public boolean isPlaying();

	public boolean isStopped();

	public boolean isLooping();

	public void dispose();
}
