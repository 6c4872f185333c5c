/*
 * Round-trips the stored settings record. saveSettings writes 23 ints: two setting flags, the high
 * score, max level, the eleven passed values, the bonus flag and seven anchor states. loadSettings
 * reads them back into GameCanvas statics. A record cut short after the high score must set only
 * what it holds.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsRecordTest {
	/**
	 * Lists the fields in record order after the two flags: high score, max level, then the eleven
	 * saveSettings arguments in order.
	 */
	private static int[] values() {
		return new int[] { GameCanvas.highScore, GameCanvas.maxLevel, GameCanvas.savedLevel,
				GameCanvas.savedLives, GameCanvas.savedScore, GameCanvas.savedModes, GameCanvas.savedPlayerX,
				GameCanvas.savedPlayerY, GameCanvas.savedWitchPhase, GameCanvas.savedDevilCount, GameCanvas.savedWitchHealth,
				GameCanvas.savedExitX, GameCanvas.savedExitY };
	}

	@Test
	public void allTwentyThreeIntsRoundTripAndMaxLevelRisesWithTheSavedLevelButNeverAboveTwo() {
		Emu.start();
		GameCanvas.settingFlags[0] = false;
		GameCanvas.highScore = 900;
		GameCanvas2.bonusEnabled = true;
		for (int i = 0; i < 7; i++) {
			GameCanvas2.anchorPoints[i][2] = 10 + i;
		}
		// Saving level 1 lifts maxLevel from 0 to 1, as the loaded values show.
		GameCanvas.saveSettings(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11);
		// Cleared so that the 900 read back can only come from the record.
		GameCanvas.highScore = 0;
		Emu.menu().loadSettings();
		assertFalse(GameCanvas.settingFlags[0]);
		assertTrue(GameCanvas.settingFlags[1]);
		assertArrayEquals(new int[] { 900, 1, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 }, values());
		assertEquals(1, GameCanvas.savedBonusEnabled);
		assertArrayEquals(new int[] { 10, 11, 12, 13, 14, 15, 16 }, GameCanvas.savedAnchorStates);

		// Saved level 3 raises maxLevel only to 2.
		GameCanvas.saveSettings(3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0); // the last level reached
		assertEquals(2, GameCanvas.maxLevel);
		// Saving level 0 does not lower maxLevel.
		GameCanvas.saveSettings(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0); // a new game
		Emu.menu().loadSettings();
		assertEquals(2, GameCanvas.maxLevel);
	}

	@Test
	public void aShortRecordSetsWhatItHoldsAndLeavesTheRestAtDefaults() throws Exception {
		Emu.start();
		GameCanvas.saveSettings(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11); // values that are not the defaults
		// Replaces the record with one holding only the music flag, vibration flag and high score.
		RecordStore.deleteRecordStore("ruthe");
		RecordStore rs = RecordStore.openRecordStore("ruthe", true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0); // music off
		out.writeInt(1);
		out.writeInt(55); // high score, then nothing
		rs.addRecord(bytes.toByteArray(), 0, bytes.size());
		rs.closeRecordStore();
		Emu.menu().loadSettings();
		assertFalse(GameCanvas.settingFlags[0]);
		// Every field after the high score falls back to 0, including those written by the earlier
		// save.
		assertArrayEquals(new int[] { 55, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, values());
		assertArrayEquals(new int[7], GameCanvas.savedAnchorStates);
	}
}
