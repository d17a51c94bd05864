/*
 * Mutable holder for one shown touch point: a Bitmap, x and y indexes, x and y adjustments, a
 * scale, a completion flag and a long delay value, each behind a plain getter and setter.
 */
package kr.mideno.android.classicplayer.object;

import android.graphics.Bitmap;

public class ShowPointer {
	private int xIdx;
	private int yIdx;
	/**
	 * Starts at 1.0 rather than Java's zero default; every other numeric field here starts at 0,
	 * and completed starts false.
	 */
	private float scale = 1.0f;
	private boolean completed;
	private int adjustX;
	private int adjustY;
	private long delayTempo;
	
	/**
	 * Only the reference is kept; nothing here copies or recycles the Bitmap.
	 */
	private Bitmap touchPointImg;
	
	public Bitmap getTouchPointImg() {
		return touchPointImg;
	}
	public void setTouchPointImg(Bitmap touchPointImg) {
		this.touchPointImg = touchPointImg;
	}
	public int getXIdx() {
		return xIdx;
	}
	public void setXIdx(int xIdx) {
		this.xIdx = xIdx;
	}
	public int getYIdx() {
		return yIdx;
	}
	public void setYIdx(int yIdx) {
		this.yIdx = yIdx;
	}
	public void setCompleted(boolean isCompleted) {
		this.completed = isCompleted;
	}
	public boolean isCompleted() {
		return completed;
	}
	public void setAdjustX(int adjustX) {
		this.adjustX = adjustX;
	}
	public int getAdjustX() {
		return adjustX;
	}
	public void setAdjustY(int adjustY) {
		this.adjustY = adjustY;
	}
	public int getAdjustY() {
		return adjustY;
	}
	public void setDelayTempo(long delayTempo) {
		this.delayTempo = delayTempo;
	}
	public long getDelayTempo() {
		return delayTempo;
	}
	public float getScale() {
		return scale;
	}
	public void setScale(float scale) {
		this.scale = scale;
	}
}
