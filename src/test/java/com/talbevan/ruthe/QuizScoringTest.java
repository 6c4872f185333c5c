package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuizScoringTest {
	@Test
	public void fasterAnswersScoreMoreTimeOutsCostAMouseOrALife() {
		Emu.start();
		GameCanvas2 game = Emu.playLevel(1);
		Emu.set(game, "invulnerableTicks", 1000000);

		// state 5 (hole quiz) counts in steps of 5, state 9 (frog quiz) in steps of 10
		int[][] scores = { { 5, 15, 300 }, { 5, 65, 150 }, { 5, 80, 75 }, { 5, 85, 25 },
				{ 9, 20, 150 }, { 9, 90, 25 } };
		for (int[] s : scores) {
			assertEquals("state " + s[0] + " at " + s[1], s[2], quiz(game, s[0], s[1], 3));
		}

		// the hole quiz times out at exactly 100 and adds a mouse of kind 0
		int mice = Emu.num(game, "mouseCount");
		assertEquals(0, quiz(game, 5, 95, -1));
		assertEquals(mice + 1, Emu.num(game, "mouseCount"));
		int[] mouse = ((int[][]) Emu.get(game, "mice"))[mice];
		assertEquals(0, mouse[3]);

		// no 21st mouse: a wrong digit with 20 mice adds none
		Emu.set(game, "pressedDigit", -1);
		Emu.set(game, "progress", 0);
		game.screenState = 5;
		Emu.await("the quiz clock", 5000, () -> Emu.num(game, "progress") > 0);
		while (Emu.num(game, "mouseCount") < 20) {
			Emu.call(game, "addMouse", 1);
		}
		assertEquals(0, quiz(game, 5, 0, 4));
		assertEquals(20, Emu.num(game, "mouseCount"));

		// the frog quiz times out at exactly 100 and hurts the hero
		Emu.set(game, "invulnerableTicks", 0);
		assertEquals(0, quiz(game, 9, 90, -1));
		assertTrue(Emu.num(game, "deathTimer") > 0);
	}

	/** Opens a quiz with answer 3 and the given progress and digit; returns the score it gave. */
	private static int quiz(GameCanvas2 game, int state, int progress, int digit) {
		int score = Emu.num(game, "score");
		Emu.set(game, "answer", 3);
		Emu.set(game, "progress", progress);
		Emu.set(game, "pressedDigit", digit);
		game.screenState = state;
		Emu.await("play after the quiz", 8000, () -> game.screenState == 2);
		return Emu.num(game, "score") - score;
	}
}
