package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class WrapTextTest {
	@BeforeClass
	public static void startMidlet() {
		Emu.start();
	}

	/** Wraps text width px wide (width / 8 glyphs a line); returns the lines as drawText draws them, "|" between. */
	private static String wrap(String text, int width) {
		GameCanvas menu = Emu.menu();
		Emu.call(menu, "wrapText", text, 0, 0, width, 100);
		int[][] lines = Emu.get(menu, "textLines");
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < Emu.num(menu, "lineCount"); i++) {
			StringBuilder line = new StringBuilder();
			for (int j = 0; j < Emu.num(menu, "charsPerLine"); j++) {
				line.append(Emu.GLYPHS.charAt(lines[i][j]));
			}
			s.append(i > 0 ? "|" : "").append(line.toString().replaceAll(" +$", ""));
		}
		return s.toString();
	}

	@Test
	public void breaksAfterSpacesPunctuationAndNewlinesAndCutsARunLongerThanALine() {
		assertEquals("aaaa bbbb|cccc dddd", wrap("aaaa bbbb cccc dddd", 80));
		assertEquals(2, Emu.num(Emu.menu(), "lineCount"));
		assertEquals("ab,|cd.|ef-|gh(|ij)kl", wrap("ab,cd.ef-gh(ij)kl", 40));
		assertEquals("ab|cd||ef", wrap("ab\ncd\n\nef", 80));
		// A space may hang past the line end, punctuation may not; leading spaces are skipped.
		assertEquals("aaaa bbbbb|cc", wrap("aaaa bbbbb   cc", 80));
		assertEquals("aaaa|bbbbb, cc", wrap("aaaa bbbbb, cc", 80));
		// A hard cut that ends on '#' drops the '#'.
		assertEquals("ab|cdefghijkl|mnop qr|stu", wrap("ab cdefghijklmnop qr stu", 80));
		assertEquals("ab|cdefghijk|mnop qr|stu", wrap("ab cdefghijk#mnop qr stu", 80));
	}
}
