/*
 * Runs one play session as a four-state machine (running, paused, over, clear) driven by the
 * framework's update and present calls. While running, update turns touches into lane taps on the
 * World. While paused it handles resume and quit touches. After game over it plays a sound and
 * waits before a touch can call finish. On clear it sends the score once to the Play game's
 * ranking handler. present draws the background, then the World through WorldRenderer, then a
 * pause or game-over overlay. The back button and pause switch into or out of the paused state,
 * and pausing also pauses the World's invaderCreator.
 */
package kr.mideno.android.classicplayer.play;

import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import kr.mideno.android.classicplayer.play.framework.Game;
import kr.mideno.android.classicplayer.play.framework.Input.TouchEvent;
import kr.mideno.android.classicplayer.play.framework.gl.Camera2D;
import kr.mideno.android.classicplayer.play.framework.gl.SpriteBatcher;
import kr.mideno.android.classicplayer.play.framework.impl.GLGame;
import kr.mideno.android.classicplayer.play.framework.impl.GLScreen;
import kr.mideno.android.classicplayer.play.framework.math.OverlapTester;
import kr.mideno.android.classicplayer.play.framework.math.Rectangle;
import kr.mideno.android.classicplayer.play.framework.math.Vector2;

public class GameScreen extends GLScreen {
    static final int GAME_RUNNING = 0;
    static final int GAME_PAUSED = 1;
    static final int GAME_OVER = 2;
    static final int GAME_CLEAR = 3;
    
    static final float FRUSTUM_WIDTH = 800;
    static final float FRUSTUM_HEIGHT = 480;
    
    int state;
    Camera2D guiCam;
    Vector2 touchPoint;
    SpriteBatcher batcher;
    World world;
    WorldRenderer renderer;
    Rectangle resumeBounds;
    Rectangle quitBounds;
    int lastScore;
    boolean playedGameOverSound;
    /**
     * Counted down by each frame's deltaTime in updateGameOver; touches close the game only once
     * it reaches 0 or below.
     */
    float gameOverShowTime = 1.0f;
    /**
     * Guards showScoreDialog so the ranking message goes out once, although update keeps calling
     * it while the state is GAME_CLEAR.
     */
    boolean showingScoreDialog = false;
    
    /**
     * Per pointer id, the last lane bucket touched and whether its tap has been sent; entries are
     * added or replaced but never removed here.
     */
    Map<Integer, NowDragEvent> nowDragTouchMap = new HashMap<Integer, NowDragEvent>();
    public class NowDragEvent {
    	Integer idx;
    	boolean applied;
    	TouchEvent event;
    }

    public GameScreen(Game game, int tempo) {
        super(game);
        state = GAME_RUNNING;
        guiCam = new Camera2D(glGraphics, FRUSTUM_WIDTH, FRUSTUM_HEIGHT);
        touchPoint = new Vector2();
        batcher = new SpriteBatcher(glGraphics, 100);
        world = new World(tempo);
        renderer = new WorldRenderer(glGraphics);
        resumeBounds = new Rectangle(280, 240, 240, 80);
        quitBounds = new Rectangle(280, 160, 240, 80);
        lastScore = 0;
        
        // Back toggles between running and paused only; in GAME_OVER or GAME_CLEAR it does
        // nothing.
        glGame.setOnBackListner(new GLGame.OnBackPressedListner() {
			
			@Override
			public void onBackPressed() {
				if(state == GAME_PAUSED) {
					state = GAME_RUNNING;
					world.invaderCreator.iResume();
				} else if(state == GAME_RUNNING){
					state = GAME_PAUSED;
					world.invaderCreator.iPause();
				}
			}
		});
    }

    public void update(float deltaTime) {
        switch (state) {
            case GAME_RUNNING:
                updateRunning(deltaTime);
                break;
            case GAME_PAUSED:
                updatePaused();
                break;
            case GAME_OVER:
                updateGameOver(deltaTime);
                break;
            // Falls into default, which only breaks.
            case GAME_CLEAR:
            	showScoreDialog();
            default:
            	break;
        }
    }
    
    private void showScoreDialog() {
		if (!showingScoreDialog) {
			showingScoreDialog = true;
			((Play)glGame).rankingDialogHandler.sendMessage(Message.obtain(((Play)glGame).rankingDialogHandler, 0, world.score, 0));
		}
	}

    private void updatePaused() {
        List<TouchEvent> events = game.getInput().getTouchEvents();
        int len = events.size();
        for(int i = 0; i < len; i++) {
            TouchEvent event = events.get(i);
            // Only type 1 events can resume or quit here.
            if(event.type != 1)
                continue;
            
            guiCam.touchToWorld(touchPoint.set(event.x, event.y));
            if(OverlapTester.pointInRectangle(resumeBounds, touchPoint)) {
                state = GAME_RUNNING;
                world.invaderCreator.iResume();
            }
            if(OverlapTester.pointInRectangle(quitBounds, touchPoint)) {
                glGame.finish();
            }        
        }
    }

    private void updateRunning(float deltaTime) {
        List<TouchEvent> events = game.getInput().getTouchEvents();
        
        int len = events.size();
        for(int i = 0; i < len; i++) {
            TouchEvent event = events.get(i);
            
            touchPoint.set(event.x, event.y);
            guiCam.touchToWorld(touchPoint);
            // Maps the screen touch to a lane position, widened toward the top for perspective
            float x = touchPoint.x / FRUSTUM_WIDTH * World.WORLD_WIDTH - (World.WORLD_WIDTH / 2);
            // The factor is 0.8 at touch y = 0 and (1 + 1.5) * 0.8 = 2.0 at y = 480, so the same
            // horizontal offset counts 2.5 times as far at the top.
            x = x * (1+(touchPoint.y / FRUSTUM_HEIGHT * 1.5f)) * 0.8f;
            // Touches outside the open range between WORLD_MIN_X and WORLD_MAX_X are dropped
            // before any tap or map change.
            if(x <= World.WORLD_MIN_X || World.WORLD_MAX_X <= x) {
            	continue;
            }
            if(event.type == 0) {
                // Truncating 3.0f + x is the same lane formula Invader uses for its idx; for
                // example x = 0.5 gives lane 3 and x = -1.4 gives lane 1.
                world.onTap((int)(3.0f + x), true);
                
                NowDragEvent nde = new NowDragEvent();
                nde.applied = true;
                // Buckets skip 0: x = 0.5 gives 1, x = -0.5 gives -1, x = -1.4 gives -2. applied
                // is true because the tap was just sent.
                nde.idx = x < 0 ? (int)(x-1) : (int)(1+x);
                nowDragTouchMap.put(event.pointer, nde);
            } else if(event.type == 2) {
            	// Gives the same result as the touch-down bucket above, so moving within one lane
            	// compares equal.
            	int newIdx = x < 0 ? (int) x-1 : (int)x+1;
            	NowDragEvent tempNde = nowDragTouchMap.get(event.pointer);
            	if(tempNde == null) {
            		// New entries leave applied false, so the loop below sends exactly one tap for
            		// this lane.
            		NowDragEvent nde = new NowDragEvent();
            		nde.event = event;
            		nde.idx = newIdx;
            		nowDragTouchMap.put(event.pointer, nde);
            	} else if(tempNde.idx != newIdx) {
            		NowDragEvent nde = new NowDragEvent();
            		nde.event = event;
            		nde.idx = newIdx;
            		nowDragTouchMap.put(event.pointer, nde);
            	}
            }
        }

        // Sends one tap for each entry that a type 2 event created this frame, then marks it
        // applied so later frames skip it.
        for(Integer pointer : nowDragTouchMap.keySet()) {
        	NowDragEvent nde = nowDragTouchMap.get(pointer);
        	if(!nde.applied) {
        		nde.applied = true;
        		TouchEvent event = nde.event;
        		
        		touchPoint.set(event.x, event.y);
                guiCam.touchToWorld(touchPoint);
                // Must match the lane mapping in the loop above. Entries only come from in-range
                // touches, so no range check is repeated here.
                float x = touchPoint.x / FRUSTUM_WIDTH * World.WORLD_WIDTH - (World.WORLD_WIDTH / 2);
                x = x * (1+(touchPoint.y / FRUSTUM_HEIGHT * 1.5f)) * 0.8f;
        		world.onTap((int)(3.0f + x), true);
        	}
        }
        
        world.update(deltaTime);
        if(world.isGameOver()) {
            state = GAME_OVER;
        }
        // Checked after game over, so if both hold in one frame the state ends as GAME_CLEAR.
        if(world.isGameClear()) {
        	state = GAME_CLEAR;
        }
    }

    private void updateGameOver(float deltaTime) {
        List<TouchEvent> events = game.getInput().getTouchEvents();
        int len = events.size();
        for(int i = 0; i < len; i++) {
            TouchEvent event = events.get(i);
            if(event.type == 1) {
            	// The check comes before the countdown is reduced, so a touch in the frame where
            	// it crosses 0 does not yet close.
            	if(gameOverShowTime <= 0) {
            		glGame.finish();
            	}
            }
        }
        gameOverShowTime -= deltaTime;
        // Runs on the first game-over frame only; the two sleeps block the thread calling update
        // for about 450 ms.
        if(!playedGameOverSound) {
            playedGameOverSound = true;
            Assets.sounds.playSound(5, 0);
            try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            Assets.sounds.playSound(5, 0);
            try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            Assets.sounds.playSound(5, 0);
        }
        // Called on every game-over frame, not just once.
        world.invaderCreator.iPause();
    }

    public void present(float deltaTime) {
        GL10 gl = glGraphics.getGL();
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        guiCam.setViewportAndMatrices();
        gl.glEnable(GL10.GL_BLEND);  //알파블랜딩을 시작한다.
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        
        // Background is drawn first in its own batch so the world and overlays appear over it.
        batcher.beginBatch(Assets.backgroundRegion.texture);
        batcher.drawSprite(FRUSTUM_WIDTH / 2, FRUSTUM_HEIGHT / 2, FRUSTUM_WIDTH, FRUSTUM_HEIGHT, Assets.backgroundRegion);
        batcher.endBatch();
        
        renderer.render(guiCam, world, deltaTime);

        // GAME_CLEAR has no case here, so it shows no overlay.
        switch (state) {
            case GAME_RUNNING:
                presentRunning();
                break;
            case GAME_PAUSED:
                presentPaused();
                break;
            case GAME_OVER:
                presentGameOver();
                break;
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_BLEND);
    }

    private void presentPaused() {
        guiCam.setViewportAndMatrices();

        batcher.beginBatch(Assets.items);
        // Draws the 260 by 162 pause region scaled to 250 by 160 at screen centre.
        batcher.drawSprite(FRUSTUM_WIDTH / 2, FRUSTUM_HEIGHT / 2, 250, 160, Assets.pauseRegion);
        batcher.endBatch();
    }

    private void presentRunning() {
        guiCam.setViewportAndMatrices();
    }

    private void presentGameOver() {
        guiCam.setViewportAndMatrices();

        batcher.beginBatch(Assets.items);
        // Stretches the 195 by 144 game-over region to 500 by 300 at screen centre.
        batcher.drawSprite(FRUSTUM_WIDTH / 2, FRUSTUM_HEIGHT / 2, 500, 300, Assets.gameoverRegion);
        batcher.endBatch();
    }

    /**
     * Framework pause sets GAME_PAUSED; resume below changes nothing, so play continues only after
     * a resume touch or the back button.
     */
    public void pause() {
        state = GAME_PAUSED;
        world.invaderCreator.iPause();
    }

    public void resume() {
    }

    /**
     * Tears down only the World's invaderCreator; textures in Assets stay loaded.
     */
    public void dispose() {
    	world.invaderCreator.iDestroy();
    }	


}
