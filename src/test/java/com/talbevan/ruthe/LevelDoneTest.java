package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class LevelDoneTest {
	private static GameCanvas2 g;

	private static int state() {
		return Emu.num(g, "screenState");
	}

	/** Colour of the top-left pixel: each placeholder l{n}f.png has its own. */
	private static int rgb(String field) {
		int[] px = new int[1];
		((Image) Emu.get(g, field)).getRGB(px, 0, 1, 0, 0, 1, 1);
		return px[0] & 0xFFFFFF;
	}

	/** Stops track 4, lets a frame of play run, and checks the level-done dialog and its music. */
	private static void playUntilLevelDone(int textId) throws Exception {
		Player[] players = Emu.get(SoundPlayer.class, "players");
		players[4].stop();
		Emu.press(Emu.FIRE);
		Emu.await("the level-done dialog", 5000, () -> state() == 3);
		assertEquals(Player.STARTED, players[4].getState());
		Vector<String> lines = Emu.get(g, "dialogLines");
		assertEquals(GameMidlet.getText(textId), String.join("", lines));
		Emu.press('0');
		Emu.await("the level picture", 5000, () -> state() == 12);
	}

	@Test
	public void levelDoneShowsMessageAndPictureThenNextLevelOrAfterTheLastTheMenu() throws Exception {
		Emu.start();
		g = Emu.game();
		Emu.newGame();
		// place the hero on the ground at the end of the meadow
		Emu.set(g, "playerY", 0);
		Emu.set(g, "playerX", Emu.num(g, "areaStart") + Emu.num(g, "areaLength") - 45);
		playUntilLevelDone(36);
		assertEquals(0x86b274, rgb("backgroundImage")); // /img/l1f.png
		assertNotNull(Emu.get(g, "loadingImage"));
		Emu.await("the next level", 6000, () -> state() == 7);
		assertEquals(1, Emu.num(g, "levelType"));
		assertEquals(1, GameCanvas.savedLevel);
		assertEquals(3, GameCanvas.savedLives);
		assertNull(Emu.get(g, "backgroundImage"));

		// the last level, started as the level selection does, ends with all devils gone
		Emu.set(g, "screenState", 0);
		GameCanvas.savedLives = 0;
		Emu.call(g, "startLevel", 3);
		Emu.set(g, "witchHealth", 0);
		Emu.set(g, "witchPhase", 16);
		Emu.set(g, "score", GameCanvas.highScore + 1234);
		playUntilLevelDone(34);
		assertEquals(0x7476b2, rgb("backgroundImage")); // /img/l4f.png
		Emu.await("the main menu", 6000, () -> Emu.current() == Emu.menu());
		assertEquals(0, state());
		assertEquals(1, Emu.menuState());
		assertEquals(0, GameCanvas.savedLives);
		assertEquals(Emu.num(g, "score"), GameCanvas.highScore);
		assertTrue((Boolean) Emu.get(GameCanvas.musicController, "titleStarted"));
	}
}
