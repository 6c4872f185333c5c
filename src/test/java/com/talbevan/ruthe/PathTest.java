package com.talbevan.ruthe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Calls the path and fall rules directly on the idle game canvas (screen state 0). */
public class PathTest {
	@BeforeClass
	public static void start() {
		Emu.start();
	}

	@Test
	public void eggPathsStepToTheirTargetNeverTurnBackAndAreRemovedOnArrival() {
		GameCanvas2 game = Emu.game();
		int[] x = Emu.get(game, "bulletX"), y = Emu.get(game, "bulletY");
		int[] kind = Emu.get(game, "bulletKind"), dir = Emu.get(game, "bulletDirection");
		int[] tx = Emu.get(game, "bulletTargetX"), steps = Emu.get(game, "bulletSteps");
		game.addPath(0, 0, 30, 20);
		game.addPath(100, 50, 40, 50);
		kind[0] = kind[1] = -1;
		assertEquals(2, Emu.num(game, "bulletCount"));
		assertEquals(0, dir[0]);
		assertEquals(1, dir[1]);

		// a 50 px way goes in 5 steps of a fifth each
		game.stepPath(0);
		assertEquals(6, x[0]);
		assertEquals(4, y[0]);
		assertEquals(4, steps[0]);
		// a leftward path takes no target to the right of it
		game.setTarget(1, 120, 0);
		assertEquals(40, tx[1]);
		game.setTarget(1, 60, 50);
		assertEquals(60, tx[1]);
		game.stepPath(1);
		assertEquals(90, x[1]);

		for (int i = 0; i < 4; i++) {
			game.stepPath(0);
		}
		assertArrayEquals(new int[] { 30, 20 }, new int[] { x[0], y[0] });
		game.stepPath(0);
		assertEquals(1, Emu.num(game, "bulletCount"));
		assertEquals(90, x[0]);
		assertEquals(60, tx[0]);
		assertEquals(1, dir[0]);

		// an egg that has hit stays where it is
		kind[0] = 0;
		game.stepPath(0);
		assertEquals(90, x[0]);
		// under 10 px the single step lands on the target
		game.addPath(0, 0, 3, 4);
		kind[1] = -1;
		game.stepPath(1);
		assertArrayEquals(new int[] { 3, 4 }, new int[] { x[1], y[1] });
	}

	@Test
	public void fallingDevilLandsOnTheRightPartOfARowOrFallsThroughTheGap() {
		GameCanvas2 game = Emu.game();
		Emu.set(game, "levelType", 2);
		game.loadLevel();
		int[] devil = ((int[][]) Emu.get(game, "devils"))[0];

		// rows are 112 apart and their surface is 96 below: row 2 at 128, row 1 at 16;
		// even rows reach from x 128 rightwards, odd ones up to x 272
		devil[0] = 200;
		devil[1] = 130;
		devil[8] = 0;
		assertFalse(game.updateDevil(0));
		assertEquals(129, devil[1]);
		assertTrue(game.updateDevil(0));
		assertEquals(128, devil[1]);
		assertEquals(0, devil[8]);
		assertEquals(134, Emu.num(game, "devilMinX"));
		assertEquals(380, Emu.num(game, "devilMaxX"));

		devil[0] = 100;
		devil[1] = 130;
		fall(game, devil);
		assertEquals(16, devil[1]);
		assertEquals(20, Emu.num(game, "devilMinX"));
		assertEquals(266, Emu.num(game, "devilMaxX"));

		// past the row's end the floor (the exit row) catches it
		Emu.set(game, "exitY", 0);
		devil[0] = 300;
		devil[1] = 20;
		fall(game, devil);
		assertEquals(0, devil[1]);
	}

	private static void fall(GameCanvas2 game, int[] devil) {
		for (int i = 0; i < 50 && !game.updateDevil(0); i++) {
		}
		assertEquals(0, devil[8]);
	}
}
