/*
 * Walks the settings submenu with key presses and checks three things. Right, left and fire toggle
 * the music flag, and the title track stops and starts with it. The vibration entry appears only
 * when canVibrate is set. The record is written when left soft leaves settings, not before.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SettingsTest {
	@Test
	public void musicAndVibrationToggleAndBackSavesThemToTheRecordStore() throws Exception {
		Emu.start();
		Emu.toMainMenu();
		GameCanvas menu = Emu.menu();
		// The first player is watched to see the title music follow the flag.
		Player title = ((Player[]) Emu.get(SoundPlayer.class, "players"))[0];
		Emu.press(Emu.DOWN, Emu.DOWN, Emu.FIRE, Emu.DOWN);
		assertEquals(4, Emu.menuState());
		assertEquals("no vibration entry on a device that cannot vibrate", 0, Emu.num(menu, "subIndex"));

		Emu.press(Emu.FIRE);
		assertEquals(5, Emu.menuState());
		Emu.press(Emu.RIGHT);
		assertFalse(GameCanvas.settingFlags[0]);
		assertNotEquals(Player.STARTED, title.getState());
		Emu.press(Emu.LEFT);
		assertTrue(GameCanvas.settingFlags[0]);
		assertEquals(Player.STARTED, title.getState());
		Emu.press(Emu.FIRE);
		assertFalse(GameCanvas.settingFlags[0]);
		assertNotEquals(Player.STARTED, title.getState());

		// Set after the submenu was first opened, so the vibration entry shows when it is entered
		// again.
		GameCanvas.canVibrate = true;
		Emu.press(Emu.RIGHT_SOFT, Emu.DOWN, Emu.FIRE);
		assertEquals(6, Emu.menuState());
		Emu.press(Emu.RIGHT);
		assertFalse(GameCanvas.settingFlags[1]);
		Emu.press(Emu.FIRE);
		assertTrue(GameCanvas.settingFlags[1]);
		Emu.press(Emu.RIGHT_SOFT);
		assertEquals(4, Emu.menuState());
		// Opening with true creates the store if needed. No records here shows that right soft
		// alone saves nothing.
		RecordStore rs = RecordStore.openRecordStore("ruthe", true);
		assertEquals("nothing saved before back", 0, rs.getNumRecords());
		rs.closeRecordStore();

		Emu.press(Emu.LEFT_SOFT);
		assertEquals(1, Emu.menuState());
		rs = RecordStore.openRecordStore("ruthe", false);
		assertEquals("saved on back", 1, rs.getNumRecords());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.enumerateRecords(null, null, false).nextRecord()));
		rs.closeRecordStore();
		// The record starts with the music flag, then the vibration flag, each as an int 0 or 1.
		assertEquals("music", 0, in.readInt());
		assertEquals("vibration", 1, in.readInt());
	}
}
