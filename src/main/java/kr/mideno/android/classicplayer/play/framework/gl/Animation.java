/*
 * Chooses which of a fixed sequence of regions to show after a given elapsed time, with each frame
 * lasting frameDuration seconds.
 */
package kr.mideno.android.classicplayer.play.framework.gl;

public class Animation {
	final TextureRegion[] keyFrames;
	final float frameDuration;

	public Animation(float frameDuration, TextureRegion... keyFrames) {
		this.frameDuration = frameDuration;
		this.keyFrames = keyFrames;
	}

	/**
	 * Mode 0 loops; any other mode stays on the last frame.
	 */
	public TextureRegion getKeyFrame(float stateTime, int mode) {
		// With a duration of 0.1 and a time of 0.35, frame is 3. With three frames, mode 0 wraps
		// to index 0 and any other mode clamps to index 2.
		int frame = (int) (stateTime / frameDuration);
		return keyFrames[mode == 0 ? frame % keyFrames.length : Math.min(frame, keyFrames.length - 1)];
	}
}
