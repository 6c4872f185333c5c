/*
 * Exercises the cellar's digit quiz at the first anchor point. Holding UP on the hole opens the
 * quiz. The right digit key marks the hole open and saves the raised score. A wrong digit adds a
 * mouse and leaves the hole closed.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class Level1Test {
	@Test
	public void anchorQuizRightDigitOpensTheHoleWrongDigitAddsAMouse() {
		Emu.start();
		GameCanvas2 game = Emu.playLevel(1);

		// stand on the floor hole, safe from mice; the hint has been shown already
		int[] hole = GameCanvas2.anchorPoints[0];
		hole[2] = 0;
		GameCanvas2.hintPending = false;
		Emu.set(game, "invulnerableTicks", 1000000);
		Emu.set(game, "playerX", hole[0] + 22);
		Emu.set(game, "playerY", hole[1]);
		int score = Emu.num(game, "score");
		int mice = Emu.num(game, "mouseCount");

		quiz(game);
		// Painting once into an offscreen image runs the quiz screen's drawing code before the
		// answer is given.
		Image screen = Image.createImage(game.getWidth(), game.getHeight());
		game.paint(screen.getGraphics());
		Emu.press('0' + Emu.num(game, "answer"));
		Emu.await("the hole opened and saved", 3000, () -> hole[2] == 1 && GameCanvas.savedScore > score);
		assertEquals(Emu.num(game, "score"), GameCanvas.savedScore);
		Emu.await("play after the right digit", 5000, () -> game.screenState == 2);

		hole[2] = 0; // closed again, for a second try
		quiz(game);
		// Adding 1 modulo 10 always gives a digit other than the answer; for example, an answer of
		// 9 becomes 0.
		Emu.press('0' + (Emu.num(game, "answer") + 1) % 10);
		Emu.await("play after a wrong digit", 5000, () -> game.screenState == 2);
		assertEquals(mice + 1, Emu.num(game, "mouseCount"));
		assertEquals(1, ((int[][]) Emu.get(game, "mice"))[mice][3]);
		assertEquals(0, hole[2]);
	}

	private static void quiz(GameCanvas2 game) {
		Emu.holdUntil(Emu.UP, "the digit quiz", 5000, () -> game.screenState == 5);
		assertEquals(-1, Emu.num(game, "pressedDigit"));
		Emu.await("the quiz clock", 3000, () -> Emu.num(game, "progress") > 0);
	}
}
