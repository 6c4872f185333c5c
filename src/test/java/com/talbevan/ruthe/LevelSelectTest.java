/*
 * Opens level select from the start submenu with maxLevel set to 2. It checks that UP stops at
 * index 0 and DOWN stops at 2, and that the left softkey returns to the start submenu. On entering
 * again the index restarts at 0, so choosing after one DOWN starts level 1 at its intro text,
 * headed by its title.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

public class LevelSelectTest {
	private static int levelIndex() {
		return Emu.num(Emu.menu(), "levelIndex");
	}

	@Test
	public void levelSelectMovesWithinMaxLevelAndStartsTheChosenLevelWithItsIntro() {
		Emu.start();
		Emu.toMainMenu();
		GameCanvas.maxLevel = 2; // levels 0 to 2 reached before, no saved game
		Emu.press(Emu.FIRE, Emu.DOWN, Emu.FIRE);
		assertEquals(9, Emu.menuState());
		assertEquals(0, levelIndex());
		Emu.press(Emu.UP);
		assertEquals(0, levelIndex());
		Emu.press(Emu.DOWN, Emu.DOWN, Emu.DOWN);
		assertEquals(2, levelIndex());
		Emu.press(Emu.UP);
		assertEquals(1, levelIndex());
		Emu.press(Emu.LEFT_SOFT);
		assertEquals(2, Emu.menuState());
		Emu.press(Emu.FIRE, Emu.DOWN, Emu.FIRE); // level select again (from 0), choose level 1
		GameCanvas2 game = Emu.game();
		assertSame(game, Emu.current());
		assertEquals(1, Emu.num(game, "levelType"));
		assertEquals(7, Emu.num(game, "screenState"));
		Vector<?> intro = Emu.get(game, "dialogLines");
		assertEquals("The cellar", intro.elementAt(0));
	}
}
