/*
 * Hosts a full-screen GL surface and drives one Screen from the renderer callbacks. onCreate wires
 * the view, the GL holder and the touch handler. onSurfaceCreated stores the new GL, creates the
 * start screen only on the very first surface and resumes it. onDrawFrame then passes the elapsed
 * seconds to update and present. onSurfaceCreated, onDrawFrame and the state change in onPause
 * share the activity's lock, so the UI thread never pauses or disposes the screen in the middle of
 * a frame.
 */
package kr.mideno.android.classicplayer.play.framework.impl;

import android.app.Activity;
import android.app.ProgressDialog;
import android.opengl.GLSurfaceView;
import android.opengl.GLSurfaceView.Renderer;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import kr.mideno.android.classicplayer.play.framework.Audio;
import kr.mideno.android.classicplayer.play.framework.FileIO;
import kr.mideno.android.classicplayer.play.framework.Game;
import kr.mideno.android.classicplayer.play.framework.Graphics;
import kr.mideno.android.classicplayer.play.framework.Input;
import kr.mideno.android.classicplayer.play.framework.Screen;

/**
 * An Activity showing a full screen GLSurfaceView whose Renderer it is. The first surface creates
 * the start screen; every surface resumes it and each frame runs its update and present with the
 * seconds since the last frame. onPause pauses the screen, and disposes it when finishing, under
 * the same lock as the frames.
 */
public abstract class GLGame extends Activity implements Game, Renderer {
	enum GLGameState {
		Initialized, Running, Paused, Finished
	}

	GLSurfaceView glView;
	GLGraphics glGraphics;
	TouchHandler input;
	Screen screen;
	/**
	 * Decides whether frames run and whether a later surface reuses the current screen.
	 */
	GLGameState state = GLGameState.Initialized;
	long startTime;
	ProgressDialog prgDlg;
	OnBackPressedListner onBackListner;

	final FileIO fileIO = new FileIO() {
		public InputStream readAsset(String filename) throws IOException {
			return getAssets().open(filename);
		}

		public InputStream readFile(String filename) {
			return null;
		}

		public OutputStream writeFile(String filename) {
			return null;
		}
	};

	public interface OnBackPressedListner {
		public void onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		glView = new GLSurfaceView(this);
		glGraphics = new GLGraphics(glView);
		// The handler registers itself as the view's touch listener, so touches arrive with no
		// further wiring.
		input = new TouchHandler(glView);
		// Starts the GL thread that calls onSurfaceCreated and onDrawFrame on this activity.
		glView.setRenderer(this);
		setContentView(glView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the GL thread; a recreated surface then passes through onSurfaceCreated again,
		// which resumes the screen.
		glView.onResume();
	}

	public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// The GL is stored first so that the screen's resume can already reach it through
		// GLGraphics.
		glGraphics.gl = gl;
		// Only the first surface creates the start screen; a surface that comes after a pause
		// keeps the current screen and its state.
		if (state == GLGameState.Initialized) {
			screen = getStartScreen();
		}
		state = GLGameState.Running;
		screen.resume();
		// Resetting the clock keeps the first frame after a pause from counting the whole paused
		// time as its delta.
		startTime = System.nanoTime();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	public synchronized void onDrawFrame(GL10 gl) {
		// No frames run while the game is Initialized, Paused or Finished.
		if (state == GLGameState.Running) {
			// Frames 16,666,667 ns apart give a delta of about 0.0167 seconds.
			float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
			startTime = System.nanoTime();
			screen.update(deltaTime);
			screen.present(deltaTime);
		}
	}

	@Override
	public void onPause() {
		synchronized (this) {
			// isFinishing separates a final exit from a temporary pause. Checking it under the
			// lock lets a frame already in progress end first.
			state = isFinishing() ? GLGameState.Finished : GLGameState.Paused;
			// screen is still null when the activity pauses before its first surface was created.
			if (screen != null) {
				screen.pause();
				if (isFinishing()) {
					screen.dispose();
				}
			}
		}
		// Called after the lock is released because GLSurfaceView.onPause waits for the GL thread,
		// which may be blocked on the same lock in onDrawFrame.
		glView.onPause();
		super.onPause();
	}

	/**
	 * The listener, while set, gets the back key instead of the activity.
	 */
	public void setOnBackListner(OnBackPressedListner onBackListner) {
		this.onBackListner = onBackListner;
	}

	@Override
	public void onBackPressed() {
		if (onBackListner != null) {
			onBackListner.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Callable from any thread: shows a loading dialog on the UI thread.
	 */
	public void showPrgDlg() {
		// The dialog has to be created on the UI thread, so callers on the GL thread post it; it
		// is indeterminate and not cancelable.
		runOnUiThread(new Runnable() {
			public void run() {
				prgDlg = ProgressDialog.show(GLGame.this, "", "", true, false);
			}
		});
	}

	public void dismissPrgDlg() {
		runOnUiThread(new Runnable() {
			public void run() {
				// Must follow showPrgDlg. Posts run in order on the UI thread, so a dismiss posted
				// after a show finds prgDlg set.
				prgDlg.dismiss();
			}
		});
	}

	public GLGraphics getGLGraphics() {
		return glGraphics;
	}

	public Input getInput() {
		return input;
	}

	public FileIO getFileIO() {
		return fileIO;
	}

	public Graphics getGraphics() {
		return null;
	}

	public Audio getAudio() {
		return null;
	}

	public void setScreen(Screen screen) {
	}

	public Screen getCurrentScreen() {
		return screen;
	}
}
