package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * A second Headless start makes a fresh in-memory record store, so the restart here destroys the
 * MIDlet and constructs a new GameMidlet in the same emulator, which keeps the store.
 */
public class PersistenceTest {
	@Test
	public void musicFlagHighScoreAndSavedGameSurviveARestart() throws Exception {
		GameMidlet first = Emu.start();
		Emu.toMainMenu();
		GameCanvas.highScore = 4321; // as left by an earlier game
		GameCanvas.maxLevel = 1; // level 0 finished before
		Emu.press(Emu.FIRE, Emu.DOWN, Emu.FIRE, Emu.DOWN, Emu.FIRE); // level select: start level 1
		GameCanvas2 game = Emu.game();
		assertSame(game, Emu.current());
		Emu.press(Emu.FIRE, Emu.LEFT_SOFT, Emu.RIGHT_SOFT); // play, pause, walk off to the menu
		Emu.await("the menu", 5000, () -> Emu.current() == Emu.menu());
		Emu.press(Emu.DOWN, Emu.DOWN, Emu.FIRE, Emu.FIRE, Emu.RIGHT, Emu.RIGHT_SOFT); // settings: music off
		assertFalse(GameCanvas.settingFlags[0]);
		Emu.press(Emu.LEFT_SOFT); // back saves the settings

		MIDletBridge.getMIDletAccess(first).destroyApp(true);
		// the statics as a fresh JVM has them
		GameCanvas.settingFlags = new boolean[2];
		GameCanvas.highScore = GameCanvas.maxLevel = GameCanvas.savedLevel = GameCanvas.savedLives = 0;
		Emu.midlet = new GameMidlet();
		MIDletBridge.getMIDletAccess(Emu.midlet).startApp();
		assertSame(Emu.menu(), Emu.current());
		assertFalse(GameCanvas.settingFlags[0]);
		assertFalse((Boolean) Emu.get(GameCanvas.musicController, "titleStarted"));
		assertEquals(4321, GameCanvas.highScore);
		assertEquals(1, GameCanvas.maxLevel);
		assertEquals(1, GameCanvas.savedLevel);
		assertEquals(3, GameCanvas.savedLives);
	}
}
