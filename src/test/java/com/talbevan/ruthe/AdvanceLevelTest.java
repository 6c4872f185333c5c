/*
 * Tests the step from one level to the next by calling advanceLevel directly. advanceFrom sets the
 * game canvas's level, score and lives, calls the method by reflection, and checks that both
 * picture fields have been released. Going from level 1 leads to the next level's intro with a
 * saved record. Going from level 3 clears the save, keeps the higher of the run's score and the
 * best score, and shows the main menu.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class AdvanceLevelTest {
	/** Places the game canvas as the level picture leaves it (state 0 keeps the run loop idle). */
	private static GameCanvas2 advanceFrom(int levelType, int score) {
		GameCanvas2 g = Emu.game();
		Emu.set(g, "screenState", 0);
		Emu.set(g, "levelType", levelType);
		Emu.set(g, "score", score);
		Emu.set(g, "lives", 2);
		Emu.set(g, "backgroundImage", Image.createImage(1, 1));
		Emu.set(g, "loadingImage", Image.createImage(1, 1));
		Emu.call(g, "advanceLevel");
		assertNull(Emu.get(g, "backgroundImage"));
		assertNull(Emu.get(g, "loadingImage"));
		return g;
	}

	@Test
	public void nextLevelIsLoadedAndSavedAfterTheLastTheSaveIsClearedAndTheBestScoreKept() {
		Emu.start();
		Emu.newGame();
		assertSame(Emu.game(), Emu.current());

		GameCanvas2 g = advanceFrom(1, 500);
		assertEquals(7, Emu.num(g, "screenState"));
		assertEquals(2, Emu.num(g, "levelType"));
		assertNotNull(Emu.get(g, "devilImage"));
		// saved after loadLevel: the level-2 start (x 45, 17 drops), lives and score
		assertEquals(2, GameCanvas.savedLevel);
		assertEquals(2, GameCanvas.savedLives);
		assertEquals(500, GameCanvas.savedScore);
		assertEquals(45, GameCanvas.savedPlayerX);
		assertEquals(17, GameCanvas.savedWitchHealth);

		// 800 is below the run's 900, so the best score must be replaced; the later run with 100
		// must leave it at 900.
		GameCanvas.highScore = 800;
		g = advanceFrom(3, 900);
		assertEquals(0, Emu.num(g, "screenState"));
		assertEquals(3, Emu.num(g, "levelType"));
		assertEquals(0, GameCanvas.savedLives);
		assertEquals(0, GameCanvas.savedLevel);
		assertEquals(900, GameCanvas.highScore);
		// Reloading the settings checks that 900 is still the value after reading back what was
		// stored.
		Emu.call(Emu.menu(), "loadSettings");
		assertEquals(900, GameCanvas.highScore);
		assertSame(Emu.menu(), Emu.current());
		assertEquals(1, Emu.menuState());

		advanceFrom(3, 100);
		assertEquals(900, GameCanvas.highScore);
	}
}
