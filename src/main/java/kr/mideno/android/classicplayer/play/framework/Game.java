/*
 * Gives a screen its input, file, graphics and audio services, and lets it switch the current
 * screen.
 */
package kr.mideno.android.classicplayer.play.framework;

public interface Game {

    public Input getInput();

    public FileIO getFileIO();

    public Graphics getGraphics();

    public Audio getAudio();

    public void setScreen(Screen screen);

    public Screen getCurrentScreen();

    public Screen getStartScreen();

}
