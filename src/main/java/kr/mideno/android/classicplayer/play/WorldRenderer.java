/*
 * Draws one frame of the play field with OpenGL ES 1.x: first a perspective pass for the six lane
 * buttons and the invaders, then a flat pass through a caller-supplied Camera2D for the life gauge
 * and the combo text. render is called once per frame with the frame time and runs the private
 * helpers in a fixed order. Depth testing is on only for the 3D part. One SpriteBatcher is shared
 * by every helper, and each helper opens and closes its own batch per sprite. Fields carry
 * animation state between frames: the invader texture toggle timer and the vertical offsets for
 * stacked invaders and explosions.
 */
package kr.mideno.android.classicplayer.play;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import kr.mideno.android.classicplayer.Main;
import kr.mideno.android.classicplayer.play.framework.gl.Camera2D;
import kr.mideno.android.classicplayer.play.framework.gl.LookAtCamera;
import kr.mideno.android.classicplayer.play.framework.gl.SpriteBatcher;
import kr.mideno.android.classicplayer.play.framework.gl.TextureRegion;
import kr.mideno.android.classicplayer.play.framework.impl.GLGraphics;

public class WorldRenderer {

	GLGraphics glGraphics;
	SpriteBatcher batcher;
	LookAtCamera camera;

	/**
	 * Sums frame time so the invader texture can flip about every 0.2 seconds.
	 */
	float invaderTextureChangeTime = 0;
	boolean isInvaderHilight = false;
	/**
	 * Both are reset at the start of their pass and raised by 0.01 per drawn sprite, so each
	 * successive sprite sits slightly higher than the last.
	 */
	float explosionY, accInvaderY;

	public WorldRenderer(GLGraphics glGraphics) {
		this.glGraphics = glGraphics;
		// The float cast avoids integer division: an 800x480 surface gives an aspect of 1.67, not
		// 1.
		camera = new LookAtCamera(67,
				(float) glGraphics.getWidth() / glGraphics.getHeight(), 0.1f,
				100);

		// The eye sits 1.8 above the field and looks toward z = -1.2, so the view tilts down onto
		// the lanes.
		camera.getPosition().set(0, 1.8f, 1);
		camera.getLookAt().set(0, 0, -1.2f);
		batcher = new SpriteBatcher(glGraphics, 10);
	}

	/**
	 * Camera matrices must be set before the 3D helpers draw. Depth testing is switched off before
	 * the GUI helpers so the gauge and combo always draw over the scene.
	 */
	public void render(Camera2D guiCam, World world, float deltaTime) {
		GL10 gl = glGraphics.getGL();
		camera.setMatrices(gl);

		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_COLOR_MATERIAL);

		renderButtons(gl, world.remainingTapShowTime,deltaTime);
		renderInvaders(gl, world.invaders,deltaTime);

		gl.glDisable(GL10.GL_DEPTH_TEST);

		renderGage(guiCam, gl,world.remainingLife,world.maxLife);
		renderCombo(guiCam, gl,world.remainingComboShowTime,world.combo,world.comboState,deltaTime);

		gl.glDisable(GL10.GL_COLOR_MATERIAL);
	}

	private void renderGage(Camera2D guiCam, GL10 gl,float remainingLife,float maxLife) {
		// Maps the life ratio onto 730 units, so 50 of 100 gives 365. Zero or negative life draws
		// nothing.
		float gageWidth = remainingLife/maxLife *730;
		if (0 < gageWidth) {
			Assets.items.bind();
			guiCam.setViewportAndMatrices();
			batcher.beginBatch(Assets.items);
			// The centre is 470 - (800 - w) / 2 = 70 + w / 2, which keeps the left edge at x = 70
			// while the bar shrinks. With w = 365 the centre is 252.5.
			batcher.drawSprite(470-(800-gageWidth)/2, 470, gageWidth, 15, Assets.gageRegion);
			batcher.endBatch();
		}
	}
	
	private void renderCombo(Camera2D guiCam, GL10 gl,float remainingComboShowTime,int combo,int comboState,float deltaTime) {
		if(0.0 < remainingComboShowTime) {
			Assets.items.bind();
			guiCam.setViewportAndMatrices();
			batcher.beginBatch(Assets.items);
			// With 0.5 seconds left the text sits 15 units below its base height, and it moves up
			// to the base height as the time runs out.
			float rise = remainingComboShowTime * 30;
			Assets.numberFont.drawText(batcher, String.valueOf(combo), 400, 420-rise, 50, 60, true);
			// State 0 uses a wider 240-unit sprite; every other state uses 180.
			if(comboState == 0) {
				batcher.drawSprite(400, 365-rise, 240, 50, Assets.comboStateRegion[0]);
			} else {
				batcher.drawSprite(400, 365-rise, 180, 50, Assets.comboStateRegion[comboState]);
			}
			batcher.endBatch();
		}
	}

	private void renderInvaders(GL10 gl, List<Invader> invaders,float deltaTime) {
		// The texture toggles each time the summed frame time passes 0.2.
		invaderTextureChangeTime += deltaTime;
		if (0.2f < invaderTextureChangeTime) {
			isInvaderHilight = !isInvaderHilight;
			invaderTextureChangeTime = 0;
		}

		if (isInvaderHilight) {
			Assets.invader.bind();
		} else {
			Assets.invader_h.bind();
		}
		int len = invaders.size();
		accInvaderY = -1;
		// Walks the list from back to front. Null slots are skipped and do not advance
		// accInvaderY.
		for (int i = len - 1; 0 <= i; i--) {
			Invader invader = invaders.get(i);
			if (null != invader) {
				// Dead invaders are drawn as a 0.6-square star chosen by scoreLevel instead of the
				// invader sprite.
				if(Invader.INVADER_DEAD == invader.state) {
					Assets.star[invader.scoreLevel].bind();
					gl.glPushMatrix();
					gl.glTranslatef(invader.position.x, accInvaderY,
							invader.position.z);
					// The tilt depends on depth: z = 0 gives -90 (lying flat), |z| = 12.5 gives
					// -45, and |z| = 25 gives 0 (upright).
					gl.glRotatef(
							-(90 - 90 * (Math.abs(invader.position.z) / 25)),
							1, 0, 0);
					batcher.beginBatch(Assets.star[invader.scoreLevel]);
					batcher.drawSprite(0, 0, 0.6f, 0.6f,
							Assets.starRegion[invader.scoreLevel]);
					batcher.endBatch();
					gl.glPopMatrix();
				} else {
					gl.glPushMatrix();
					gl.glTranslatef(invader.position.x, accInvaderY,
							invader.position.z);
					gl.glRotatef(
							-(90 - 90 * (Math.abs(invader.position.z) / 25)),
							1, 0, 0);
					batcher.beginBatch(isInvaderHilight?Assets.invader:Assets.invader_h);
					batcher.drawSprite(0, 0, 1, 0.3f, isInvaderHilight?Assets.invaderRegion:Assets.invader_hRegion);
					batcher.endBatch();
					gl.glPopMatrix();
				}
				
				
				accInvaderY += 0.01f;
			}
		}

		// Explosions are drawn only after all invaders and only when the flash setting is on. They
		// go front to back, starting at height 1.2.
		if(Main.enableFlashEffect) {
			explosionY =  1.2f;
			for(int i=0;i<len;i++) {
				Invader invader = invaders.get(i);
				if (null != invader) {
					if(Invader.INVADER_DEAD == invader.state) {
						renderExplosion(gl,invader,invader.stateTime);
					}
				}
			}
		}
	}

	/**
	 * Draws in two passes so each texture is bound once: released buttons first, then pressed
	 * ones. The array needs at least six entries. Lane x runs from -4.3 for lane 0 to 4.3 for lane
	 * 5.
	 */
	private void renderButtons(GL10 gl, float[] remainingTapShowTime,float deltaTime) {
		Assets.buttonN.bind();
		for (int i = 0; i < 6; i++) {

			if (0 < remainingTapShowTime[i]) {
				continue;
			}

			gl.glPushMatrix();
			gl.glTranslatef(i * 1.72f + -4.3f, -3.0f, -1.1f);
			gl.glRotatef(-90, 1, 0, 0);
			batcher.beginBatch(Assets.buttonN);
			batcher.drawSprite(0, 0, 1.7f, 0.6f, Assets.buttonNRegion);
			batcher.endBatch();
			gl.glPopMatrix();
		}
		
		Assets.buttonP.bind();
		for (int i = 0; i < 6; i++) {

			// This test is the exact complement of the first loop's, so each lane is drawn in
			// exactly one pass.
			if (!(0 < remainingTapShowTime[i])) {
				continue;
			}

			gl.glPushMatrix();
			gl.glTranslatef(i * 1.72f + -4.3f, -3.0f, -1.1f);
			gl.glRotatef(-90, 1, 0, 0);
			batcher.beginBatch(Assets.buttonP);
			batcher.drawSprite(0, 0, 1.7f, 0.6f, Assets.buttonPRegion);
			batcher.endBatch();
			gl.glPopMatrix();
		}
	}
	
	/**
	 * Picks the animation frame from the invader's state time and draws it with additive blending,
	 * so overlapping flashes brighten. Afterwards it restores the usual alpha blending, which
	 * later draws depend on.
	 */
	private void renderExplosion(GL10 gl,Invader invader, float stateTime) {
		TextureRegion keyFrame = Assets.explosion2Anim.getKeyFrame(stateTime, 1);
        keyFrame.texture.bind();
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
        gl.glPushMatrix(); 
        // The invader's x is scaled by 0.4 and shifted by 0.05 to place the flash near the button
        // row.
        gl.glTranslatef(invader.position.x*0.4f+0.05f,explosionY,-0.1f);
        gl.glRotatef(-50,1,0,0);
        batcher.beginBatch(keyFrame.texture);
        batcher.drawSprite(0,0,2,2, keyFrame);
        batcher.endBatch();	        
        gl.glPopMatrix();
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        explosionY += 0.01f;
	}
}
