/*
 * Checks pauseApp and startApp at two points. During play, pausing opens the pause screen (state
 * 6) and the title music stays off through the resume. In the menu, pausing stops the title music
 * and puts the game canvas in state 8, and resuming starts the music again.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class LifecycleTest {
	private static boolean titlePlaying() {
		Player title = ((Player[]) Emu.get(SoundPlayer.class, "players"))[0];
		// The title counts as playing only when the controller has started it and player 0 is in
		// the STARTED state.
		return (Boolean) Emu.get(GameCanvas.musicController, "titleStarted") && title.getState() == Player.STARTED;
	}

	@Test
	public void pauseOpensThePauseScreenInPlayAndStopsTheTitleResumeRestartsItOnlyInTheMenu() throws Exception {
		MIDletAccess app = MIDletBridge.getMIDletAccess(Emu.start());
		Emu.toMainMenu();
		GameCanvas2 game = Emu.game();
		Emu.press(Emu.FIRE, Emu.FIRE, Emu.RIGHT_SOFT); // new game, skip its intro
		Emu.await("the level intro text", 10000, () -> Emu.num(game, "screenState") == 7);
		Emu.press(Emu.FIRE);
		assertEquals(2, Emu.num(game, "screenState"));

		app.pauseApp();
		assertEquals(6, Emu.num(game, "screenState"));
		assertFalse(titlePlaying());
		app.startApp();
		assertFalse(titlePlaying());

		Emu.press(Emu.RIGHT_SOFT); // the rabbit walks off to the right: back to the menu
		Emu.await("the menu", 5000, () -> Emu.current() == Emu.menu());
		assertEquals(0, GameMidlet.screenState);
		assertTrue(titlePlaying());
		app.pauseApp();
		assertFalse(titlePlaying());
		assertEquals(8, Emu.num(game, "screenState"));
		app.startApp();
		assertTrue(titlePlaying());
	}
}
