/*
 * Opens the help from the main menu, checks its text, pages through it with the right softkey
 * until it wraps to the top, then goes back with the left softkey.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {

	@Test
	public void helpPagesWithTheRightSoftkeyWrapsToTheStartAndBackReturnsToInfo() {
		Emu.start();
		Emu.toMainMenu();
		GameCanvas menu = Emu.menu();
		// The second main-menu item leads to state 3, whose second item opens the help (state 8).
		Emu.press(Emu.DOWN, Emu.FIRE, Emu.DOWN, Emu.FIRE);
		assertEquals(8, Emu.menuState());
		assertEquals(GameMidlet.getText(1).replaceAll("\\s", ""), Emu.shownText());
		int lines = Emu.num(menu, "lineCount");
		int perPage = Emu.num(menu, "linesPerPage");
		assertTrue("help longer than two pages", lines > 2 * perPage);
		// Each page moves scrollLine by linesPerPage; with 25 lines and 10 per page the presses
		// give 10 and 20, and the next wraps to 0.
		for (int line = perPage; line < lines; line += perPage) {
			Emu.press(Emu.RIGHT_SOFT);
			assertEquals(line, Emu.num(menu, "scrollLine"));
		}
		Emu.press(Emu.RIGHT_SOFT);
		assertEquals(0, Emu.num(menu, "scrollLine"));
		Emu.press(Emu.LEFT_SOFT);
		assertEquals(3, Emu.menuState());
	}
}
