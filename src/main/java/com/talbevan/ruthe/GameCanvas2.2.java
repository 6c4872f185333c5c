package com.talbevan.ruthe;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that also serves as its own game-loop Runnable. It holds the screen state, the wrapped
 * dialog text, the HUD and the status panel, and draws them all by clipping cells out of sprite
 * strips.
 */
public final class GameCanvas2 extends Canvas implements Runnable {

    private boolean running = false;
    private long lastFrameTime;

    private long startTime;
    private Image introImage;
    // wrapped lines of the current dialog text
    private Vector sprites;
    // dialog box left edge
    private int lives;
    // dialog box bottom edge
    private int level;
    // dialog box width
    private int combo;
    // dialog box text height
    private int jumpHeight;
    private boolean continueRequested;
    private boolean flagB;
    private boolean loading;

    public static boolean bonusEnabled;
    private int effectStep

            = 0;
    private Image playerImage;
    private Image actorImage;
    private Image bulletImage;
    private Image bombImage;
    private Image spriteSheet;
    private Image addBullet;
    private Image buttonImage2;
    private Image buffer;
    private Image auxImage;
    private Image level3Image;
    private Image arrowImage;
    private Image loadingImage;
    private Image hintImage;
    private Image digitImage;
    private int ceilingGap;
    private int hitCount;
    private int digitWidth;
    private int digitHeight;
    private int arrowWidth;
    private int arrowHeight;
    private int progress;
    private int bonusCount;
    private int comboCount;
    // cosine of 0..90 degrees in 5 degree steps, scaled by 1000
    private final int[] cosTable = {
            1000, 996, 984, 965, 939, 906, 866, 819, 766, 707, 642, 573, 500, 422, 342, 258, 173, 87, 0
    };

    private int frameIndex = 0;

    private int comboCount2 = 0;
    private Image bushImage;
    private final int[][][] coinSets;
    public static int[][] anchorPoints = {
            {580, ((GameCanvas2) null).buttonHeight, 0, 0},
            {150, 400, 0, 0},
            {150, 560, 0, 0},
            {726, 400, 0, 0},
            {726, 560, 0, 0},
            {438, 720, 0, 0},
            {443, 880, 1, 0}
    };
    private int attackPhase;
    private int bonusStars;
    private int bonusCoins;
    private int bonus;
    private int bonusCount3;
    private int answer;
    private int hitIndex;
    int fallDelay;
    int barHeight;
    private int bonusPoints2;
    private int introFrames;
    private Font smallFont;
    private Font boldFont;
    private Font largeFont;
    public int screenState;
    private int hintTimer;
    private int levelType;
    private int cooldown;
    private int score;
    private int playerX2;
    private int playerY;
    private int impactX;
    private int colOffset;
    private int blinkMode;
    private int screenWidth;
    private int screenHeight;
    Thread gameThread;
    private Random random;


    // Wraps the text into lines no wider than the given width and centers the box vertically
    private void layoutText(String text, int x, int y, int width) {
        this.combo = width;
        this.lives = x;
        this.level = y;
        String line = "";
        String word = "";
        int index = 0;
        int length = text.length();
        this.sprites = null;
        this.sprites = new Vector();
        for (; index < length; index++) {
            char ch;
            if ((ch = text.charAt(index)) == '\n') {
                // On an overflowing '\n', line and word go in as separate entries. If line is
                // empty, that adds an empty line.
                if (this.smallFont.stringWidth(new StringBuffer().append(line).append(word).toString()) > this.combo) {
                    this.sprites.addElement(line);
                    this.sprites.addElement(word);
                } else {
                    this.sprites.addElement(new StringBuffer().append(line).append(word).toString());
                }
                line = "";
                word = "";
            } else if (ch == ' ' || ch == ',' || ch == ';' || ch == '!' || ch == '?') {
                String candidate = new StringBuffer().append(word).append(ch).toString();
                if (this.smallFont.stringWidth(new StringBuffer().append(line).append(candidate).toString()) <= this.combo) {
                    line = new StringBuffer().append(line).append(candidate).toString();
                } else {
                    // When the first word is already too wide, line is still empty here, so an
                    // empty entry is added before it.
                    this.sprites.addElement(line);
                    line = candidate;
                }
                word = "";
            } else {
                word = new StringBuffer().append(word).append(ch).toString();
            }
        }
        if (this.smallFont.stringWidth(new StringBuffer().append(line).append(word).toString()) <= this.combo) {
            this.sprites.addElement(new StringBuffer().append(line).append(word).toString());
        } else {
            this.sprites.addElement(line);
            this.sprites.addElement(word);
        }
        // Empty text still yields one (empty) line, so the box is never zero-height.
        this.jumpHeight = this.sprites.size() * this.smallFont.getHeight();
        // Bottom edge of the box, centred on screen. Example: 3 lines of 12 px give jumpHeight 36;
        // with screenHeight 320, level = 178 and the box top is 178 - 36 - 6 = 136.
        this.level = (this.screenHeight + this.jumpHeight) / 2;
    }

    public final void showIntroText() {
        if (this.levelType == 3) {
            // Level type 3 uses a narrower 80 px box, centred by starting 40 px left of the screen
            // middle.
            layoutText(GameMidlet.getText(34), this.screenWidth / 2 - 40, this.screenHeight / 2 + 30, 80);
        } else {
            layoutText(GameMidlet.getText(36), this.screenWidth / 2 - 50, this.screenHeight / 2 + 30, 100);
        }
    }

    /**
     * Precondition: layoutText must have run first, or sprites is null. The box runs from level -
     * jumpHeight - 6 up to level, and lines are drawn top-down with anchor 20 (TOP|LEFT).
     */
    public final void drawDialog(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        if (this.screenState == 1) {
            graphics.setColor(0xFFFFFF);
        } else {
            // setColor uses only the low 24 bits of this value.
            graphics.setColor(-523317629);
        }
        graphics.fillRoundRect(this.lives - 3, this.level - this.jumpHeight - 6, this.combo + 6, this.jumpHeight + 6, 5, 5);
        graphics.setColor(0);
        graphics.drawRoundRect(this.lives - 3, this.level - this.jumpHeight - 6, this.combo + 6, this.jumpHeight + 6, 5, 5);
        graphics.setFont(this.smallFont);
        for (int i = 0; i < this.sprites.size(); i++) {
            graphics.drawString(this.sprites.elementAt(i).toString(), this.lives, (this.level - this.jumpHeight) - 1 + (i * this.smallFont.getHeight()), 20);
        }
    }

    /**
     * max must be non-zero, since % 0 throws ArithmeticException.
     */
    public final int randomInt(int max) {
        return Math.abs(random.nextInt()) % max;
    }

    /**
     * With a saved game in screen state 8, only the screen state from hintTimer is restored and
     * nothing is reset. Otherwise -1 starts the intro as type 0, and other types reset and either
     * begin fresh (state 7) or reload the saved fields.
     */
    public final void startLevel(int levelType) {
        if (GameCanvas.savedGames > 0 && this.screenState == 8) {
            this.screenState = this.hintTimer;
        } else {
            this.levelType = levelType;
            this.cooldown = 3;
            this.score = 0;
            this.blinkMode = 60;
            if (levelType == -1) {
                // The parameter is reassigned too, so saveSettings records 0, not -1.
                levelType = 0;
                this.levelType = 0;
                loadImages();
            } else {
                resetState();
                if (GameCanvas.savedGames == 0) {
                    this.screenState = 7;
                } else {
                    // restore the saved game
                    this.cooldown = GameCanvas.savedGames;
                    this.score = GameCanvas.difficulty;
                    this.impactX = this.playerX2 = GameCanvas.savedValueF;
                    this.colOffset = this.playerY = GameCanvas.savedValueG;
                    this.comboCount2 = GameCanvas.savedValueE;
                    this.attackPhase = GameCanvas.savedValueH;
                    this.bonusStars = GameCanvas.savedValueJ;
                    this.bonusCoins = GameCanvas.savedValueK;
                    this.bonus = GameCanvas.savedValueL;
                    if (levelType == 0) {
                        for (int i = 0; i < this.coinSets[0].length; i++) {
                            if (this.coinSets[0][i][0] < this.playerX2 + 20) {
                                this.coinSets[0][i][2] = 30;
                            }
                        }
                    }
                    if (levelType == 2) {
                        initLevel();
                    }
                    if (levelType == 2 || levelType == 3) {
                        // Ends only if addCoin keeps raising bonusPoints2 up to the saved value.
                        while (this.bonusPoints2 < GameCanvas.savedValueI) {
                            addCoin();
                        }
                    }
                    if (levelType == 1) {
                        bonusEnabled = GameCanvas.savedValueM == 1;
                        for (int i = 0; i < 7; i++) {
                            // anchorPoints is static, so these restored scores outlive this
                            // canvas. levelScores needs at least 7 entries.
                            anchorPoints[i][2] = GameCanvas.levelScores[i];
                        }
                    }
                    updateCamera();
                    this.screenState = 2;
                }
            }
            // Runs for fresh and restored levels alike, storing the state just set up.
            GameCanvas.saveSettings(
                    levelType,
                    this.cooldown,
                    this.score,
                    this.comboCount2,
                    this.playerX2,
                    this.playerY,
                    this.attackPhase,
                    this.bonusPoints2,
                    this.bonusStars,
                    this.bonusCoins,
                    this.bonus
            );
        }
        GameCanvas.musicController.stopTitle();
        // Restarts the frame clock, so time spent setting up here is not counted as elapsed game
        // time.
        this.lastFrameTime = System.currentTimeMillis();
    }

    /**
     * Load failures are swallowed, so either image may stay null. The intro state is entered
     * regardless.
     */
    public final void loadImages() {
        try {
            this.introImage = Image.createImage("/img/intro.png");
            this.loadingImage = Image.createImage("/img/loading.png");
        } catch (Exception e) {
        }
        this.loading = false;
        this.introFrames = 0;
        this.screenState = 1;
    }

    /**
     * Drops only these seven references so gc can reclaim them; the other images are kept.
     */
    public final void releaseImages() {
        this.introImage = null;
        this.loadingImage = null;
        this.arrowImage = null;
        this.bushImage = null;
        this.bulletImage = null;
        this.playerImage = null;
        this.actorImage = null;
        System.gc();
    }

    /**
     * Every icon and digit is drawn by clipping to one cell and shifting a sprite strip left so
     * that the wanted cell lands in the clip.
     */
    public final void drawHud(Graphics graphics) {
        int comboOffset;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth - 1, this.fallDelay);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(0, 0, this.screenWidth - 1, this.fallDelay);
        if (this.levelType == 2) {
            graphics.setColor(0);
            graphics.fillRect(0, this.fallDelay, this.screenWidth, 22);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(0, this.fallDelay, this.screenWidth, 22);
            for (int i = 0; i < 10; i++) {
                boolean z;
                // The first 10 - bonusCount3 slots show the frame 10 px further along the strip;
                // the rest show the other frame.
                if (i < 10 - this.bonusCount3) {
                    z = true;
                } else {
                    z = false;
                }
                graphics.setClip((((this.screenWidth * i) / 10) + (this.screenWidth / 10 / 2)) - 5, this.fallDelay + 1, 10, 20);
                graphics.drawImage(this.hintImage, ((((this.screenWidth * i) / 10) + (this.screenWidth / 10 / 2)) - 5) - 11 - ((z ? 1 : 0) * 10), this.fallDelay + 1, 0);
            }
        }
        // six score digits
        int x = 10;
        // d is divided before each draw, so it runs 100000..1. Example: score 1234 shows 001234.
        // Higher digits of scores above 999999 are dropped.
        int d = 1000000;
        while (d != 1) {
            d /= 10;
            graphics.setClip(x, (this.fallDelay - this.digitHeight) / 2, this.digitWidth, this.digitHeight);
            graphics.drawImage(this.digitImage, x - ((this.score / d) % 10) * this.digitWidth, (this.fallDelay - this.digitHeight) / 2, 0);
            x += this.digitWidth + 1;
        }
        // One icon per remaining cooldown count, laid out leftwards from the right edge. The
        // source is shifted two extra cells.
        for (int i2 = 0; i2 < this.cooldown; i2++) {
            graphics.setClip((this.screenWidth - 3) - (this.ceilingGap * (i2 + 1)), ((this.fallDelay - this.hitCount) / 2) + 1, this.ceilingGap, this.hitCount);
            graphics.drawImage(this.hintImage, (this.screenWidth - 3) - (this.ceilingGap * ((i2 + 1) + 2)), ((this.fallDelay - this.hitCount) / 2) + 1, 0);
        }
        if (this.levelType == 1 && bonusEnabled) {
            // Level 1 with the bonus on picks a cell 54 px further right in the strip.
            comboOffset = 54;
        } else {
            comboOffset = 0;
        }
        graphics.setClip((this.screenWidth / 2) - (this.bonusCount / 2), (this.fallDelay / 2) - (this.comboCount / 2), this.bonusCount, this.comboCount);
        graphics.drawImage(this.hintImage, ((this.screenWidth / 2) - (this.bonusCount / 2)) - (this.bonusCount * this.frameIndex) - (this.ceilingGap * 3) + comboOffset, (this.fallDelay / 2) - (this.comboCount / 2), 0);
        if (this.levelType == 3) {
            // bonusStars counts out of 25. Example: 10 stars on a 240 px screen fill 96 px and
            // show "40%".
            int startX = this.screenWidth * this.bonusStars / 25;
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(12089785);
            graphics.fillRect(0, this.fallDelay + 1, startX, this.barHeight);
            graphics.setColor(0);
            graphics.fillRect(0 + startX, this.fallDelay + 1, this.screenWidth - startX, this.barHeight);
            graphics.setColor(0xFFFFFF);
            graphics.setFont(this.smallFont);
            String percent = new StringBuffer().append(Integer.toString((this.bonusStars * 100) / 25)).append("%").toString();
            graphics.drawString(percent, (this.screenWidth - this.smallFont.stringWidth(percent)) / 2, (this.fallDelay + 1) + (this.barHeight / 2) - (this.smallFont.getHeight() / 2) + 1, 20);
        }
    }

    /**
     * false releases auxImage; true loads it. If loading fails, the previous image is left in
     * place.
     */
    public final void loadIngameImage(boolean loadEffectImage) {
        if (loadEffectImage) {
            try {
                this.auxImage = Image.createImage("/img/ingamem.png");
                return;
            } catch (Exception e) {
                return;
            }
        }
        this.auxImage = null;
    }

    /**
     * Three 40 px bands starting at y 30, or at 50 on level type 2, below the extra HUD row.
     */
    public final void drawStatusPanel(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        int panelWidth = this.screenWidth - 10;
        int panelX = (this.screenWidth - panelWidth) / 2;
        int centerY = 30 + (this.levelType == 2 ? 20 : 0);

        graphics.setColor(0x808CCC);
        graphics.fillRect(panelX, centerY, panelWidth, 40);
        graphics.setColor(0x606CAC);
        graphics.fillRect(panelX, centerY + 40, panelWidth, 40);
        graphics.setColor(0x404C8C);
        graphics.fillRect(panelX, centerY + 80, panelWidth, 40);
        graphics.setColor(0);
        graphics.drawRect(panelX, centerY, panelWidth, 120);
        graphics.drawLine(panelX, centerY + 40, (panelX + panelWidth) - 1, centerY + 40);
        graphics.drawLine(panelX, centerY + 80, (panelX + panelWidth) - 1, centerY + 80);
        String statusText = GameMidlet.getText(11);

        // Full progress overrides the answer result; hitIndex -1 means nothing has been chosen
        // yet.
        if (this.progress == 100) {
            statusText = GameMidlet.getText(12);
        } else if (this.hitIndex != -1) {
            if (this.hitIndex == this.answer) {
                statusText = GameMidlet.getText(13);
            } else {
                statusText = GameMidlet.getText(14);
            }
        }
        if (this.screenWidth > 150) {
            graphics.setFont(this.largeFont);
        } else {
            graphics.setFont(this.smallFont);
        }
        graphics.drawString(statusText, panelX + 10, (centerY + 20) - (this.largeFont.getHeight() / 2), 20);
        // Assumes progress in 0..100. Example: screenWidth 240 gives panelWidth 230, and progress
        // 50 fills 110 of 220 px.
        int barWidth = (panelWidth - 10) * this.progress / 100;
        int barY = centerY + 40 + 20 - 16;
        graphics.drawRect(panelX + 4, barY - 1, panelWidth - 8, 34);
        graphics.setColor(65280);
        graphics.fillRect(panelX + 5, barY, barWidth, 32);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(panelX + 5 + barWidth, barY, panelWidth - 10 - barWidth, 32);
        if (this.screenWidth > 150) {
            graphics.setColor(0xF1DE5B);
            graphics.setFont(this.boldFont);
            graphics.drawString(GameMidlet.getText(15), panelX + 5 + 24 + 2, centerY + 80 + 20 - (this.largeFont.getHeight() / 2), 20);
        }
        // The answer hint shows only while unanswered. answer picks the cell counting from the
        // right end of the strip.
        if (this.hitIndex == -1 && this.progress != 100) {
            graphics.setClip(panelX + panelWidth - 5 - this.arrowWidth, centerY + 20 - this.arrowHeight / 2, this.arrowWidth, this.arrowHeight);
            graphics.drawImage(this.addBullet, panelX + panelWidth - 5 - this.arrowWidth * (1 + this.answer), centerY + 20 - this.arrowHeight / 2, 0);
        }
        // Level type 1 uses different cells and clip widths of buttonImage2 for both buttons.
        if (this.levelType == 1) {
            graphics.setClip(panelX + 5, centerY + 80 + 20 - 12, 23, 24);
            graphics.drawImage(this.buttonImage2, panelX + 5 - 124, centerY + 80 + 20 - 12, 0);
        } else {
            graphics.setClip(panelX + 5, centerY + 80 + 20 - 12, 24, 24);
            graphics.drawImage(this.buttonImage2, panelX + 5, centerY + 80 + 20 - 12, 0);
        }
        if (this.levelType == 1) {
            graphics.setClip(panelX + panelWidth - 10 - 48, centerY + 80 + 20 - 12, 48, 24);
            graphics.drawImage(this.buttonImage2, panelX + panelWidth - 10 - 72, centerY + 80 + 20 - 12, 0);
            return;
        }
        graphics.setClip(panelX + panelWidth - 10 - 52, centerY + 80 + 20 - 12, 52, 24);
        graphics.drawImage(this.buttonImage2, panelX + panelWidth - 10 - 52 - 72, centerY + 80 + 20 - 12, 0);
    }

    // draws the image region mirrored horizontally
    public final void drawImageRegion(Graphics graphics, Image image, int x_dest, int y_dest, int width, int height, int x_src, int y_src) {
        graphics.drawRegion(image, x_src, y_src, width, height, 2, x_dest, y_dest, 0);
    }
}
