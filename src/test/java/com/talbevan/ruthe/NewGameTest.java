/*
 * Follows a new game from the start submenu. The game canvas shows its intro until a softkey sets
 * loading. It then shows the level-0 intro text wrapped over several lines, which only FIRE leaves
 * for play. GameMidlet stays in state 1 throughout.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class NewGameTest {
	@Test
	public void newGameRunsTheIntroThenTheMeadowTextThenPlay() {
		Emu.start();
		Emu.toMainMenu();
		Emu.press(Emu.FIRE);
		assertEquals("start submenu", 2, Emu.menuState());
		assertEquals(0, Emu.num(Emu.menu(), "subIndex"));
		Emu.press(Emu.FIRE);
		GameCanvas2 game = Emu.game();
		assertSame(game, Emu.current());
		assertEquals(1, GameMidlet.screenState);
		assertEquals("game intro", 1, Emu.num(game, "screenState"));
		// Waiting for a few intro frames ensures the skip is pressed while the intro is running.
		Emu.await("intro frames", 3000, () -> Emu.num(game, "introFrame") > 2);

		Emu.press(Emu.RIGHT_SOFT);
		assertTrue("a softkey skips the intro", (Boolean) Emu.get(game, "loading"));
		Emu.await("the level 0 intro text", 5000, () -> Emu.num(game, "screenState") == 7);
		assertEquals(0, Emu.num(game, "levelType"));
		Vector<String> lines = Emu.get(game, "dialogLines");
		// The dialog drops the text's line breaks and splits it into lines, which joined give the
		// text back.
		assertEquals(GameMidlet.getText(19).replace("\n", ""), String.join("", lines));
		assertTrue("wrapped into lines", lines.size() > 2);

		Emu.press(Emu.UP);
		assertEquals("only fire leaves the text", 7, Emu.num(game, "screenState"));
		Emu.press(Emu.FIRE);
		assertEquals("play", 2, Emu.num(game, "screenState"));
		assertSame(game, Emu.current());
		assertEquals(1, GameMidlet.screenState);
	}
}
