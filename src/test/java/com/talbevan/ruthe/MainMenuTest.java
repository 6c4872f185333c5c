package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

	private static String text(int id) {
		return GameMidlet.getText(id).replaceAll("\\s", "");
	}

	@Test
	public void upAndDownStayWithinTheMenuInfoItemsShowTheirTextAndTheLastItemQuits() {
		Emu.start();
		Emu.toMainMenu();
		GameCanvas menu = Emu.menu();
		GameCanvas.highScore = 1234;
		Emu.press(Emu.UP);
		assertEquals(0, Emu.num(menu, "menuIndex"));
		Emu.press(Emu.DOWN, Emu.DOWN, Emu.DOWN);
		assertEquals(3, Emu.num(menu, "menuIndex"));
		assertEquals("highscoreis1234", Emu.shownText());
		Emu.press(Emu.DOWN);
		assertEquals(text(2), Emu.shownText());
		Emu.press(Emu.FIRE); // the info items only show text
		assertEquals(1, Emu.menuState());
		Emu.press(Emu.DOWN, Emu.DOWN);
		assertEquals(5, Emu.num(menu, "menuIndex"));
		assertEquals(text(23), Emu.shownText());
		Emu.press(Emu.UP);
		assertEquals(text(2), Emu.shownText());
		Emu.press(Emu.DOWN);

		// Select quits; MicroEmulator then drops the MIDlet's context and shows its launcher. The key
		// goes in directly, as Emu.press would talk to the destroyed MIDlet's display afterwards.
		MIDletBridge.getMIDletAccess(Emu.midlet).getDisplayAccess().keyPressed(Emu.FIRE);
		Emu.await("the MIDlet to be destroyed", 5000, () -> MIDletBridge.getMIDletContext(Emu.midlet) == null);
		assertNotSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
