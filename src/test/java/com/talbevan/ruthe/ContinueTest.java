/*
 * Checks that Continue picks up a stored game record. After writing a cellar save, the test opens
 * the start submenu and selects its second item. It expects the game canvas in play with the saved
 * level, lives, score and position, and the title music not started.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ContinueTest {
	@Test
	public void continueRestoresLivesScoreAndPositionOfTheSavedGameAndEntersPlay() {
		Emu.start();
		Emu.toMainMenu();
		GameCanvas2 game = Emu.game();
		// The record a game leaves when saved in the cellar (level 1): 2 lives, score 1234, at (500, 16).
		GameCanvas.saveSettings(1, 2, 1234, 0, 500, 16, 0, 0, 0, 0, 0);
		Emu.press(Emu.FIRE);
		assertEquals(2, Emu.menuState());
		Emu.press(Emu.DOWN, Emu.FIRE);
		assertSame(game, Emu.current());
		assertEquals(1, GameMidlet.screenState);
		assertEquals(2, Emu.num(game, "screenState"));
		assertEquals(1, Emu.num(game, "levelType"));
		assertEquals(2, Emu.num(game, "lives"));
		assertEquals(1234, Emu.num(game, "score"));
		assertEquals(500, Emu.num(game, "playerX"));
		assertEquals(16, Emu.num(game, "playerY"));
		assertFalse((Boolean) Emu.get(GameCanvas.musicController, "titleStarted"));
	}
}
