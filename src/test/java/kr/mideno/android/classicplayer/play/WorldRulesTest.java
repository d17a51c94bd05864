package kr.mideno.android.classicplayer.play;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.mideno.android.classicplayer.AppRun;
import kr.mideno.android.classicplayer.Main;
import kr.mideno.android.classicplayer.play.framework.Screen;

/**
 * The rules play rests on: World's hit windows, scores and life; InvaderCreator's lanes.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldRulesTest {

	public static World world(Screen screen) {
		return ((GameScreen) screen).world;
	}

	/** The lanes whose live note is on the line now (perfect window): what a player sees to tap. */
	public static List<Integer> lanesOnLine(Screen screen) {
		List<Integer> lanes = new ArrayList<Integer>();
		List<Invader> invaders = world(screen).invaders;
		for (int i = 0; i < invaders.size(); i++) {
			Invader invader = invaders.get(i);
			if (invader.state == Invader.INVADER_ALIVE && -0.5f < invader.position.z && invader.position.z < 0.1f) {
				lanes.add(invader.invaderInfo.idx);
			}
		}
		return lanes;
	}

	private static void note(World world, int lane, float z) {
		InvaderCreator.InvaderInfo info = world.invaderCreator.new InvaderInfo();
		info.idx = lane;
		world.invaders.add(new Invader(lane - 2.5f, -1, z, false, info));
	}

	@Test
	public void hitWindowsScoresAndLife() {
		int[][] notes = new int[40][];
		Arrays.fill(notes, new int[] { 0, 0 });
		Main.music = AppRun.song("Test", "Me", 600, notes);
		World world = new World(600);
		// 41 notes with the lead-in: a life per 20 notes plus one
		assertEquals(3, world.maxLife, 0);
		note(world, 2, -0.2f);
		world.onTap(2, true);
		note(world, 2, 0.3f);
		world.onTap(2, true);
		note(world, 2, 0.6f);
		world.onTap(2, true);
		// perfect 2x combo, normal 1.5x, late 1x: 2 + 3 + 3
		assertEquals(8, world.score);
		assertEquals(3, world.combo);
		assertEquals(2, world.comboState);
		assertEquals(3, world.remainingLife, 0);

		// too early, then an empty lane: each a miss
		note(world, 4, -1.6f);
		world.onTap(4, true);
		assertEquals(0, world.combo);
		assertEquals(2, world.remainingLife, 0);
		world.onTap(3, true);
		assertEquals(1, world.remainingLife, 0);

		// the tenth combo gives a life back, never above the most
		world.combo = 9;
		note(world, 1, 0);
		world.onTap(1, true);
		assertEquals(2, world.remainingLife, 0);
		world.remainingLife = 3;
		world.combo = 19;
		note(world, 1, 0);
		world.onTap(1, true);
		assertEquals(3, world.remainingLife, 0);

		// a note past the line unhit
		world.invaders.clear();
		note(world, 0, 2.1f);
		world.invaderCreatorStarted = true;
		world.update(0.01f);
		assertEquals(2, world.remainingLife, 0);
		assertEquals(0, world.combo);
	}

	@Test
	public void lanesWithThreeTouchOnAndOff() {
		Main.music = AppRun.song("Test", "Me", 600, new int[] { 0, 0 }, new int[] { 0, 0 }, new int[] { 2, 2 }, new int[] { 0, 0, 2, 3 },
				new int[] { 0, 2, 2, 0, 4, 2 }, new int[] { 0, 0, 1, 0, 2, 0, 3, 1 });
		Main.enableThreeTouch = true;
		assertEquals("[[3], [3], [5], [2, 4], [5, 1], [3, 0]]", lanes());
		Main.enableThreeTouch = false;
		assertEquals("[[3], [3], [5], [2, 4], [0, 2, 4], [1, 3, 5]]", lanes());
		Main.enableThreeTouch = true;
	}

	private static String lanes() {
		final List<List<Integer>> batches = new ArrayList<List<Integer>>();
		InvaderCreator creator = new InvaderCreator(600, new InvaderCreator.OnInvaderCreateListener() {
			public void onCreate(List<InvaderCreator.InvaderInfo> infos) {
				List<Integer> lanes = new ArrayList<Integer>();
				for (InvaderCreator.InvaderInfo info : infos) {
					lanes.add(info.idx);
				}
				batches.add(lanes);
			}
		});
		creator.run();
		return batches.toString();
	}
}
