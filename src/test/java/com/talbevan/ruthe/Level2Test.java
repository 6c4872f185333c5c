package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class Level2Test {
	@Test
	public void frogHitOpensTheQuizRightDigitScoresWrongDigitHurts() {
		Emu.start();
		GameCanvas2 game = Emu.playLevel(2);
		Emu.holdUntil(Emu.RIGHT, "a walk to the right", 5000, () -> Emu.num(game, "playerX2") >= 70);

		int score = Emu.num(game, "score");
		frogHitsHero(game);
		Image screen = Image.createImage(game.getWidth(), game.getHeight());
		game.paint(screen.getGraphics());
		Emu.press('0' + Emu.num(game, "answer"));
		Emu.await("play after the right digit", 5000, () -> game.screenState == 2);
		assertTrue(Emu.num(game, "score") > score);
		assertEquals(0, Emu.num(game, "dashTimer"));

		frogHitsHero(game);
		Emu.press('0' + (Emu.num(game, "answer") + 1) % 10);
		Emu.await("play after a wrong digit", 5000, () -> game.screenState == 2);
		assertTrue(Emu.num(game, "dashTimer") > 0);
		assertEquals(-1, Emu.num(game, "attackPhase2"));
	}

	/** Puts a resting frog shot onto the hero, who is no longer blinking. */
	private static void frogHitsHero(GameCanvas2 game) {
		Emu.set(game, "blinkMode", 0);
		Emu.set(game, "bulletSpeed", 0);
		Emu.set(game, "bulletReturning", false);
		Emu.set(game, "bulletY2", Emu.num(game, "playerY") + 19);
		Emu.set(game, "bulletX2", Emu.num(game, "playerX2"));
		Emu.await("the frog quiz", 5000, () -> game.screenState == 9);
		assertEquals(-1, Emu.num(game, "bulletX2"));
		assertEquals(-1, Emu.num(game, "hitIndex"));
		Emu.await("the quiz clock", 3000, () -> Emu.num(game, "progress") > 0);
	}
}
