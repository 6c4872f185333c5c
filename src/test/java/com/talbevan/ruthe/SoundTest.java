/*
 * Checks that gameplay events start their sound tracks: a shot starts track 1, an egg hitting a
 * bear track 3, a death track 2 and the level end track 4. It also checks that damage vibrates for
 * 500 and that a shot with music off starts nothing. Vibration calls are captured through a proxy
 * swapped in for the emulator's device.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Vector;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

public class SoundTest {
	private static GameCanvas2 g;
	private static Player[] players;

	/** MicroEmulator's device cannot vibrate, so a wrapper around it records the requests. */
	private static List<Object> recordVibrations() {
		// Vector is synchronized, so calls added from whichever thread vibrates are safely read by
		// the test.
		List<Object> calls = new Vector<>();
		Device device = DeviceFactory.getDevice();
		DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(),
				new Class<?>[] { Device.class }, (proxy, m, args) -> {
					if (m.getName().equals("vibrate")) {
						calls.add(args[0]);
					}
					// Every call, vibrate included, is still forwarded to the real device.
					return m.invoke(device, args);
				}));
		return calls;
	}

	private static void awaitTrack(String what, int track) {
		Emu.await(what + " (track " + track + ")", 5000, () -> players[track].getState() == Player.STARTED);
	}

	/** Holds fire until the hero has thrown an egg. */
	private static void shoot() {
		Emu.holdUntil(Emu.FIRE, "a shot", 5000, () -> Emu.num(g, "bulletCount") > 0);
	}

	@Test
	public void shotDamageHitAndLevelDonePlayTheirTracksDamageVibratesMusicOffPlaysNothing() throws Exception {
		Emu.start();
		List<Object> vibrations = recordVibrations();
		g = Emu.newGame();
		players = Emu.get(SoundPlayer.class, "players");
		// All tracks except the title are stopped, so each await sees only a start caused by the
		// test.
		for (int i = 1; i < players.length; i++) {
			players[i].stop();
		}
		// the hero stands on the ground, a bear stands still 50 px ahead of him
		Emu.set(g, "playerY", 0);
		int x = Emu.num(g, "playerX");
		((int[][]) Emu.get(g, "bears"))[0] = new int[] { x + 50, 0, x, x + 200, 0, 0, 0, 0 };
		Emu.press(Emu.FIRE);
		shoot();
		awaitTrack("the shot", 1);
		awaitTrack("the egg hitting the bear", 3);

		GameCanvas.canVibrate = true;
		GameCanvas.settingFlags[1] = true;
		vibrations.clear();
		Emu.set(g, "invulnerableTicks", 0);
		int[] bear = ((int[][]) Emu.get(g, "bears"))[0];
		// Putting the bear on the hero with no invulnerability left makes the hero take damage.
		bear[0] = Emu.num(g, "playerX");
		bear[7] = 0;
		awaitTrack("the death animation", 2);
		// Exactly one vibration request, of 500, is expected for that damage.
		assertEquals(List.of(500), vibrations);

		Emu.await("a new life", 5000, () -> Emu.num(g, "deathTimer") == 0);
		GameCanvas.settingFlags[0] = false;
		players[1].stop();
		shoot();
		assertNotEquals(Player.STARTED, players[1].getState());

		GameCanvas.settingFlags[0] = true;
		// Placing the hero 45 px before the end of the area ends the level, after which
		// screenState is 3.
		Emu.set(g, "playerX", Emu.num(g, "areaStart") + Emu.num(g, "areaLength") - 45);
		awaitTrack("the level end", 4);
		assertEquals(3, Emu.num(g, "screenState"));
	}
}
