/*
 * Follows the startup path: the menu canvas shows first, the intro (menu state 0) follows the
 * splash, a key press skips to the main menu with the first entry selected, and the title track
 * plays.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashThenIntroSkippedByAKeyThenMainMenuWithTitleMusic() {
		Emu.start();
		assertSame(Emu.menu(), Emu.current());
		Emu.await("the intro after the splash", 5000, () -> Emu.menuState() == 0);
		Emu.press(Emu.FIRE);
		Emu.await("the main menu", 3000, () -> Emu.menuState() == 1);
		assertEquals(0, Emu.num(Emu.menu(), "menuIndex"));
		assertTrue((Boolean) Emu.get(GameCanvas.musicController, "titleStarted"));
		Player[] players = Emu.get(SoundPlayer.class, "players");
		assertEquals(Player.STARTED, players[0].getState());
	}
}
