/*
 * Forces the hero's death by setting deathTimer to 1 and lets the game loop run the animation.
 * With lives left, a death costs one life and play resumes with the hero blinking. With no lives
 * left, it opens the game-over dialog, and a key then returns to the main menu.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class DeathTest {
	private static int num(String field) {
		return Emu.num(Emu.game(), field);
	}

	@Test
	public void aHitCostsALifeAndTheLastOneEndsTheGameBackToTheMenu() {
		Emu.start();
		GameCanvas2 game = Emu.newGame();
		Emu.press(Emu.FIRE);
		assertEquals(3, num("lives"));

		Emu.set(game, "deathTimer", 1);
		Emu.await("the death animation", 3000, () -> num("deathTimer") > 10);
		Emu.await("a life to go", 5000, () -> num("lives") == 2);
		assertEquals(0, num("deathTimer"));
		int blink = num("invulnerableTicks");
		assertTrue("blinking after the retry: " + blink, blink > 30 && blink <= 60);
		assertEquals("still in play", 2, num("screenState"));

		// With lives at 0, the next death ends the game instead of retrying.
		Emu.set(game, "lives", 0);
		Emu.set(game, "deathTimer", 1);
		Emu.await("game over", 5000, () -> num("screenState") == 10);
		assertEquals(GameMidlet.getText(40).replace("\n", ""), String.join("", Emu.<Vector<String>>get(game, "dialogLines")));
		Emu.press(Emu.UP);
		Emu.await("the menu", 3000, () -> num("screenState") == 0 && Emu.current() == Emu.menu());
		assertEquals(1, Emu.menuState());
		assertEquals(0, GameMidlet.screenState);
	}
}
