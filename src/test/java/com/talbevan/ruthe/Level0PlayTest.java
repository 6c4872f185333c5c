/*
 * Plays the first level with held keys. After landing, the hero walks, throws an egg and jumps. He
 * is then moved near the first flower and walks until it is marked, and the test checks the save
 * and the respawn point. Finally he is placed 60 px before the area end and walks until the
 * level-done state.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Level0PlayTest {
	private static int num(String field) {
		return Emu.num(Emu.game(), field);
	}

	/** Holds LEFT (which walks the mirrored meadow towards larger x) until the condition holds. */
	private static void walk(String what, java.util.function.BooleanSupplier until) {
		Emu.holdUntil(Emu.LEFT, what, 5000, until);
	}

	@Test
	public void walkShootJumpSaveAtAFlowerAndFinishAtTheAreaEnd() {
		Emu.start();
		GameCanvas2 game = Emu.newGame();
		Emu.press(Emu.FIRE);
		Emu.set(game, "invulnerableTicks", 1000000); // no bear or vulture may interrupt the walk
		Emu.await("landing", 3000, () -> num("playerY") == 0);

		int x = num("playerX");
		walk("walking", () -> num("playerX") >= x + 20);

		Emu.holdUntil(Emu.FIRE, "an egg", 3000, () -> num("bulletCount") >= 1);
		Emu.await("the throw to end", 3000, () -> num("throwPhase") == -1);
		Emu.holdUntil(Emu.UP, "a jump", 3000, () -> num("playerY") > 0);
		Emu.await("landing", 3000, () -> num("playerY") == 0);

		int[][][] flowers = Emu.get(game, "flowerSets");
		Emu.set(game, "playerX", flowers[0][0][0] - 20);
		// The third value of a flower turns positive once it is reached; the save must then hold
		// an x within 10 px of the flower's x.
		walk("the first flower", () -> flowers[0][0][2] > 0);
		assertTrue(Math.abs(GameCanvas.savedPlayerX - flowers[0][0][0]) < 10);
		assertEquals(GameCanvas.savedPlayerX, num("respawnX"));
		assertEquals(3, GameCanvas.savedLives);

		int end = num("areaStart") + num("areaLength");
		Emu.set(game, "playerX", end - 60);
		walk("the area end", () -> num("screenState") == 3);
		assertTrue("done before the end: " + num("playerX"), num("playerX") < end);
	}
}
