/*
 * Loads bitmaps from the app's assets in one constructor call and exposes them as public fields
 * that other code reads directly. Each PNG is opened through the Context's AssetManager and
 * decoded with BitmapFactory, in a fixed order. Indexed sets keep array slots matched to file
 * numbering, and background sizes are cached once their bitmaps are decoded.
 */
package kr.mideno.android.classicplayer.instances;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class Images {

	public Bitmap playBg;
	public Bitmap flat0Bg;
	public Bitmap leftArrow;
	public Bitmap rightArrow;
	public Bitmap combo;
	/**
	 * Single slot, filled from touch_point3.png.
	 */
	public Bitmap[] touchPoint = new Bitmap[1];
	/**
	 * Slot d holds num<d>.png, so a digit maps straight to its index.
	 */
	public Bitmap[] numbers = new Bitmap[10];
	/**
	 * Slot i holds play_touch_point file i+1: slot 0 is 01 and slot 28 is 29, while file 30 goes
	 * to playTouchPoint instead.
	 */
	public Bitmap[] playTouchSide = new Bitmap[29];
	/**
	 * Indices 0 to 4 run perfect, good, normal, bad, fail.
	 */
	public Bitmap[] rsState = new Bitmap[5];
	/**
	 * Pixel sizes of playBg and flat0Bg, copied by the constructor once both are decoded.
	 */
	public int bgWidth, bgHeight;
	public int f0bgWidth, f0bgHeight;
	public Bitmap playTouchPoint, nextTouchPoint;
	
	/**
	 * An asset that cannot be opened throws IOException out of the constructor, so no partly
	 * loaded instance is returned; an asset that opens but does not decode leaves its field null,
	 * since BitmapFactory.decodeStream returns null then.
	 */
	public Images(Resources r, Context context) throws IOException {
		
		// Each asset is opened by its file name relative to the assets folder, and a renamed or
		// absent file throws IOException.
		playBg = BitmapFactory.decodeStream(
				context.getAssets().open("bg_flat_board.png"));
		
		flat0Bg = BitmapFactory.decodeStream(
				context.getAssets().open("bg_0flat.png"));
		
		leftArrow = BitmapFactory.decodeStream(
				context.getAssets().open("left_arrow.png"));
		
		rightArrow = BitmapFactory.decodeStream(
				context.getAssets().open("right_arrow.png"));
		
		combo = BitmapFactory.decodeStream(
				context.getAssets().open("combo.png"));
		
		// The order here sets the meaning of each rsState index.
		rsState[0] = BitmapFactory.decodeStream(
				context.getAssets().open("state_perfect.png"));
		rsState[1] = BitmapFactory.decodeStream(
				context.getAssets().open("state_good.png"));
		rsState[2] = BitmapFactory.decodeStream(
				context.getAssets().open("state_normal.png"));
		rsState[3] = BitmapFactory.decodeStream(
				context.getAssets().open("state_bad.png"));
		rsState[4] = BitmapFactory.decodeStream(
				context.getAssets().open("state_fail.png"));

		
		numbers[0] = BitmapFactory.decodeStream(
				context.getAssets().open("num0.png"));
		numbers[1] = BitmapFactory.decodeStream(
				context.getAssets().open("num1.png"));
		numbers[2] = BitmapFactory.decodeStream(
				context.getAssets().open("num2.png"));
		numbers[3] = BitmapFactory.decodeStream(
				context.getAssets().open("num3.png"));
		numbers[4] = BitmapFactory.decodeStream(
				context.getAssets().open("num4.png"));
		numbers[5] = BitmapFactory.decodeStream(
				context.getAssets().open("num5.png"));
		numbers[6] = BitmapFactory.decodeStream(
				context.getAssets().open("num6.png"));
		numbers[7] = BitmapFactory.decodeStream(
				context.getAssets().open("num7.png"));
		numbers[8] = BitmapFactory.decodeStream(
				context.getAssets().open("num8.png"));
		numbers[9] = BitmapFactory.decodeStream(
				context.getAssets().open("num9.png"));
		
		// Runs after playBg is decoded; a null playBg makes this throw NullPointerException.
		bgWidth = playBg.getWidth();
		bgHeight = playBg.getHeight();
		
		f0bgWidth = flat0Bg.getWidth();
		f0bgHeight = flat0Bg.getHeight();
		
		touchPoint[0] = BitmapFactory.decodeStream(
				context.getAssets().open("touch_point3.png"));

		// The explicit slot-to-file pairs must stay in step with the array length of 29, so adding
		// a frame needs both a new line and a larger array.
		playTouchSide[0] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point01.png"));
		playTouchSide[1] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point02.png"));
		playTouchSide[2] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point03.png"));
		playTouchSide[3] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point04.png"));
		playTouchSide[4] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point05.png"));
		playTouchSide[5] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point06.png"));
		playTouchSide[6] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point07.png"));
		playTouchSide[7] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point08.png"));
		playTouchSide[8] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point09.png"));
		playTouchSide[9] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point10.png"));
		playTouchSide[10] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point11.png"));
		playTouchSide[11] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point12.png"));
		playTouchSide[12] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point13.png"));
		playTouchSide[13] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point14.png"));
		playTouchSide[14] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point15.png"));
		playTouchSide[15] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point16.png"));
		playTouchSide[16] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point17.png"));
		playTouchSide[17] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point18.png"));
		playTouchSide[18] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point19.png"));
		playTouchSide[19] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point20.png"));
		playTouchSide[20] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point21.png"));
		playTouchSide[21] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point22.png"));
		playTouchSide[22] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point23.png"));
		playTouchSide[23] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point24.png"));
		playTouchSide[24] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point25.png"));
		playTouchSide[25] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point26.png"));
		playTouchSide[26] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point27.png"));
		playTouchSide[27] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point28.png"));
		playTouchSide[28] = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point29.png"));
		
		// Frame 30 is kept outside playTouchSide, which holds only 01 to 29.
		playTouchPoint = BitmapFactory.decodeStream(
				context.getAssets().open("play_touch_point30.png"));
		
		// Last load; once it returns, every field and array slot of this class is set unless a
		// decode returned null.
		nextTouchPoint = BitmapFactory.decodeStream(
				context.getAssets().open("next_point.png"));
		
	}
	
}
