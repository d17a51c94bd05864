/*
 * Game state for one play: the creator thread adds invaders through the listener into a
 * synchronized list. Each update moves invaders toward the player, removes missed or finished ones
 * and counts down the tap and combo displays. onTap checks lane and depth to score a hit or cost a
 * life. The first update starts the creator, so notes begin only once the loop runs. isGameOver
 * and isGameClear read the resulting life and creation state.
 */
package kr.mideno.android.classicplayer.play;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class World {
	static final float WORLD_MIN_X 			= -3;
	static final float WORLD_MAX_X 			=  3;
	static final float WORLD_MIN_Z 			= -25;
	/**
	 * Width 6, so lane centres in generateInvaders fall at x = lane - 2.5, from -2.5 for lane 0 to
	 * 2.5 for lane 5.
	 */
	static final float WORLD_WIDTH 			= Math.abs(WORLD_MIN_X) + Math.abs(WORLD_MAX_X);
	
	float speedMultiplier = 35f;
	boolean invaderCreatorStarted = false;
	
	public final float 	LIFE_LIMIT_RATIO = 0.05f;
	final List<Invader> invaders;
	public int			tempo;
	public Random 		random;
	public float[] 		remainingTapShowTime;//각 탭별 보여지는 컨트롤을 위해.
	public int			score = 0;
	public int			combo;
	public int 			comboState;//펄팩트(0), 노말(1), 손실(2)
	public float		remainingComboShowTime;
	public float		maxLife;
	public float 		remainingLife;
	
	InvaderCreator invaderCreator;
	
	public World(int tempo) {
		// Synchronized because the creator thread adds while the game loop reads and removes.
		invaders = Collections.synchronizedList(new ArrayList<Invader>());
		remainingTapShowTime = new float[6];
		
		this.tempo = tempo;
		random = new Random();
		invaderCreator = new InvaderCreator(tempo, 
					new InvaderCreator.OnInvaderCreateListener() {
						@Override
						public void onCreate(List<InvaderCreator.InvaderInfo> invaderInfo) {
							generateInvaders(invaderInfo);
						}	
					}
				);
		
		// One life per 20 notes, truncated, plus one: 100 notes give 5 + 1 = 6.
		maxLife = ((int)(invaderCreator.noteList.size() * LIFE_LIMIT_RATIO)) + 1;
		remainingLife = maxLife;
	}

	public void generateInvaders(List<InvaderCreator.InvaderInfo> invaderInfoList) {
		// Checks lanes 0 to 5 and spawns one invader per lane present at the far end, z =
		// WORLD_MIN_Z; entries with any other idx get no invader.
		for (int i=0; i<6; i++) {
			InvaderCreator.InvaderInfo iInfo = null;
			for (int j=0; j<invaderInfoList.size(); j++) {
				InvaderCreator.InvaderInfo tempIInfo = invaderInfoList.get(j);
				if (tempIInfo.idx == i) {
					iInfo = tempIInfo;
					break;
				}
			}
			if (iInfo != null) {
				Invader invader = new Invader(((i / 6f) * WORLD_WIDTH ) - (WORLD_WIDTH / 2) + 0.5f, -1, WORLD_MIN_Z, random.nextBoolean(), iInfo);
				invaders.add(invader);
			}
		}
	}
	
	public void update(float deltaTime) {
		updateInvaders(deltaTime);
		updateTaps(deltaTime);
		updateCombo(deltaTime);
		
		if (!invaderCreatorStarted) {
			invaderCreator.start();
			invaderCreatorStarted = true;
		}
	}
	private void updateInvaders(float deltaTime) {
		// len is read once, so invaders added by the creator during this pass wait until the next
		// frame; each removal shortens len and steps i back.
		int len = invaders.size();
		for (int i=0; i<len; i++) {
			Invader invader = invaders.get(i);
			if (invader == null) continue;
			
			// An alive invader past z = 2 counts as missed: it costs one life and resets the
			// combo.
			if (2 < invader.position.z 
					&& invader.state != Invader.INVADER_DEAD) {
				// 잡기가 안됨.
				invaders.remove(i);
				i--;
				len--;
				
				remainingLife -= 1;//1노트당 -1
				combo = 0;
				remainingComboShowTime = 0;
			} else {
				// Speed falls with distance before z = 0, for example 39.2 at z = -25 and 5.6 at z
				// = -1, then stays at 7 from z = 0 on.
				invader.update(deltaTime, invader.position.z < 0 ? (((invader.position.z - 3f) / -25f) * speedMultiplier) : speedMultiplier * 0.2f);
				
				if (invader.state == Invader.INVADER_DEAD 
						&& Invader.INVADER_EXPLOSION_TIME < invader.stateTime) {
					invaders.remove(i);
					i--;
					len--;
				}
				
				// alreadyKill makes a dead invader's notes play once, even on the frame it is
				// removed.
				if (invader.state == Invader.INVADER_DEAD && !invader.alreadyKill) {
					invader.alreadyKill = true;
					for (int j=0; j<invader.invaderInfo.noteInfoList.size(); j++) {
						InvaderCreator.OneNote oneNote = invader.invaderInfo.noteInfoList.get(j);
						Assets.sounds.playSound(oneNote.line, oneNote.flat);
					}
				}
			}
		}
	}
	private void updateTaps(float deltaTime) {
		for (int i=0; i<remainingTapShowTime.length; i++) {
			if (0 < remainingTapShowTime[i]) {
				remainingTapShowTime[i] -= deltaTime;
			}
		}
	}
	private void updateCombo(float deltaTime) {
		if (0 < remainingComboShowTime ) {
			remainingComboShowTime -= deltaTime;
		}
	}
	public void onTap(int tapIdx, boolean mustBeCollisionsCheck) {
		// Lights the tapped lane for 0.4 seconds whether or not anything is hit.
		remainingTapShowTime[tapIdx] = 0.4f;
		int len, cnt;
		Invader invader;
		
		// Only the first matching invader is killed per tap, and at most seven alive invaders are
		// checked.
		if (mustBeCollisionsCheck) {
			len = invaders.size();
			cnt = 0;
			for (int i=0; i<len; i++) {
				invader = invaders.get(i);
				if (invader == null) {
					continue;
				}
				if (invader.state != Invader.INVADER_ALIVE) {
					continue;
				}
				cnt++;
				if (invader.invaderInfo.idx == tapIdx
						&& -1.5f < invader.position.z
						&& invader.position.z < 0.8f) {
					combo++;
					// Score grows with the combo: the perfect window adds 2 x combo, the normal
					// window 1.5 x combo truncated by the compound assignment (combo 3 adds 4),
					// and the rest of the hit window 1 x combo.
					if (-0.5 < invader.position.z 
							&& invader.position.z < 0.1f) {
						comboState = 0;
						score += (combo * 2);
						invader.scoreLevel = 0;
					} else if (-0.8f < invader.position.z 
							&& invader.position.z < 0.4f) {
						comboState = 1;
						score += (1.5 * combo);
						invader.scoreLevel = 1;
					} else {
						comboState = 2;
						score += (combo * 1);
						invader.scoreLevel = 2;
					}
					// Every tenth consecutive hit restores one life, up to maxLife.
					if (combo % 10 == 0) {
						if (remainingLife < maxLife) {
							remainingLife += 1;
						}
					}
					remainingComboShowTime = 1f;
					invader.kill();
					return;
				}
				if (6 < cnt) {
					break;
				}
			}
			// 맞춘 노트가 없으면 콤보 초기화, 라이프 감소
			combo = 0;
			// A checked tap that hits nothing resets the combo and costs a life.
			remainingComboShowTime = 0;
			remainingLife -= 1;
		}
	}
	/**
	 * GAME OVER 조건
	 */
	public boolean isGameOver() {
		// Misses subtract without a floor, so life can drop below zero; any value at or below zero
		// ends the game.
		if (remainingLife <= 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * GAME CLEAR 조건
	 */
	public boolean isGameClear() {
		// Cleared only once the creator has reported the whole list created and every invader has
		// been removed.
		if (invaderCreator.isAllCreated && invaders.size() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
