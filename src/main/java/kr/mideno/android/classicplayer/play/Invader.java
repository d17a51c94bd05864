/*
 * A game object in 3D space that moves along z while alive and, once killed, drifts along z and
 * sideways. Its lane idx is fixed at creation from x with the same (int)(3.0f + x) formula
 * GameScreen uses for taps. stateTime counts time in the current state and restarts at 0 on kill
 * unless alreadyKill is set.
 */
package kr.mideno.android.classicplayer.play;

import kr.mideno.android.classicplayer.play.framework.DynamicGameObject3D;

public class Invader extends DynamicGameObject3D {
    static final int INVADER_ALIVE = 0;
    static final int INVADER_DEAD = 1;
    static final float INVADER_EXPLOSION_TIME = 2;
    static final float INVADER_RADIUS = 1.3f;
    
    int idx = 0;
    int state;
    float stateTime;
    int scoreLevel = 0;
    InvaderCreator.InvaderInfo invaderInfo;
    
    boolean isRightDie;
	boolean alreadyKill;

    public Invader(float x, float y, float z, boolean isRightDie, InvaderCreator.InvaderInfo invaderInfo) {
        super(x, y, z, INVADER_RADIUS);
        this.idx = (int)(3.0f+x);
        state = INVADER_ALIVE;
        stateTime = 0;
        
        this.invaderInfo = invaderInfo;
        this.isRightDie = isRightDie;
    }

    public void update(float deltaTime, float speedMultiplier) {
        if(state == INVADER_ALIVE) {
            position.z += deltaTime * speedMultiplier;
            bounds.center.set(position);
        } else if(state == INVADER_DEAD) {
            // With stateTime restarted, z first moves back until stateTime reaches 0.2, then
            // forward ever faster; at stateTime 0.1 and deltaTime 0.016 it shifts by -0.0096.
            position.z += (stateTime-0.2f) * deltaTime * 6;
            position.x += isRightDie ? -(0.2f*deltaTime) : 0.2f*deltaTime;
        }
        stateTime += deltaTime;
    }

    public void kill() {
        position.z = -0.7f;
        state = INVADER_DEAD;
        if(!alreadyKill) stateTime = 0;
    }
    
}
