/*
 * Base for screens that run in a GLGame; it casts the game once and keeps its GL holder. Any other
 * Game makes the cast throw ClassCastException.
 */
package kr.mideno.android.classicplayer.play.framework.impl;

import kr.mideno.android.classicplayer.play.framework.Game;
import kr.mideno.android.classicplayer.play.framework.Screen;

/**
 * A Screen of a GLGame.
 */
public abstract class GLScreen extends Screen {
	protected final GLGraphics glGraphics;
	protected final GLGame glGame;

	public GLScreen(Game game) {
		super(game);
		glGame = (GLGame) game;
		glGraphics = glGame.getGLGraphics();
	}
}
