package com.talbevan.ruthe;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet in MicroEmulator inside the test JVM (no window, record store in memory) and
 * drives it as a player would: key codes go to the current Canvas through the emulator's display.
 */
final class Emu {
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** The characters of the bitmap font's glyphs 0..50, as GameCanvas.charToGlyph numbers them. */
	static final String GLYPHS = " abcdefghijklmnopqrstuvwxyz0123456789/\\!?.,:-()&~# ";

	static GameMidlet midlet;

	private Emu() {
	}

	/** Starts the MIDlet as MicroEmulator's Headless does and waits for its first screen. */
	static GameMidlet start() {
		Headless.main(new String[] { "--appclassloader", "system", GameMidlet.class.getName() });
		midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
		sync();
		return midlet;
	}

	private static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Waits until the emulator's event thread has handled everything queued so far. */
	static void sync() {
		final Object lock = new Object();
		final boolean[] done = { false };
		Display.getDisplay(midlet).callSerially(() -> {
			synchronized (lock) {
				done[0] = true;
				lock.notifyAll();
			}
		});
		synchronized (lock) {
			long end = System.currentTimeMillis() + 5000;
			while (!done[0] && System.currentTimeMillis() < end) {
				try {
					lock.wait(50);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		assertTrue("emulator event thread did not answer", done[0]);
		access().serviceRepaints();
	}

	static Displayable current() {
		sync();
		return Display.getDisplay(midlet).getCurrent();
	}

	/** Presses and releases one key on the current screen. */
	static void press(int... keyCodes) {
		for (int k : keyCodes) {
			access().keyPressed(k);
			access().keyReleased(k);
			sync();
		}
	}

	/** Holds a key down until the condition holds (a tap shorter than a game frame goes unseen). */
	static void holdUntil(int keyCode, String what, long millis, BooleanSupplier condition) {
		access().keyPressed(keyCode);
		sync();
		await(what, millis, condition);
		access().keyReleased(keyCode);
		sync();
	}

	/** Polls until the condition holds, for at most the given time; fails otherwise. */
	static void await(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			pause(20);
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Reads a field of the object, or a static field when the object is a Class. */
	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
			return (T) field(c, name).get(o instanceof Class ? null : o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static int num(Object o, String name) {
		return ((Number) get(o, name)).intValue();
	}

	static void set(Object o, String name, Object value) {
		try {
			Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
			field(c, name).set(o instanceof Class ? null : o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a method of the object by name (the first one with that name and argument count). */
	static Object call(Object o, String name, Object... args) {
		try {
			for (Method m : o.getClass().getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					return m.invoke(o, args);
				}
			}
			throw new AssertionError("no method " + name);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static GameCanvas menu() {
		return GameMidlet.menuCanvas;
	}

	static GameCanvas2 game() {
		return GameMidlet.gameCanvas;
	}

	static int menuState() {
		return num(menu(), "state");
	}

	/** Skips the intro after the splash with a key press and waits for the main menu (state 1). */
	static void toMainMenu() {
		await("the intro", 10000, () -> menuState() >= 0);
		// The left softkey skips the intro and does nothing in the main menu, even when it lands late.
		press(LEFT_SOFT);
		await("the main menu", 5000, () -> menuState() == 1);
	}

	/** The glyphs drawText would draw for the menu's wrapped text, spaces left out. */
	static String shownText() {
		int[][] lines = get(menu(), "textLines");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < num(menu(), "lineCount"); i++) {
			for (int j = 0; j < num(menu(), "charsPerLine"); j++) {
				s.append(GLYPHS.charAt(lines[i][j]));
			}
		}
		return s.toString().replace(" ", "");
	}

	/** Starts a level as the level select does and fires through its intro text into play. */
	static GameCanvas2 playLevel(int level) {
		GameCanvas2 game = game();
		GameCanvas.savedLives = 0;
		game.startLevel(level);
		GameMidlet.showGame();
		await("the level intro", 5000, () -> game.screenState == 7);
		press(FIRE);
		await("play", 5000, () -> game.screenState == 2);
		return game;
	}

	/** Starts a new game from the main menu and skips its intro; returns at the level-0 text. */
	static GameCanvas2 newGame() {
		toMainMenu();
		press(FIRE, FIRE);
		await("the game intro", 5000, () -> game().screenState == 1);
		press(LEFT_SOFT);
		await("the level text", 5000, () -> game().screenState == 7);
		return game();
	}
}
