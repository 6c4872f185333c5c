/*
 * Drives one game through the pause screen twice. The first time, pressing left resumes play. The
 * second time, pressing right walks the rabbit off to the main menu. From there the start
 * submenu's "continue" returns to the same canvas, with the player's x position kept.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PauseTest {
	private static int state() {
		return Emu.num(Emu.game(), "screenState");
	}

	@Test
	public void pauseResumesToTheLeftAndLeavesToTheMenuToTheRightFromWhereContinueResumes() {
		Emu.start();
		GameCanvas2 game = Emu.newGame();
		Emu.press(Emu.FIRE);
		// A huge invulnerability count keeps the hero alive through the waits, and a fixed x gives
		// the final check a known value.
		Emu.set(game, "invulnerableTicks", 1000000);
		Emu.set(game, "playerX", 500);

		Emu.press(Emu.RIGHT_SOFT);
		assertEquals("pause screen", 6, state());
		// The pause image is loaded only when the pause screen paints. It must be back to null
		// once play resumes.
		Emu.await("paint to load ingamem.png", 3000, () -> Emu.get(game, "pauseImage") != null);
		assertEquals(false, Emu.get(game, "pendingRefresh"));
		Emu.press(Emu.LEFT);
		Emu.await("the rabbit to walk off to the left", 5000, () -> state() == 2);
		assertNull(Emu.get(game, "pauseImage"));

		Emu.press(Emu.LEFT_SOFT);
		assertEquals(6, state());
		Emu.press(Emu.RIGHT);
		Emu.await("the rabbit to walk off to the right", 5000, () -> state() == 8);
		Emu.await("the menu", 3000, () -> Emu.current() == Emu.menu());
		// Menu state 1 with midlet screenState 0 is what the main menu shows after leaving a game.
		assertEquals(1, Emu.menuState());
		assertEquals(0, GameMidlet.screenState);

		Emu.press(Emu.FIRE, Emu.DOWN, Emu.FIRE); // start submenu, "continue"
		assertSame(game, Emu.current());
		assertEquals(1, GameMidlet.screenState);
		assertEquals("play resumes", 2, state());
		assertEquals("where it was left", 500, Emu.num(game, "playerX"));
	}
}
