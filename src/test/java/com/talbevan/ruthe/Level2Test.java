/*
 * Checks two level-2 rules through play. A frog shot resting on the hero opens a digit quiz, where
 * the right digit raises the score and a wrong one starts a death. An egg thrown at two devils in
 * a row stops at the first, leaving one alive. The emulator starts once for the whole class, so
 * each test starts the level again through playLevel.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class Level2Test {
	@BeforeClass
	public static void start() {
		Emu.start();
	}

	@Test
	public void frogHitOpensTheQuizRightDigitScoresWrongDigitHurts() {
		GameCanvas2 game = Emu.playLevel(2);
		Emu.holdUntil(Emu.RIGHT, "a walk to the right", 5000, () -> Emu.num(game, "playerX") >= 70);

		int score = Emu.num(game, "score");
		frogHitsHero(game);
		Image screen = Image.createImage(game.getWidth(), game.getHeight());
		game.paint(screen.getGraphics());
		Emu.press('0' + Emu.num(game, "answer"));
		Emu.await("play after the right digit", 5000, () -> game.screenState == 2);
		assertTrue(Emu.num(game, "score") > score);
		assertEquals(0, Emu.num(game, "deathTimer"));

		frogHitsHero(game);
		// The wrong digit must start the death animation and leave no throw in progress.
		Emu.press('0' + (Emu.num(game, "answer") + 1) % 10);
		Emu.await("play after a wrong digit", 5000, () -> game.screenState == 2);
		assertTrue(Emu.num(game, "deathTimer") > 0);
		assertEquals(-1, Emu.num(game, "throwPhase"));
	}

	@Test
	public void anEggStopsAtTheFirstDevilItHits() {
		GameCanvas2 game = Emu.playLevel(2);
		Emu.holdUntil(Emu.RIGHT, "a walk to the right", 5000, () -> Emu.num(game, "playerX") >= 70);

		// the witch is done throwing; two devils walk ahead of the hero on his row
		Emu.set(game, "invulnerableTicks", 1000000);
		Emu.set(game, "witchPhase", 21);
		Emu.set(game, "devilCount", 0);
		Emu.call(game, "addDevil");
		Emu.call(game, "addDevil");
		int[][] devils = Emu.get(game, "devils");
		for (int i = 0; i < 2; i++) {
			// The devils stand 40 and 70 px ahead of the hero at his height, so the egg meets the
			// nearer one first.
			devils[i][0] = Emu.num(game, "playerX") + 40 + 30 * i;
			devils[i][1] = Emu.num(game, "playerY");
			devils[i][3] = 1;
		}

		Emu.holdUntil(Emu.FIRE, "an egg thrown", 5000, () -> Emu.num(game, "bulletCount") > 0);
		Emu.await("a devil hit", 5000, () -> devils[0][2] != 0 || devils[1][2] != 0);
		Emu.await("the egg gone", 5000, () -> Emu.num(game, "bulletCount") == 0);
		int alive = 0;
		for (int i = 0; i < Emu.num(game, "devilCount"); i++) {
			alive += devils[i][2] == 0 ? 1 : 0;
		}
		// Exactly one devil may be down, since the egg is gone after its first hit.
		assertEquals(1, alive);
	}

	/** Puts a resting frog shot onto the hero, who is no longer blinking. */
	private static void frogHitsHero(GameCanvas2 game) {
		// With no blinking left the hit counts; when the quiz opens, the game sets frogX to -1.
		Emu.set(game, "invulnerableTicks", 0);
		Emu.set(game, "frogSpeed", 0);
		Emu.set(game, "frogReflected", false);
		Emu.set(game, "frogY", Emu.num(game, "playerY") + 19);
		Emu.set(game, "frogX", Emu.num(game, "playerX"));
		Emu.await("the frog quiz", 5000, () -> game.screenState == 9);
		assertEquals(-1, Emu.num(game, "frogX"));
		assertEquals(-1, Emu.num(game, "pressedDigit"));
		Emu.await("the quiz clock", 3000, () -> Emu.num(game, "progress") > 0);
	}
}
