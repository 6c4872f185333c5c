/*
 * Walks through the character gallery in the menu. For each of the seven entries it checks the
 * selected index, the wrapped text shown, and that the sprite sheet matches the size of the image
 * file. It pages through the text with the right softkey before moving on to the next entry. After
 * wrapping back to the first entry, the left softkey leaves the gallery and the sprite is
 * released.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class CharactersTest {
	/**
	 * TEXT_IDS and NAMES share an index: entry k has text id TEXT_IDS[k] and image NAMES[k].
	 */
	private static final int[] TEXT_IDS = { 32, 24, 25, 26, 31, 27, 28 };
	private static final String[] NAMES = { "rabbit", "bear", "vulture", "mouse1", "mouse0", "witch", "devil" };

	@Test
	public void eachCharacterShowsItsTextAndSpriteNextPagesThenWrapsAndBackDropsTheSprite() throws Exception {
		Emu.start();
		Emu.toMainMenu();
		GameCanvas menu = Emu.menu();
		// The placeholder texts fit one page; the rabbit's is doubled so that it needs two.
		GameMidlet.texts[32] = GameMidlet.texts[32] + "\n" + GameMidlet.texts[32];
		Emu.press(Emu.DOWN, Emu.FIRE, Emu.FIRE);
		assertEquals(7, Emu.menuState());
		// The loop runs eight passes, n from 0 to 7; on the last pass k is back at 0, which checks
		// the wrap from the seventh entry to the first before the loop breaks.
		for (int n = 0;; n++) {
			int k = n % TEXT_IDS.length;
			assertEquals(k, Emu.num(menu, "selectedCharacter"));
			assertEquals(GameMidlet.getText(TEXT_IDS[k]).replaceAll("\\s", ""), Emu.shownText());
			Emu.await("the sprite sheet of the " + NAMES[k], 3000, () -> {
				Emu.sync();
				return Emu.get(menu, "characterImage") != null;
			});
			Image expected = Image.createImage("/img/" + NAMES[k] + ".png");
			Image shown = Emu.get(menu, "characterImage");
			assertEquals(NAMES[k], expected.getWidth() + "x" + expected.getHeight(),
					shown.getWidth() + "x" + shown.getHeight());
			assertEquals(k == 1, Emu.get(menu, "bearOverlayImage") != null);
			int pages = 0;
			while (Emu.num(menu, "scrollLine") + Emu.num(menu, "linesPerPage") < Emu.num(menu, "lineCount")) {
				int line = Emu.num(menu, "scrollLine") + Emu.num(menu, "linesPerPage");
				Emu.press(Emu.RIGHT_SOFT);
				assertEquals(line, Emu.num(menu, "scrollLine"));
				pages++;
			}
			// Only the rabbit's doubled text spans a second page.
			assertEquals(k == 0 ? 1 : 0, pages);
			if (n == TEXT_IDS.length) {
				break;
			}
			Emu.press(Emu.RIGHT_SOFT);
		}
		Emu.press(Emu.LEFT_SOFT);
		assertEquals(3, Emu.menuState());
		assertNull(Emu.get(menu, "characterImage"));
		Emu.press(Emu.FIRE); // entering again starts at the first character
		assertEquals(0, Emu.num(menu, "selectedCharacter"));
	}
}
