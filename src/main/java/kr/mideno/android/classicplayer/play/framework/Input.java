package kr.mideno.android.classicplayer.play.framework;

import java.util.List;

/**
 * Touch input: the events that came in since the last call.
 */
public interface Input {
	public static class TouchEvent {
		/**
		 * 0 down, 1 up, 2 dragged.
		 */
		public int type;
		public int x, y;
		public int pointer;
	}

	public List<TouchEvent> getTouchEvents();
}
