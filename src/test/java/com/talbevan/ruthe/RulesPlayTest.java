/*
 * Tests the canvas's private level rules by reflection. Each test sets fields directly, calls one
 * method and reads fields back. One test covers retryLevel for level types 0 to 3 and for running
 * out of lives. The other steps moveVertically call by call to check landing on each level's
 * surfaces.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Rules called directly on the idle game canvas (screenState 0, so its thread only sleeps). */
public class RulesPlayTest {
	/**
	 * One canvas is shared by both tests, so fields one test leaves behind stay set for the other.
	 * Each test therefore sets every field it depends on.
	 */
	private static GameCanvas2 game;

	/**
	 * Takes alternating field names and values, so the argument count must be even.
	 */
	private static void set(Object... namesAndValues) {
		for (int i = 0; i < namesAndValues.length; i += 2) {
			Emu.set(game, (String) namesAndValues[i], namesAndValues[i + 1]);
		}
	}

	private static int[] nums(String... fields) {
		int[] values = new int[fields.length];
		for (int i = 0; i < fields.length; i++) {
			values[i] = Emu.num(game, fields[i]);
		}
		return values;
	}

	/**
	 * Returns true on the step that puts the player on a surface, false while still in the air.
	 */
	private static boolean fall() {
		return (Boolean) Emu.call(game, "moveVertically");
	}

	/** Reads the record back as the menu does: {level, lives, score, x}. */
	private static int[] saved() {
		// loadSettings copies the stored record into the GameCanvas statics, so this shows what
		// retryLevel last wrote.
		Emu.call(Emu.menu(), "loadSettings");
		return new int[] { GameCanvas.savedLevel, GameCanvas.savedLives, GameCanvas.savedScore, GameCanvas.savedPlayerX };
	}

	@BeforeClass
	public static void start() {
		Emu.start();
		game = Emu.game();
	}

	@Test
	public void retryLevelTakesALifeAndResetsByLevelTypeOrEndsTheGame() {
		set("levelType", 0, "lives", 2, "score", 120, "respawnX", 1000, "respawnY", 0, "playerX", 1500, "playerY", 40,
				"vultureCount", 3, "starX", 77, "deathTimer", 30, "invulnerableTicks", 0, "jumpStep", 2, "vultureTriggerCount", 0);
		// Traced: lives 2 becomes 1, and the player returns to respawnX 1000 and y 0. Vultures,
		// star and death timer are cleared, invulnerability becomes 60 and jumpStep 9.
		Emu.call(game, "retryLevel");
		assertArrayEquals("lives, back to the save point, hazards and death cleared, blinking, not jumping",
				new int[] { 1, 1000, 0, 0, -1, 0, 60, 9 },
				nums("lives", "playerX", "playerY", "vultureCount", "starX", "deathTimer", "invulnerableTicks", "jumpStep"));
		assertTrue("vulture slots laid out again", nums("vultureTriggerCount")[0] > 0);
		// retryLevel saves level 0, the new life count, the kept score of 120 and the respawn x.
		assertArrayEquals(new int[] { 0, 1, 120, 1000 }, saved());

		set("levelType", 1, "playerX", 300);
		Emu.call(game, "retryLevel");
		assertArrayEquals("level 1 keeps the position", new int[] { 0, 300 }, nums("lives", "playerX"));

		set("levelType", 2, "lives", 1, "devils", new int[10][9], "devilCount", 0, "witchY", 912, "witchPhase", 7);
		Emu.call(game, "retryLevel");
		assertEquals(300, nums("playerX")[0]);
		assertEquals("the witch starts a new row", 0, nums("witchPhase")[0]);
		// The witch is moved up by 224 to 448 pixels from 912.
		assertTrue(nums("witchY")[0] <= 912 - 224 && nums("witchY")[0] >= 912 - 448);

		set("levelType", 3, "lives", 1, "respawnX", 20, "witchX", 400, "witchFacing", 1);
		Emu.call(game, "retryLevel");
		assertArrayEquals("start position, the witch put back", new int[] { 20, 150, 0 }, nums("playerX", "witchX", "witchFacing"));

		// The high score is set below the score of 5000, so the game-over path must raise it.
		GameCanvas.highScore = 100;
		set("lives", 0, "score", 5000, "continueRequested", true);
		Emu.call(game, "retryLevel");
		assertEquals("game over", 10, nums("screenState")[0]);
		set("screenState", 0);
		assertFalse((Boolean) Emu.get(game, "continueRequested"));
		assertArrayEquals("the save is cleared", new int[4], saved());
		assertEquals("the record keeps the new high score", 5000, GameCanvas.highScore);
	}

	@Test
	public void moveVerticallyLandsOnTheSurfaceAndResetsFallSpeed() {
		// Level 0: flat ground at 0; an overshoot is clamped; a jump (jumpStep < 9) suspends gravity.
		set("levelType", 0, "jumpStep", 9, "playerY", 10, "fallSpeed", 8);
		// From y 10 at fall speed 8, the first step stays airborne and the second lands.
		assertFalse(fall());
		assertTrue(fall());
		assertEquals(0, nums("playerY")[0]);
		fall();
		assertEquals(0, nums("fallSpeed")[0]);
		set("jumpStep", 3, "playerY", 30, "fallSpeed", 5);
		assertFalse(fall());
		assertArrayEquals(new int[] { 30, 0 }, nums("playerY", "fallSpeed"));

		// Level 3: the bridge {142, 40, 25} holds the player only from above; elsewhere the ground is 10.
		set("levelType", 3, "jumpStep", 9, "playerX", 150, "playerY", 43, "fallSpeed", 2);
		assertFalse(fall());
		assertTrue(fall());
		assertArrayEquals(new int[] { 40, 0 }, nums("playerY", "fallSpeed"));
		set("playerY", 30);
		// Starting below the bridge top at y 30, the player falls through it and never goes below
		// the ground at 10.
		while (!fall()) {
			assertTrue(nums("playerY")[0] >= 10);
		}
		assertEquals("under the bridge", 10, nums("playerY")[0]);
		set("jumpStep", 3, "fallSpeed", 4);
		assertFalse(fall());
		assertArrayEquals("a jump keeps the fall speed here", new int[] { 10, 4 }, nums("playerY", "fallSpeed"));

		// Level 2: the first row's floor is at 112 - 6 * 16 = 16 and ends 128 px before the right wall.
		set("levelType", 2, "exitY", 1000, "jumpStep", 9, "playerX", 100, "playerY", 20, "fallSpeed", 5);
		assertTrue(fall());
		assertArrayEquals(new int[] { 16, 0 }, nums("playerY", "fallSpeed"));
		set("playerX", 300, "playerY", 20, "fallSpeed", 5);
		// At x 300 there is no floor, so the player drops from 20 to 14 in one step without
		// landing.
		assertFalse("past the row's end", fall());
		assertEquals(14, nums("playerY")[0]);

		// Level 1: the floor at floorY 16.
		set("levelType", 1, "playerY", 18, "fallSpeed", 3);
		assertTrue(fall());
		assertArrayEquals(new int[] { 16, 0 }, nums("playerY", "fallSpeed"));
	}
}
