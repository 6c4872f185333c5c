/*
 * Runs the title screens of the game as a full-screen MIDP canvas: a logo splash, an animated
 * intro, nested menus, a scrolling text and character gallery, a level picker and settings
 * toggles. One int, state, drives everything: key presses go through keyPressed into onCommand,
 * which change state and indices, and a background thread repaints every 100 ms so paint can
 * redraw from that state. Text is laid out once by wrapText into rows of glyph indices that
 * drawText blits from an alphabet sprite sheet. Settings and saved progress live in static fields,
 * and loadSettings and saveSettings read and write them as a single record in the "ruthe" record
 * store.
 */
package com.talbevan.ruthe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {
	/**
	 * Set while onCommand runs, so the thread in run skips repaints until the command has changed
	 * state.
	 */
	private boolean inputBusy = false;
	/**
	 * Maps a char code to its 1-based cell in the alphabet sheet; chars not filled in by the
	 * constructor stay 0, and drawText does not draw 0.
	 */
	private int[] charGlyphs;
	/**
	 * Set by any command during the intro (state 0); run then stops the slide animation and skips
	 * the closing pause.
	 */
	private boolean introSkipped = false;
	public static boolean canVibrate = false;
	public static SoundPlayer musicController;
	private Image logoImage;
	private Image startImage;
	private Image menuImage;
	private Image subMenuImage;
	private Image buttonImage;
	private Image buttonLabelImage;
	private Image buttonDownImage;
	private Image settingsImage;
	private Image alphabetImage;
	/**
	 * Text box in screen pixels, set by wrapText; drawText clips every glyph to this rectangle.
	 */
	private int textX;
	private int textY;
	private int textWidth;
	private int textHeight;
	/**
	 * Derived by wrapText from the box size and the 8-pixel glyph advance (charWidth - 2).
	 */
	private int charsPerLine;
	private int linesPerPage;
	private int lineCount;
	/**
	 * First row of textLines shown on the current page; onCommand moves it forward one page at a
	 * time.
	 */
	private int scrollLine;
	/**
	 * Each glyph cell in the alphabet sheet is charWidth by lineHeight, but glyphs are placed 2
	 * pixels closer so they overlap.
	 */
	private int charWidth;
	private int lineHeight;
	/**
	 * Index into both characterNames and TEXT_IDS, which have the same 7 entries, so the sprite
	 * and its text always match.
	 */
	private int selectedCharacter;

	/**
	 * Text ids passed to GameMidlet.getText for the gallery, one per character in characterNames
	 * order.
	 */
	private static final int[] TEXT_IDS = { 32, 24, 25, 26, 31, 27, 28 };

	private final String[] characterNames;

	/**
	 * Per character, a list of animation frames, each as {sourceX, sourceY, width, height} inside
	 * that character's sprite sheet.
	 */
	private final int[][][] characterFrames;

	private Image characterImage;
	private Image bearOverlayImage;
	/**
	 * Values fall from 1000 to 0 over 19 entries indexed by angle / 5 for 0 to 90 degrees; the
	 * bear orbit reads entry k for x and entry 18 - k for y, then divides by 1000.
	 */
	private final int[] cosTable;
	/**
	 * Advanced once per 100 ms tick in run; drives sprite frame choice and the bear overlay
	 * rotation.
	 */
	private int frameCounter;
	/**
	 * One row per wrapped line of glyph indices; rows have charsPerLine + 1 slots so a trailing
	 * space that overhangs the line by one still fits.
	 */
	private int[][] textLines;
	/**
	 * Vertical pixel shift of the text, used for the upward ticker in the main-menu info entries;
	 * drawText resets it to 0 elsewhere.
	 */
	private int scrollOffset;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Vertical position of the intro graphic, moved down 5 pixels per tick by run.
	 */
	private int slideY;
	/**
	 * Height of one row of menuImage; the constructor splits that sheet into 12 equal rows.
	 */
	private int menuItemHeight;
	private int menuWidth;
	private int subMenuWidth;
	private int subMenuItemHeight;
	private int menuIndex;
	private int subIndex;
	private int levelIndex;
	private int buttonWidth;
	private int buttonHeight;
	private int buttonLabelWidth;
	private int buttonLabelHeight;
	private int buttonDownHalfWidth;
	private int buttonDownHeight;

	/**
	 * Per state, the row of buttonLabelImage for the left and right softkey; -1 hides that button.
	 * refreshText rewrites column 1 for states 8 and 11.
	 */
	private static final int[][] softKeyLabels = { { -1, -1 }, { -1, 0 },
			{ 1, 0 }, { 1, 0 }, { 1, 0 }, { -1, 3 }, { -1, 3 }, { 1, 2 },
			{ 1, -1 }, { 1, 0 }, { 1, -1 }, { 1, -1 } };

	/**
	 * Screen mode: -1 splash, 0 intro, 1 main menu, 2 start submenu, 3 info submenu, 4 settings
	 * submenu, 5 and 6 the two setting toggles, 7 character gallery, 8 paged text, 9 level picker.
	 */
	private int state;

	Thread gameThread;

	public GameMidlet midlet;

	/**
	 * Entry 0 controls title music, started and stopped with its changes; entry 1 is the setting
	 * offered only when canVibrate is true.
	 */
	public static boolean[] settingFlags = new boolean[2];

	public static int maxLevel;
	public static int savedLevel;
	public static int savedLives;
	public static int savedScore;
	public static int savedModes;
	public static int savedPlayerX;
	public static int savedPlayerY;
	public static int savedWitchPhase;
	public static int savedDevilCount;

	public static int savedWitchHealth;

	public static int savedExitX;
	public static int savedExitY;
	public static int savedBonusEnabled;
	public static int highScore = 0;

	/**
	 * Seven ints restored by loadSettings; saveSettings writes column 2 of
	 * GameCanvas2.anchorPoints in the same slots.
	 */
	public static int[] savedAnchorStates = new int[7];

	/**
	 * Loads the sprite sheets, derives their row and column sizes, restores settings, builds the
	 * glyph table and starts the animation thread, so the canvas is ready for paint in state -1.
	 */
	public GameCanvas() {
		Font.getFont(0, 1, 8);
		alphabetImage = null;

		textX = 9;
		textY = 117;
		textWidth = 87;
		textHeight = 54;
		charWidth = 10;
		lineHeight = 10;

		characterNames = new String[] { "rabbit", "bear", "vulture", "mouse1",
				"mouse0", "witch", "devil" };

		characterFrames = new int[][][] {
				{ { 0, 0, 18, 38 }, { 18, 0, 18, 38 }, { 36, 0, 23, 38 },
						{ 59, 0, 18, 38 }, { 77, 0, 18, 38 },
						{ 95, 0, 23, 38 }, { 118, 0, 18, 38 }, },
				{ { 0, 0, 23, 53 }, { 23, 0, 23, 53 }, { 46, 0, 23, 53 },
						{ 69, 0, 23, 53 } },
				{ { 0, 0, 38, 32 }, { 38, 0, 40, 20 }, { 40, 20, 38, 26 },
						{ 0, 32, 40, 18 } },
				{ { 0, 0, 35, 38 }, { 35, 0, 32, 38 }, { 67, 0, 35, 36 },
						{ 102, 0, 30, 37 } },
				{ { 0, 0, 24, 45 }, { 24, 0, 23, 45 }, { 49, 0, 23, 45 },
						{ 73, 0, 23, 45 } },
				{ { 0, 0, 33, 45 }, { 33, 0, 33, 45 }, { 66, 0, 33, 45 },
						{ 99, 0, 33, 45 } },
				{ { 0, 0, 52, 44 }, { 52, 0, 48, 44 }, { 0, 44, 43, 44 },
						{ 43, 44, 48, 44 } } };

		characterImage = null;

		bearOverlayImage = null;

		cosTable = new int[] { 1000, 996, 984, 965, 939, 906, 866, 819, 766,
				707, 642, 573, 500, 422, 342, 258, 173, 87, 0 };

		frameCounter = 0;
		scrollOffset = 0;
		slideY = -50;
		menuIndex = 0;
		subIndex = 0;
		levelIndex = 0;
		state = -1;

		musicController = new SoundPlayer();
		setFullScreenMode(true);

		screenWidth = getWidth();
		screenHeight = getHeight();

		settingFlags[0] = settingFlags[1] = true;
		try {
			logoImage = Image.createImage("/img/ntf.png");

			startImage = Image.createImage("/img/start.png");

			menuImage = Image.createImage("/img/mmenu.png");

			subMenuImage = Image.createImage("/img/smenu.png");

			buttonImage = Image.createImage("/img/mbut.png");

			buttonDownImage = Image.createImage("/img/mbutd.png");

			buttonLabelImage = Image.createImage("/img/mbutt.png");

			settingsImage = Image.createImage("/img/mset.png");

			alphabetImage = Image.createImage("/img/alph.png");
		} catch (Exception e1) {
		}
		// These sizes assume all images loaded; buttonDownImage holds two halves side by side and
		// buttonLabelImage holds 4 label rows.
		buttonWidth = buttonImage.getWidth();
		buttonHeight = buttonImage.getHeight();
		buttonDownHalfWidth = buttonDownImage.getWidth() / 2;
		buttonDownHeight = buttonDownImage.getHeight();
		buttonLabelWidth = buttonLabelImage.getWidth();
		buttonLabelHeight = buttonLabelImage.getHeight() / 4;
		menuWidth = menuImage.getWidth();
		// menuImage holds 6 normal rows above 6 highlighted rows, and subMenuImage holds 14 rows;
		// paint picks rows by shifting the image up a multiple of the row height.
		menuItemHeight = menuImage.getHeight() / 12;
		subMenuWidth = subMenuImage.getWidth();
		subMenuItemHeight = subMenuImage.getHeight() / 14;
		// Must run before playTitle and before painting, since it restores settingFlags and the
		// saved progress that the start submenu checks.
		loadSettings();

		musicController.playTitle();

		charGlyphs = new int[256];

		for (int i = 0; i < 256; ++i) {
			charGlyphs[i] = 0;
		}

		// Only these characters get glyphs; uppercase and anything else map to 0 and are drawn as
		// gaps.
		String alph = "abcdefghijklmnopqrstuvwxyz0123456789/\\!?.,:-()&# ";

		for (int k = 0; k < alph.length(); ++k) {
			charGlyphs[alph.charAt(k)] = charToGlyph(alph.charAt(k));
		}

		// The thread runs the splash and intro and then repaints forever; it uses the images and
		// sizes set above.
		gameThread = new Thread(this);
		gameThread.start();
	}

	/**
	 * Returns to the main menu from elsewhere, with the first item selected and title music
	 * restarted.
	 */
	public final void showMainMenu() {
		state = 1;
		menuIndex = 0;
		GameMidlet.showMenu();
		musicController.playTitle();
	}

	/**
	 * Word-wraps source into textLines for a w by h box at (x, y), breaking after punctuation,
	 * spaces or newlines. For example, with 11 chars per line, "hello there world" gives "hello
	 * there" (the space lands in the spare slot) and "world".
	 */
	public final void wrapText(String source, int x, int y, int w, int h) {
		// The trailing newline forces the last line to be flushed; the space after it only moves
		// lineStart past the end.
		String text = new StringBuffer().append(source).append("\n ")
				.toString();

		textX = x;
		textY = y;
		textWidth = w;
		textHeight = h;
		scrollLine = 0;
		// With the 8-pixel advance, a 95 by 116 box gives 11 lines of 11 chars, and 81 by 70 gives
		// 7 lines of 10 chars.
		linesPerPage = textHeight / lineHeight;
		charsPerLine = textWidth / (charWidth - 2);
		textLines = new int[50][charsPerLine + 1];
		lineCount = 0;

		int lineStart = 0;
		int lastBreak = 0;
		int length = text.length();
		boolean wrapNeeded = false;

		for (int i = 0; i < length; i++) {
			char c;

			if ((c = text.charAt(i)) == '\n') {
				wrapNeeded = true;
			}

			// These characters are the only places a line may end; a newline also forces a break
			// by itself.
			if (c == '.' || c == ',' || c == '?' || c == ' ' || c == '&'
					|| c == '\'' || c == '/' || c == '\\' || c == '('
					|| c == ')' || c == '!' || c == ':' || c == ';' || c == '*'
					|| c == '+' || c == '-' || c == '\n') {
				// A candidate that does not fit triggers a wrap, except a space or newline exactly
				// one past the limit, which is kept as lastBreak and stored in the spare slot.
				if ((i - lineStart + 1 > charsPerLine)
						&& ((i - lineStart > charsPerLine) || (c != ' ' && c != '\n'))) {
					wrapNeeded = true;
				} else {
					lastBreak = i;
				}
			}

			if (wrapNeeded) {
				// Trims the break back to the line width, for instance a word longer than a line
				// that has no earlier candidate; i moves back with it so the cut-off rest is
				// scanned again. Newlines skip the trim.
				while ((lastBreak - lineStart + 1 > charsPerLine)
						&& (c != '\n')) {
					lastBreak--;
					i--;
				}

				// Copies chars from lineStart through lastBreak as glyphs; newlines are left as 0.
				for (int j = lineStart; j <= lastBreak; j++) {
					if (text.charAt(j) != '\n') {
						textLines[lineCount][j - lineStart] = charGlyphs[text
								.charAt(j)];

						// A '#' ending a line is blanked.
						if ((textLines[lineCount][j - lineStart] == 49)
								&& (j == lastBreak)) {
							textLines[lineCount][j - lineStart] = 0;
						}
					}
				}

				wrapNeeded = false;
				// The next line starts after the break, with lastBreak reset to the current scan
				// position and leading spaces skipped.
				lineStart = (lastBreak + 1);
				lastBreak = i;

				while ((lineStart < length) && (text.charAt(lineStart) == ' ')) {
					lineStart++;
				}

				// Rescans the newline so the text between the break and it becomes its own line.
				if ((c == '\n') && (lineStart <= lastBreak)) {
					i--;
				}

				lineCount++;
			}
		}
	}

	/**
	 * Letters take cells 1 to 26 and digits 27 to 36, then punctuation; ' ' gives 50 and '#' gives
	 * 49, and anything else 0.
	 */
	public final int charToGlyph(char ch) {
		int glyph = 0;

		if ((ch >= 'a') && (ch <= 'z')) {
			glyph = 1 + (ch - 'a');
		} else if ((ch >= '0') && (ch <= '9')) {
			glyph = 27 + (ch - '0');
		} else if (ch == '/') {
			glyph = 37;
		} else if (ch == '\\') {
			glyph = 38;
		} else if (ch == '!') {
			glyph = 39;
		} else if (ch == '?') {
			glyph = 40;
		} else if (ch == '.') {
			glyph = 41;
		} else if (ch == ',') {
			glyph = 42;
		} else if (ch == ':') {
			glyph = 43;
		} else if (ch == '-') {
			glyph = 44;
		} else if (ch == '(') {
			glyph = 45;
		} else if (ch == ')') {
			glyph = 46;
		} else if (ch == '&') {
			glyph = 47;
		} else if (ch == ' ') {
			glyph = 50;
		} else if (ch == '#') {
			glyph = 49;
		}

		return glyph;
	}

	/**
	 * Draws the wrapped rows as glyph cells cut from alphabetImage, either one page starting at
	 * scrollLine or, for the main-menu info entries, all rows shifted by scrollOffset.
	 */
	public final void drawText(Graphics g) {
		/* draws text page */

		int start = this.scrollLine;
		int end = start + this.linesPerPage;

		// The info entries scroll as a ticker, so every row is drawn and the box clip hides the
		// rest.
		if ((state == 1) && (menuIndex >= 3)) {
			start = 0;
			end = lineCount;
		} else {
			this.scrollOffset = 0;
		}

		for (int i = start; i < end && i < lineCount; i++) {
			// Skips rows that lie fully above or below the box once scrollOffset is applied.
			if (this.scrollOffset + this.textY + (i - start) * lineHeight + 1 < this.textY
					+ this.textHeight
					&& (this.scrollOffset + this.textY + (i - start)
							* lineHeight + 1 + lineHeight > this.textY)) {
				for (int j = 0; j < charsPerLine; j++) {
					if (textLines[i][j] != 0) {
						// The cell clip is intersected with the box so partially scrolled rows are
						// cut at its edges.
						g.setClip(this.textX + j * (charWidth - 2),
								this.scrollOffset + this.textY + (i - start)
										* lineHeight + 1, charWidth, lineHeight);

						g.clipRect(this.textX, this.textY, this.textWidth,
								this.textHeight);
						// The sheet is 20 cells wide: glyph g sits at column (g - 1) % 20, row (g
						// - 1) / 20, so '0' (27) is column 6, row 1, and the image is moved left
						// 60 and up 10.
						g.drawImage(alphabetImage, this.textX + j
								* (charWidth - 2) - ((textLines[i][j] - 1) % 20)
								* charWidth, this.scrollOffset + this.textY
								+ (i - start) * lineHeight + 1
								- ((textLines[i][j] - 1) / 20) * lineHeight, 0);
					}
				}
			}
		}
	}

	/**
	 * Redraws the whole screen for the current state: splash or intro on their own, otherwise the
	 * background, the panels for this state and the two softkeys.
	 */
	public final void paint(Graphics g) {
		if (state == -1) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			g.drawImage(this.logoImage, (this.screenWidth - this.logoImage
					.getWidth()) / 2, (this.screenHeight - this.logoImage
					.getHeight()) / 2, 0);
			return;
		}

		// After the splash, run replaces logoImage with the full-screen background.
		g.drawImage(this.logoImage, 0, 0, 0);

		if (state == 0) {
			/* draws intro animation */

			g.setClip(37, this.slideY, 46, 84);
			// The intro graphic slides down with slideY; below it 7-pixel strips of one row of
			// startImage are repeated to the bottom of the screen.
			g.drawImage(this.startImage, -1, this.slideY - 7, 0);

			for (int i = this.slideY + 84; i < this.screenHeight; i += 7) {
				g.setClip(37, i, 46, 7);
				g.drawImage(this.startImage, -1, i, 0);
			}

			int rightX = 83;
			int rightY = this.slideY - 13;

			// Right of the graphic, 11-pixel columns step up 11 pixels each, each filled with
			// solid colour below its tile.
			for (g.setColor(0xd400c5); rightX < this.screenWidth; rightX += 11, rightY -= 11) {
				if (this.screenHeight - rightY - 30 > 0) {
					g.setClip(rightX, rightY + 30, 11, this.screenHeight - (rightY + 30));
					g.fillRect(rightX, rightY + 30, 11, this.screenHeight - (rightY + 30));
				}

				// Columns reaching the last 27 pixels of the width also reveal a 27 by 147 corner
				// piece of startImage anchored at the bottom right.
				if (rightX + 11 >= this.screenWidth - 27) {
					if (rightY + 35 >= 0) {
						g.setClip(rightX, rightY + 35, 11, this.screenHeight + 50);
					} else {
						g.setClip(rightX, 0, 11, this.screenHeight);
					}

					g.clipRect(this.screenWidth - 27, this.screenHeight - 147,
							27, 147);
					if (rightY + 35 < this.screenHeight) {
						g.drawImage(this.startImage, this.screenWidth - 27,
								this.screenHeight - 147, 0);
					}
				}

				g.setClip(rightX, rightY, 11, 50);
				g.drawImage(this.startImage, rightX - 38, rightY - 91, 0);
			}

			int leftX = 26;
			int leftY = this.slideY - 2;

			// Left of the graphic the columns step up 11 pixels per column toward x = 0, in the
			// same manner.
			while (leftX + 11 > 0) {
				g.setClip(leftX, leftY, 11, 36);
				g.drawImage(this.startImage, leftX - 49, leftY - 91, 0);

				if (this.screenHeight - leftY - 36 > 0) {
					g.setClip(leftX, leftY + 36, 11, this.screenHeight - (leftY + 36));
					g.fillRect(leftX, leftY + 36, 11, this.screenHeight - (leftY + 36));
				}

				leftX -= 11;
				leftY -= 11;
			}

			return;
		}

		int j = 0;
		int k = 0;

		if ((state >= 1) && (state <= 4)) {
			/* draws main menu */

			g.setClip(5, 48, this.menuWidth, this.menuItemHeight * 6);
			// Draws the 6 normal rows, then, in state 1, the highlighted copy of the selected row
			// from the lower half of the sheet.
			g.drawImage(this.menuImage, 5, 48, 0);

			if (state == 1) {
				g.setClip(5, 48 + this.menuIndex * this.menuItemHeight,
						this.menuWidth, this.menuItemHeight);
				g.drawImage(this.menuImage, 5, 48 - 6 * this.menuItemHeight, 0);
			}
		}

		int i = 0;
		int l = 0;

		if (state == 9) {
			/* draws level selection */

			for (i = 0; i <= GameCanvas.maxLevel; i++) {
				// Each level row shows the same label from subMenuImage row 12 (row 13 when
				// selected), plus an 8-pixel slice at source x 74 + 8 * i, so level 1 uses source
				// x 82 to 89.
				g.setClip(100, 48 + i * this.subMenuItemHeight, 38,
						this.subMenuItemHeight);

				g.drawImage(
						this.subMenuImage,
						65,
						48
								+ (i - 12 - ((i == GameCanvas.this.levelIndex) ? 1
										: 0)) * this.subMenuItemHeight, 0);

				g.setClip(140, 48 + i * this.subMenuItemHeight, 8,
						this.subMenuItemHeight);
				g.drawImage(
						this.subMenuImage,
						66 - 8 * i,
						48
								+ (i - 12 - ((i == GameCanvas.this.levelIndex) ? 1
										: 0)) * this.subMenuItemHeight, 0);
			}
		}

		if ((state == 2) || ((state == 1) && (this.menuIndex == 0))) {
			/* draws start game submenu */

			g.setClip(100, 48, this.subMenuWidth, this.subMenuItemHeight);
			g.drawImage(this.subMenuImage, 100, 48, 0);
			i = this.subMenuItemHeight;

			// The continue row appears only when lives are saved, and the level-select entry (row
			// 12, 72 pixels wide) only when maxLevel > 0; i tracks where the next row goes.
			if (GameCanvas.savedLives > 0) {
				g.setClip(100, 48 + i, this.subMenuWidth,
						this.subMenuItemHeight);
				g.drawImage(this.subMenuImage, 100, 48, 0);
				i += this.subMenuItemHeight;
			}

			if (GameCanvas.maxLevel > 0) {
				g.setClip(100, 48 + i, 72, this.subMenuItemHeight);
				g.drawImage(this.subMenuImage, 100,
						48 + i - 12 * this.subMenuItemHeight, 0);
			}

			if (state != 1) {
				// Rows 0 and 1 highlight from rows 6 and 7; the level-select entry highlights from
				// row 13 at whichever position it was drawn.
				if ((this.subIndex == 0)
						|| ((this.subIndex == 1) && (GameCanvas.savedLives > 0))) {
					g.setClip(100, 48 + this.subIndex * this.subMenuItemHeight,
							this.subMenuWidth, this.subMenuItemHeight);
					g.drawImage(this.subMenuImage, 100,
							48 - 6 * this.subMenuItemHeight, 0);
				} else {
					g.setClip(100, 48 + i, 72, this.subMenuItemHeight);
					g.drawImage(this.subMenuImage, 100,
							48 + i - 13 * this.subMenuItemHeight, 0);
				}
			}
		}
		if ((state == 3) || (state == 8) || ((state == 1) && (this.menuIndex == 1))) {
			/* draws information submenu */

			g.setClip(100, 48, this.subMenuWidth, this.subMenuItemHeight * 2);
			// Info submenu uses rows 2 and 3, highlighted from rows 8 and 9.
			g.drawImage(this.subMenuImage, 100,
					48 - this.subMenuItemHeight * 2, 0);

			if (state == 3) {
				g.setClip(100, 48 + this.subIndex * this.subMenuItemHeight,
						this.subMenuWidth, this.subMenuItemHeight);
				g.drawImage(this.subMenuImage, 100,
						48 - 8 * this.subMenuItemHeight, 0);
			}
		}

		if ((state == 4) || (state == 5) || (state == 6)
				|| ((state == 1) && (menuIndex == 2))) {
			// Settings submenu uses rows 4 and 5, but shows the second row only when the device
			// can vibrate, matching the keyPressed limit on subIndex.
			if (canVibrate) {
				g.setClip(100, 48, this.subMenuWidth, this.subMenuItemHeight * 2);
			} else {
				g.setClip(100, 48, this.subMenuWidth, this.subMenuItemHeight);
			}
			g.drawImage(this.subMenuImage, 100,
					48 - this.subMenuItemHeight * 4, 0);

			if (state == 4) {
				g.setClip(100, 48 + this.subIndex * this.subMenuItemHeight,
						this.subMenuWidth, this.subMenuItemHeight);
				g.drawImage(this.subMenuImage, 100,
						48 - 10 * this.subMenuItemHeight, 0);
			}
		}

		if ((state == 5) || (state == 6)) {
			/* draws settings menu */

			g.setClip(5, 48, (state == 5) ? 50 : 69, 11);
			// Title strip of settingsImage for the setting being edited, 50 or 69 pixels wide,
			// from source row state - 5.
			g.drawImage(this.settingsImage, 5, 48 - (state - 5) * 11, 0);

			g.setClip(5, 68, 51, 11);
			g.drawImage(this.settingsImage, 5, 68 - 22, 0);

			// A true flag highlights the left part of the choice row, a false flag the right part.
			if (settingFlags[(state - 5)]) {
				g.setClip(5, 68, 17, 11);
				g.drawImage(this.settingsImage, 5 - 56, 68, 0);
			} else {
				g.setClip(34, 68, 22, 11);
				g.drawImage(this.settingsImage, -17, 68 - 22, 0);
			}
		}

		if (((state == 7) || (state == 8)) || ((state == 1) && (menuIndex >= 3))) {
			drawText(g);
		}

		if (state == 7) {
			int centerX = this.screenWidth - 30;
			int centerY = this.screenHeight / 2;
			// Frames advance every second tick; for the bear's 4 frames, frameCounter 10 gives
			// frame 1.
			int frame = this.frameCounter / 2 % this.characterFrames[this.selectedCharacter].length;

			// The sheet is loaded on first paint after characterImage was reset to null, so
			// switching character reloads it.
			if (this.characterImage == null) {
				try {
					this.characterImage = Image
							.createImage(new StringBuffer()
									.append("/img/")
									.append(this.characterNames[this.selectedCharacter])
									.append(".png").toString());

					if (this.selectedCharacter == 1) {
						this.bearOverlayImage = Image
								.createImage("/img/bearb.png");
					} else {
						this.bearOverlayImage = null;
					}

				} catch (Exception e) {
				}
			}

			if (this.characterImage != null) {
				// The frame is centred on (screenWidth - 30, screenHeight / 2); for rabbit frame 2
				// {36, 0, 23, 38} the clip starts 11 left and 19 up, and the sheet is shifted a
				// further 36 left.
				g.setClip(centerX
						- this.characterFrames[this.selectedCharacter][frame][2]
						/ 2, centerY
						- this.characterFrames[this.selectedCharacter][frame][3]
						/ 2,
						this.characterFrames[this.selectedCharacter][frame][2],
						this.characterFrames[this.selectedCharacter][frame][3]);

				g.drawImage(this.characterImage, centerX
						- this.characterFrames[this.selectedCharacter][frame][2]
						/ 2
						- this.characterFrames[this.selectedCharacter][frame][0],
						centerY
								- this.characterFrames[this.selectedCharacter][frame][3]
								/ 2
								- this.characterFrames[this.selectedCharacter][frame][1],
						0);

				if (this.selectedCharacter == 1) {
					int dx = 0;
					int dy = 0;
					int cell = 0;

					// For the bear, 8 overlay tiles orbit at radius 18, turning 5 degrees per
					// tick. With frameCounter 3 the first tile is at 15 degrees: dx = 18 * 965 /
					// 1000 = 17, dy = 18 * 258 / 1000 = 4.
					for (int angleStep = 0; angleStep < 360; angleStep += 45) {
						int angle;

						// Angles above 90 are folded into the 0 to 90 range of cosTable, with
						// signs set per quadrant; dy is subtracted, so positive values move the
						// tile up.
						if (((angle = (angleStep + this.frameCounter * 5) % 360) < 0)
								|| (angle > 90)) {
							if (angle <= 180) {
								dx = -(18 * this.cosTable[((180 - angle) / 5)])
										/ 1000;
								dy = 18 * this.cosTable[(18 - (180 - angle) / 5)]
										/ 1000;
							} else if (angle <= 270) {
								dx = -(18 * this.cosTable[((angle - 180) / 5)])
										/ 1000;
								dy = -(18 * this.cosTable[(18 - (angle - 180) / 5)])
										/ 1000;
							} else {
								dx = 18 * this.cosTable[((360 - angle) / 5)]
										/ 1000;
								dy = -(18 * this.cosTable[(18 - (360 - angle) / 5)])
										/ 1000;
							}
						} else {
							dx = 18 * this.cosTable[(angle / 5)] / 1000;
							dy = 18 * this.cosTable[(18 - angle / 5)] / 1000;
						}

						// Tiles between 211 and 329 degrees are skipped.
						if ((angle >= 330) || (angle <= 210)) {
							g.setClip(
									centerX
											+ dx
											- 1,
									centerY
											- dy
											- this.characterFrames[this.selectedCharacter][frame][3]
											/ 2,
									this.bearOverlayImage.getWidth() / 5,
									this.bearOverlayImage.getHeight());

							g
									.drawImage(
											this.bearOverlayImage,
											centerX
													+ dx
													- 1
													- cell
													* (this.bearOverlayImage
															.getWidth() / 5),
											centerY
													- dy
													- this.characterFrames[this.selectedCharacter][frame][3]
													/ 2, 0);
						}

						// The tiles cycle through the 5 columns of bearOverlayImage, whose clip
						// width is a fifth of the image.
						cell = (cell + 1) % 5;
					}
				}

			}

		}

		// Left softkey: button body, the right half of buttonDownImage at x 21, then the label row
		// chosen in softKeyLabels.
		if (softKeyLabels[state][0] != -1) {
			/* draws left softkey label */

			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			g.drawImage(this.buttonImage, 0, this.screenHeight
					- this.buttonHeight - this.buttonDownHeight, 0);

			g.setClip(21, this.screenHeight - this.buttonHeight
					- this.buttonDownHeight + 17, this.buttonDownHalfWidth,
					this.buttonDownHeight);
			g.drawImage(this.buttonDownImage, 21 - this.buttonDownHalfWidth,
					this.screenHeight - this.buttonHeight
							- this.buttonDownHeight + 17, 0);

			g.setClip((this.buttonWidth - this.buttonLabelWidth) / 2,
					this.screenHeight - this.buttonHeight
							- this.buttonDownHeight + this.buttonHeight / 2
							- this.buttonLabelHeight / 2,
					this.buttonLabelWidth, this.buttonLabelHeight);

			g.drawImage(this.buttonLabelImage,
					(this.buttonWidth - this.buttonLabelWidth) / 2,
					this.screenHeight - this.buttonHeight
							- this.buttonDownHeight + this.buttonHeight / 2
							- this.buttonLabelHeight / 2
							- softKeyLabels[state][0] * this.buttonLabelHeight,
					0);
		}

		// The right softkey is hidden on the main-menu entries 3 and 4, whose select does nothing
		// in onCommand.
		if ((softKeyLabels[state][1] != -1)
				&& (((state != 1) || ((menuIndex != 3) && (menuIndex != 4))))) {
			/* draws right softkey label */

			g.setClip(0, 0, this.screenWidth, this.screenHeight);
			g.drawImage(this.buttonImage, this.screenWidth - this.buttonWidth,
					this.screenHeight - this.buttonHeight
							- this.buttonDownHeight, 0);

			g.setClip(this.screenWidth - this.buttonWidth + 43,
					this.screenHeight - this.buttonHeight
							- this.buttonDownHeight + 17,
					this.buttonDownHalfWidth, this.buttonDownHeight);

			g.drawImage(this.buttonDownImage, this.screenWidth
					- this.buttonWidth + 43, this.screenHeight
					- this.buttonHeight - this.buttonDownHeight + 17, 0);

			g.setClip(this.screenWidth
					- (this.buttonWidth + this.buttonLabelWidth) / 2,
					this.screenHeight - this.buttonHeight
							- this.buttonDownHeight + this.buttonHeight / 2
							- this.buttonLabelHeight / 2,
					this.buttonLabelWidth, this.buttonLabelHeight);

			g.drawImage(this.buttonLabelImage, this.screenWidth
					- (this.buttonWidth + this.buttonLabelWidth) / 2,
					this.screenHeight - this.buttonHeight
							- this.buttonDownHeight + this.buttonHeight / 2
							- this.buttonLabelHeight / 2
							- softKeyLabels[state][1] * this.buttonLabelHeight,
					0);
		}
	}

	/**
	 * Shows the splash for 2 s, plays the intro slide unless skipped, then enters the main menu
	 * and repaints every 100 ms forever.
	 */
	public final void run() {
		/* thread control */

		slideY = screenHeight + 100;

		// vibrate returns false when the device cannot vibrate, and canVibrate then hides the
		// vibration setting.
		canVibrate = GameMidlet.display.vibrate(1);

		/* runs intro animation */
		try {
			super.repaint();
			super.serviceRepaints();
			Thread.sleep(2000L);

			// The background replaces the splash logo before state 0 so the intro and every later
			// screen draw over it.
			logoImage = Image.createImage("/img/applogo.png");

			state = 0;
		} catch (Exception e) {
		}

		slideY = -50;

		// slideY moves from -50 in 5-pixel steps; on a 208-pixel screen that is 72 ticks, about 7
		// s.
		while ((slideY < screenHeight + 100) && (!introSkipped)) {
			try {
				slideY += 5;
				super.repaint();
				super.serviceRepaints();
				Thread.sleep(100L);
			} catch (Exception e) {
			}
		}

		if (!introSkipped) {
			try {
				super.repaint();
				super.serviceRepaints();
				Thread.sleep(1000L);
			} catch (Exception e) {
			}
		}

		// The intro image is released once the intro ends, since state 1 and later never draw it.
		startImage = null;
		state = 1;
		menuIndex = 0;

		/* main loop */

		while (true) {
			try {
				frameCounter++;

				// Moves the info ticker up 3 pixels per tick; once it passes 10 pixels per line
				// above the box it restarts at textHeight, just below the box.
				if ((state == 1) && (menuIndex >= 3)) {
					if (-10 * lineCount < scrollOffset) {
						scrollOffset -= 3;
					} else {
						scrollOffset = textHeight;
					}
				}

				if (!inputBusy) {
					super.repaint();
					super.serviceRepaints();
				}
				Thread.sleep(100L);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Lays out the text for the info page just entered, starting state 7 at the first character,
	 * and shows the right softkey label for state 8 only when the text needs more than one page.
	 */
	public final void refreshText() {
		/* begins new text page */

		if (state == 7) {
			characterImage = null;

			selectedCharacter = 0;

			wrapText(GameMidlet.getText(TEXT_IDS[this.selectedCharacter]), 6,
					49, 95, 116);
		} else if (state == 8) {
			wrapText(GameMidlet.getText(1), 6, 49, 95, 116);
		}

		// For example, 14 lines against 11 per page shows label row 2; 9 lines hide the button.
		if ((state == 8) || (state == 11)) {
			if (linesPerPage < lineCount) {
				softKeyLabels[state][1] = 2;
			} else {
				softKeyLabels[state][1] = -1;
			}
		}
	}

	/**
	 * Applies command 0 (back) or 1 (select) to the current state; any command during the intro
	 * only skips it.
	 */
	public final void onCommand(int command) {
		if (state == 0) {
			introSkipped = true;
			return;
		}

		inputBusy = true;

		/* processes state-dependent input */

		switch (state) {
		case 1: {
			// Main-menu items 0 to 2 open submenus 2 to 4 with the first row selected; item 5
			// quits and items 3 and 4 ignore select.
			if (command == 1) {
				if (menuIndex < 3) {
					state = 2 + menuIndex;
					subIndex = 0;
				} else if (menuIndex == 5) {
					midlet.quit();
				}
			}
			break;
		}

		case 2: {
			if (command == 0) {
				state = 1;
			} else if (command == 1) {
				// The meaning of subIndex 1 depends on saved lives, matching the rows paint draws:
				// continue when lives are saved, otherwise the level picker. A new game clears
				// savedLives and starts with -1.
				if (subIndex == 0) {
					GameCanvas.savedLives = 0;
					GameMidlet.gameCanvas.startLevel(-1);
					GameMidlet.showGame();
				} else if ((subIndex == 1) && (GameCanvas.savedLives > 0)) {
					GameMidlet.gameCanvas
							.startLevel(GameCanvas.savedLevel);
					GameMidlet.showGame();
				} else if (((subIndex == 1) && (GameCanvas.savedLives == 0))
						|| (subIndex == 2)) {
					state = 9;
					levelIndex = 0;
				}
			}
			break;
		}

		case 3: {
			if (command == 0) {
				state = 1;
			} else {
				state = 7 + subIndex;

				refreshText();
			}
			break;
		}

		case 4: {
			if (command == 0) {
				state = 1;

				// Leaving the settings submenu persists the flags by rewriting the whole record
				// with the current progress values.
				saveSettings(GameCanvas.savedLevel, GameCanvas.savedLives,
						GameCanvas.savedScore, GameCanvas.savedModes,
						GameCanvas.savedPlayerX, GameCanvas.savedPlayerY,
						GameCanvas.savedWitchPhase, GameCanvas.savedDevilCount,
						GameCanvas.savedWitchHealth, GameCanvas.savedExitX,
						GameCanvas.savedExitY);
			} else {
				state = 5 + subIndex;
			}
			break;
		}

		case 5:
		case 6: {
			// Select from a toggle screen only returns to the settings submenu; the flag is stored
			// when that submenu is left.
			if (command == 1) {
				state = 4;
			}
			break;
		}

		case 7:
		case 8: {
			if (command == 0) {
				state = 3;

				characterImage = null;
			} else if ((command == 1) && ((state == 7) || (state == 8))) {
				/* skips/wraps text */

				if (scrollLine + linesPerPage < lineCount) {
					scrollLine += linesPerPage;
				} else if (state == 8) {
					scrollLine = 0;
				} else {
					characterImage = null;

					// Moves to the next character, back to the first after the seventh, and clears
					// the sheet so paint loads the matching one.
					selectedCharacter = ((selectedCharacter + 1) % TEXT_IDS.length);
					wrapText(
							GameMidlet
									.getText(TEXT_IDS[this.selectedCharacter]),
							6, 49, 95, 116);
				}
			}
			break;
		}

		case 9: {
			if (command == 0) {
				state = 2;
			} else {
				GameCanvas.savedLives = 0;
				GameMidlet.gameCanvas.startLevel(levelIndex);
				GameMidlet.showGame();
			}
			break;
		}

		}

		inputBusy = false;
	}

	/**
	 * Lays out the ticker text for main-menu items 3 and up: the high score for item 3, text 2 for
	 * item 4 and text 23 otherwise.
	 */
	public final void showInfoText() {
		/* refreshes the text shown for the info entries of the main menu */

		if (menuIndex == 3) {
			wrapText(new StringBuffer().append("highscore is ")
					.append(GameCanvas.highScore).toString(), 95, 43, 81, 70);
		} else if (menuIndex == 4) {
			wrapText(GameMidlet.getText(2), 95, 43, 81, 70);
		} else {
			wrapText(GameMidlet.getText(23), 95, 43, 81, 70);
		}

		// Starts the ticker just below the box so it scrolls in from the bottom.
		scrollOffset = textHeight;
	}

	/**
	 * Turns key presses into commands and navigation: the two softkey codes go straight to
	 * onCommand, and otherwise the Canvas game action is used, with number keys 2, 4, 6, 8 and 5
	 * forced to UP, LEFT, RIGHT, DOWN and FIRE.
	 */
	public final void keyPressed(int keyCode) {
		if (keyCode == -6) {
			this.onCommand(0);
			return;
		} else if (keyCode == -7) {
			this.onCommand(1);
			return;
		}

		int gameAction = -1;

		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception e) {
		}

		if (keyCode == 50) {
			gameAction = 1;
		}

		if (keyCode == 52) {
			gameAction = 2;
		}

		if (keyCode == 54) {
			gameAction = 5;
		}

		if (keyCode == 56) {
			gameAction = 6;
		}

		if (keyCode == 53) {
			gameAction = 8;
		}

		switch (gameAction) {
		case 1: {
			if (state == 1) {
				if (menuIndex > 0) {
					--menuIndex;
				}

				if (menuIndex >= 3) {
					showInfoText();
				}
			}

			if (((state == 2) || (state == 3) || (state == 4)) && (subIndex > 0)) {
				--subIndex;
			}

			if ((state == 9) && (levelIndex > 0)) {
				--levelIndex;
				return;
			}
			break;
		}

		case 6: {
			if (state == 1) {
				if (menuIndex < 5) {
					++menuIndex;
				}

				if (menuIndex >= 3) {
					showInfoText();
				}
			}

			// The start submenu has 1 + one row for saved lives + one row for maxLevel > 0, so
			// subIndex may reach 1 if either holds and 2 only if both do.
			if ((state == 2) && ((subIndex < 1) && ((GameCanvas.maxLevel > 0) || (GameCanvas.savedLives > 0))
					|| (subIndex < 2) && (GameCanvas.maxLevel > 0)
					&& (GameCanvas.savedLives > 0))) {
				++subIndex;
			}

			if ((state == 3) && (subIndex < 1)) {
				++subIndex;
			}

			// The second settings row exists only on vibrating devices.
			if ((state == 4) && (canVibrate) && (subIndex < 1)) {
				++subIndex;
			}

			if ((state == 9) && (levelIndex < GameCanvas.maxLevel)) {
				++levelIndex;
				return;
			}
			break;
		}

		case 2: {
			if ((state == 2) || (state == 3) || (state == 4)) {
				onCommand(0);
				return;
			} else if ((state == 5) || (state == 6)) {
				// LEFT chooses the left option, which sets the flag true; for the music setting
				// that also starts the title music.
				settingFlags[(state - 5)] = true;

				if ((state - 5 == 0) && (settingFlags[0])) {
					musicController.playTitle();
					return;
				}
			}
			break;
		}

		// RIGHT opens the selected main-menu submenu, leaves the text screens, and on a toggle
		// screen sets the flag false, stopping music for entry 0.
		case 5: {
			if ((state == 1) && (menuIndex < 3)) {
				onCommand(1);
				return;
			}

			if ((state == 7) || (state == 8)) {
				onCommand(0);
				return;
			} else if ((state == 5) || (state == 6)) {
				settingFlags[(state - 5)] = false;
				if ((state - 5 == 0) && (!settingFlags[0])) {
					musicController.stopTitle();
					return;
				}
			}

			break;
		}

		case 8: {
			if ((state == 5) || (state == 6)) {
				// FIRE flips the current flag and starts or stops music to match for entry 0; on
				// any other screen it acts as select.
				settingFlags[(state - 5)] = !settingFlags[(state - 5)];

				if ((state - 5 == 0)) {
					if (settingFlags[0]) {
						musicController.playTitle();
						return;
					}

					musicController.stopTitle();
					return;
				}
			} else {
				onCommand(1);
			}
			break;
		}

		}
	}

	/**
	 * Resets every setting and saved value to defaults, then overwrites them from the first record
	 * of the store if one exists. Fields are read in the order saveSettings writes them, 23 ints
	 * in all, so if a read fails the fields read so far keep their values and the rest keep
	 * defaults.
	 */
	public final void loadSettings() {
		settingFlags[0] = settingFlags[1] = true;

		savedExitY = 0;
		savedExitX = savedExitY;
		savedWitchHealth = savedExitX;
		savedDevilCount = savedWitchHealth;
		savedWitchPhase = savedDevilCount;
		savedPlayerY = savedWitchPhase;
		savedPlayerX = savedPlayerY;
		savedModes = savedPlayerX;

		savedScore = savedModes;
		savedLives = savedScore;
		savedLevel = savedLives;
		maxLevel = savedLevel;

		for (int i = 0; i < 7; i++) {
			savedAnchorStates[i] = 0;
		}

		try {
			RecordStore rs;
			ByteArrayInputStream bais;
			DataInputStream dis;
			RecordEnumeration re;

			// Opening with create set to true makes an empty store on first run, leaving the
			// defaults in place.
			if ((rs = RecordStore.openRecordStore("ruthe", true))
					.getNumRecords() > 0) {
				bais = new ByteArrayInputStream((re = rs.enumerateRecords(
						null, null, false)).nextRecord());

				dis = new DataInputStream(bais);
				settingFlags[0] = (dis.readInt() == 1);
				settingFlags[1] = (dis.readInt() == 1);
				highScore = dis.readInt();
				maxLevel = dis.readInt();
				savedLevel = dis.readInt();
				savedLives = dis.readInt();
				savedScore = dis.readInt();
				savedModes = dis.readInt();
				savedPlayerX = dis.readInt();
				savedPlayerY = dis.readInt();
				savedWitchPhase = dis.readInt();
				savedDevilCount = dis.readInt();
				savedWitchHealth = dis.readInt();
				savedExitX = dis.readInt();
				savedExitY = dis.readInt();
				savedBonusEnabled = dis.readInt();

				for (int i = 0; i < 7; i++) {
					savedAnchorStates[i] = dis.readInt();
				}
			}
			rs.closeRecordStore();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Stores the given progress in the static fields and replaces the store with one fresh record
	 * of settings, high score, progress and GameCanvas2 values, in the order loadSettings reads
	 * them.
	 */
	public static final void saveSettings(int level, int savedLives,
			int savedScore, int savedModes, int savedPlayerX, int savedPlayerY,
			int savedWitchPhase, int savedDevilCount, int savedWitchHealth, int savedExitX,
			int savedExitY) {
		GameCanvas.savedLevel = level;
		GameCanvas.savedScore = savedScore;
		GameCanvas.savedModes = savedModes;
		GameCanvas.savedPlayerX = savedPlayerX;
		GameCanvas.savedPlayerY = savedPlayerY;
		GameCanvas.savedWitchPhase = savedWitchPhase;
		GameCanvas.savedDevilCount = savedDevilCount;
		GameCanvas.savedWitchHealth = savedWitchHealth;
		GameCanvas.savedExitX = savedExitX;
		GameCanvas.savedExitY = savedExitY;

		try {
			// Deleting first leaves exactly one record after addRecord, so loadSettings always
			// finds the latest one first.
			RecordStore.deleteRecordStore("ruthe");
		} catch (Exception e) {
		}

		// maxLevel only rises and is capped at 2; saving level 3 stores maxLevel 2, so the level
		// picker offers levels 0 to 2.
		if (level > GameCanvas.maxLevel) {
			GameCanvas.maxLevel = level;
		}

		if (GameCanvas.maxLevel > 2) {
			GameCanvas.maxLevel = 2;
		}

		try {
			RecordStore rs;
			ByteArrayOutputStream baos;
			DataOutputStream dos;
			byte[] bytes;

			rs = RecordStore.openRecordStore("ruthe", true);
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			dos.writeInt(settingFlags[0] ? 1 : 0);
			dos.writeInt(settingFlags[1] ? 1 : 0);
			dos.writeInt(highScore);
			dos.writeInt(GameCanvas.maxLevel);
			dos.writeInt(level);
			dos.writeInt(savedLives);
			dos.writeInt(savedScore);
			dos.writeInt(savedModes);
			dos.writeInt(savedPlayerX);
			dos.writeInt(savedPlayerY);
			dos.writeInt(savedWitchPhase);
			dos.writeInt(savedDevilCount);
			dos.writeInt(savedWitchHealth);
			dos.writeInt(savedExitX);
			dos.writeInt(savedExitY);

			// The bonus flag and the third column of each of the 7 anchor points come from
			// GameCanvas2 rather than from the saved fields here.
			dos.writeInt(GameCanvas2.bonusEnabled ? 1 : 0);

			for (int i = 0; i < 7; i++) {
				dos.writeInt(GameCanvas2.anchorPoints[i][2]);
			}
			rs.addRecord(bytes = baos.toByteArray(), 0, bytes.length);
			rs.closeRecordStore();
		} catch (Exception e) {
		}

		// The parameter shadows the static field, so the field is set here explicitly.
		GameCanvas.savedLives = savedLives;
	}

	public final void pauseMusic() {
		musicController.stopTitle();
	}

	/**
	 * The canvas callbacks start title music when it is shown and stop it when hidden.
	 */
	public final void showNotify() {
		musicController.playTitle();
	}

	public final void hideNotify() {
		musicController.stopTitle();
	}
}
