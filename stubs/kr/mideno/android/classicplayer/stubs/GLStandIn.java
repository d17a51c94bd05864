// Stand-in for the device's GL thread (tests and runs only; the app does not use it): Robolectric
// gives a GLSurfaceView no surface and no GL, so this calls a GLGame's Renderer methods with a
// no-op GL10, on the caller's thread.
package kr.mideno.android.classicplayer.stubs;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import kr.mideno.android.classicplayer.play.framework.impl.GLGame;

public class GLStandIn {
	/** Every call does nothing and returns 0, false or null. */
	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					Class<?> type = method.getReturnType();
					return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
				}
			});

	/**
	 * The surface appears (first show, or again after a resume): onSurfaceCreated, then
	 * onSurfaceChanged with the view's size.
	 */
	public static void surface(GLGame game) {
		game.onSurfaceCreated(GL, null);
		game.onSurfaceChanged(GL, view(game).getWidth(), view(game).getHeight());
	}

	/** n frames, each after 16 ms, as a 60 Hz display. */
	public static void frames(GLGame game, int n) throws InterruptedException {
		for (int i = 0; i < n; i++) {
			Thread.sleep(16);
			game.onDrawFrame(GL);
		}
	}

	/** A one-pointer (id 0) touch at view pixel (x, y); action is a MotionEvent action. */
	public static void touch(GLGame game, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view(game).dispatchTouchEvent(event);
		event.recycle();
	}

	/** The GL view, for multi-touch events built by the caller. */
	public static View view(GLGame game) {
		return ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}
}
