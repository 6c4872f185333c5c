package com.talbevan.ruthe;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas. Every fill spans 0..surfaceHalfWidth across and 0..surfaceY down, and
 * paint chooses the scene from state.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private boolean pendingRefresh = false;
    private long lastTick;
    private Image sceneryImage;
    private Image backgroundImage;
    private int textX;
    private int textY;
    private boolean showCornerImage;
    private Image attackImage;
    /**
     * Each row is {source x, source y, width, height}. The frames lie side by side, each x being
     * the previous x plus the previous width: 0+40=40, 40+43=83, 83+47=130.
     */
    private final int[][] attackFrameRects = {{0, 0, 40, 44}, {40, 0, 43, 44}, {83, 0, 47, 44}, {130, 0, 46, 44}};
    private int attackFrame = 0;
    private Image playerImage;
    private Image heroImage;
    private Image bulletImage;
    private Image overlayImage;
    private Image spriteSheet;
    private Image stageImage;
    private Image carImage;
    private Image coinImage2;
    private Image obstacleImage;
    private Image cornerImage;
    private int bulletWidth;
    private int bulletHeight;
    private int pickupWidth;
    private int pickupHeight;
    private int pickupX;
    private int pickupY;
    private int playerX;
    private int playerY;
    private int playerFacing;
    private int hitTimer;
    private final int[][] obstacleRects;
    private final int[][] carRects;
    private boolean flagBehind;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletKind;
    private int bulletCount;
    private int[][] enemies2;
    private int bonusPoints2;
    private int playerWidth;
    private int signHeight;
    private int finishWidth;
    private int effectFrameHeight;
    private int introFrame;
    private int currentFrame;
    public int state;
    private int walkerX;
    private int walkerDirection;
    private int terrainType;
    private int heroX;
    private int heroY;
    private int scrollX;
    private int blinkMode;
    private int facing;
    private int itemFrame;
    private int surfaceHalfWidth;
    private int surfaceY;

    /**
     * State 1 draws the intro timeline driven by introFrame. The listed play states draw the
     * scrolled world, then the HUD and, for some states, a dialog.
     */
    public final void paint(Graphics g) {
        int off;
        // State 12 shows the background image. For terrain types below 3 the corner image is also
        // drawn at the bottom-right.
        if (this.state == 12) {
            g.drawImage(this.backgroundImage, 0, 0, 0);
            if (this.terrainType < 3) {
                g.drawImage(this.cornerImage, this.surfaceHalfWidth - this.cornerImage.getWidth(), this.surfaceY - this.cornerImage.getHeight(), 0);
            }
        } else if (this.state == 1) {
            // intro: the scenery scrolls up from below during the first frames
            off = 200;
            // Frames 0–5 hold the offset at 200. Frames 6–44 lower it by 5 per frame (frame 25
            // gives 100, frame 44 gives 5), and from 45 on it stays 0, so there is no jump at
            // frame 45.
            if (this.introFrame > 5) off = this.introFrame < 45 ? 200 - (this.introFrame - 5) * 5 : 0;
            g.setColor(16766976);
            g.fillRect(0, 0, this.surfaceHalfWidth, this.surfaceY);
            // Each sky piece is drawn only when off + surfaceY passes a threshold close to the
            // piece's lower edge. Pieces still above the top of the screen are skipped.
            if (250 < off + this.surfaceY) {
                g.setColor(16495873);
                g.fillRect(0, 0, this.surfaceHalfWidth, off + this.surfaceY - 250);
            }
            if (230 < off + this.surfaceY) {
                // setClip replaces the clip instead of intersecting it, so every piece sets its
                // own. The whole sheet is drawn shifted by minus the source position, so only the
                // wanted rectangle shows through. Here the image starts at x -185, so the clip
                // shows sheet columns from 185 and rows from 243.
                g.setClip(0, off + this.surfaceY - 250, this.surfaceHalfWidth, 20);
                g.drawImage(this.sceneryImage, -185, off + this.surfaceY - 250 - 243, 0);
            }
            if (251 < off + this.surfaceY) {
                g.setClip(130, off + this.surfaceY - 300, 30, 49);
                g.drawImage(this.sceneryImage, -46, off + this.surfaceY - 300 - 179, 0);
            }
            if (320 < off + this.surfaceY) {
                g.setClip(100, off + this.surfaceY - 380, 29, 60);
                g.drawImage(this.sceneryImage, -106, off + this.surfaceY - 380 - 183, 0);
            }
            if (230 < off + this.surfaceY) {
                g.setClip(20, off + this.surfaceY - 290, 29, 60);
                g.drawImage(this.sceneryImage, -186, off + this.surfaceY - 290 - 183, 0);
            }
            if (318 < off + this.surfaceY) {
                g.setClip(140, off + this.surfaceY - 370, 30, 52);
                g.drawImage(this.sceneryImage, -95, off + this.surfaceY - 370 - 183, 0);
            }
            if (270 < off + this.surfaceY) {
                g.setClip(0, off + this.surfaceY - 340, this.surfaceHalfWidth, 70);
                g.drawImage(this.sceneryImage, 0, off + this.surfaceY - 340 - 162, 0);
            }
            if (223 < off + this.surfaceY) {
                g.setClip(70, off + this.surfaceY - 275, 30, 52);
                g.drawImage(this.sceneryImage, -165, off + this.surfaceY - 275 - 183, 0);
            }
            if (306 < off + this.surfaceY) {
                g.setClip(30, off + this.surfaceY - 350, 30, 49);
                g.drawImage(this.sceneryImage, -146, off + this.surfaceY - 350 - 179, 0);
            }
            // The ground layers are placed at surfaceY - (H - off) and drawn only once off <= H.
            // Earlier they would lie entirely below the bottom edge. This strip is 45 - off tall,
            // so it has zero height at off 45.
            if (45 >= off) {
                // The clip must be widened again here, because the previous piece left a small
                // clip that would otherwise cut this fill.
                g.setClip(0, 0, this.surfaceHalfWidth, this.surfaceY);
                g.setColor(42732);
                g.fillRect(0, this.surfaceY - (45 - off), this.surfaceHalfWidth, 45 - off);
            }
            if (103 >= off) {
                // The 28 px ground tile repeats across the width, each copy taken from sheet
                // columns 0–27.
                for (int x = 0; x < this.surfaceHalfWidth; x += 28) {
                    g.setClip(x, this.surfaceY - (103 - off), 28, 63);
                    g.drawImage(this.sceneryImage, x - 0, this.surfaceY - (103 - off) - 232, 0);
                }
            }
            int spare1 = 0;
            int spare2 = 0;
            int spare3 = 0;
            if (169 >= off) {
                g.setClip(92, this.surfaceY - (110 - off), 34, 18);
                g.drawImage(this.sceneryImage, -200, this.surfaceY - (110 - off) - 211, 0);
                g.setClip(107, this.surfaceY - (169 - off), 69, 149);
                g.drawImage(this.sceneryImage, -94, this.surfaceY - (169 - off) - 0, 0);
                // No overlay is drawn in this slot for frames 62–65. Those frames are covered by
                // the sprites drawn for 62–65 further down.
                if (this.introFrame <= 61) {
                    g.setClip(87, this.surfaceY - (169 - off) + 29, 58, 43);
                    g.drawImage(this.sceneryImage, -56, this.surfaceY - (169 - off) + 29 - 0, 0);
                } else if (this.introFrame >= 66 && this.introFrame < 85) {
                    g.setClip(87, this.surfaceY - (169 - off) + 29, 58, 43);
                    g.drawImage(this.sceneryImage, -56, this.surfaceY - (169 - off) + 29 - 86, 0);
                    g.setClip(75, this.surfaceY - (169 - off) + 42, 53, 34);
                    g.drawImage(this.sceneryImage, -137, this.surfaceY - (169 - off) + 42 - 149, 0);
                } else if (this.introFrame >= 85) {
                    g.setClip(87, this.surfaceY - (169 - off) + 29, 58, 43);
                    g.drawImage(this.sceneryImage, -56, this.surfaceY - (169 - off) + 29 - 43, 0);
                }
                if (this.introFrame > 59 && this.introFrame < 85) {
                    g.setClip(112, this.surfaceY - (169 - off) + 90, 23, 15);
                    g.drawImage(this.sceneryImage, -76, this.surfaceY - (169 - off) + 90 - 164, 0);
                } else {
                    g.setClip(112, this.surfaceY - (169 - off) + 90, 23, 15);
                    g.drawImage(this.sceneryImage, -76, this.surfaceY - (169 - off) + 90 - 149, 0);
                }
            }
            // The banner is drawn for frames 88–89 as row 0, 90–91 as row 1 and 92 onward as row
            // 2. The rows are stacked 17 px apart in the sheet, matching the clip height.
            int bannerRow = -1;
            if (this.introFrame == 88 || this.introFrame == 89) {
                bannerRow = 0;
            } else if (this.introFrame == 90 || this.introFrame == 91) {
                bannerRow = 1;
            } else if (this.introFrame > 91) {
                bannerRow = 2;
            }
            if (bannerRow >= 0) {
                g.setClip(6, this.surfaceY - 30, 96, 17);
                g.drawImage(this.sceneryImage, -259, this.surfaceY - 30 - 149 - 17 * bannerRow, 0);
            }
            int burstFrame = -1;
            // The burst plays backwards: frames 97–98 give 2, 99–100 give 1 and 101–102 give 0.
            // Each step moves 35 px across the sheet.
            if (this.introFrame >= 97 && this.introFrame <= 102) {
                burstFrame = 2 - (this.introFrame - 97) / 2;
            }
            if (burstFrame != -1) {
                g.setClip(31, this.surfaceY - 100, 35, 35);
                g.drawImage(this.sceneryImage, -50 - 35 * burstFrame, this.surfaceY - 100 - 235, 0);
            }
            if (183 >= off) {
                g.setClip(0, this.surfaceY - (120 - off), 27, 29);
                g.drawImage(this.sceneryImage, -265, this.surfaceY - (120 - off) - 200, 0);
                if (this.introFrame <= 96) {
                    g.setClip(6, this.surfaceY - (183 - off), 71, 162);
                    g.drawImage(this.sceneryImage, -66, this.surfaceY - (183 - off) - 0, 0);
                    if (this.introFrame < 78) {
                        g.setClip(44, this.surfaceY - (183 - off) + 110, 16, 16);
                        g.drawImage(this.sceneryImage, 9, this.surfaceY - (183 - off) + 110 - 127, 0);
                    }
                    if (this.introFrame >= 80) {
                        g.setClip(28, this.surfaceY - (183 - off) + 28, 45, 37);
                        g.drawImage(this.sceneryImage, 1, this.surfaceY - (183 - off) + 28 - 37, 0);
                    } else {
                        g.setClip(28, this.surfaceY - (183 - off) + 28, 45, 37);
                        g.drawImage(this.sceneryImage, 1, this.surfaceY - (183 - off) + 28 - 0, 0);
                    }
                    if (this.introFrame < 75) {
                        g.setClip(27, this.surfaceY - (183 - off) + 84, 64, 30);
                        g.drawImage(this.sceneryImage, 19, this.surfaceY - (183 - off) + 84 - 75, 0);
                    } else {
                        g.setClip(14, this.surfaceY - (183 - off) + 87, 21, 42);
                        g.drawImage(this.sceneryImage, -37, this.surfaceY - (183 - off) + 87 - 105, 0);
                    }
                    if (this.introFrame == 58 || this.introFrame == 59) {
                        g.setClip(55, this.surfaceY - (183 - off) + 61, 33, 29);
                        g.drawImage(this.sceneryImage, -274, this.surfaceY - (183 - off) + 61, 0);
                    }
                    if (this.introFrame == 60 || this.introFrame == 61) {
                        g.setClip(55, this.surfaceY - (183 - off) + 55, 46, 35);
                        g.drawImage(this.sceneryImage, -260, this.surfaceY - (183 - off) + 55 - 29, 0);
                    }
                    if (this.introFrame == 62 || this.introFrame == 63) {
                        g.setClip(55, this.surfaceY - (183 - off) + 47, 90, 42);
                        g.drawImage(this.sceneryImage, -216, this.surfaceY - (183 - off) + 47 - 65, 0);
                    }
                    if (this.introFrame == 64 || this.introFrame == 65) {
                        g.setClip(54, this.surfaceY - (183 - off) + 47, 91, 42);
                        g.drawImage(this.sceneryImage, -216, this.surfaceY - (183 - off) + 47 - 107, 0);
                    }
                }
            }
            if (this.introFrame >= 74 && this.introFrame <= 82) {
                // white flash growing and then shrinking again
                int spareArc = 0;
                int arcWidth;
                // The radius is 15, 30, 45, 60, 75 for frames 74–78, then 60, 45, 30, 15 for
                // frames 79–82. At frame 78 the circle is 150 px across, centred at
                // surfaceHalfWidth / 2, surfaceY - 90.
                if (this.introFrame <= 78) {
                    arcWidth = 15 * (this.introFrame - 73);
                } else {
                    arcWidth = 15 * (83 - this.introFrame);
                }
                g.setColor(16777215);
                // The clip is reset first, or the flash would be cut to the last sprite's
                // rectangle.
                g.setClip(0, 0, this.surfaceHalfWidth, this.surfaceY);
                g.fillArc(this.surfaceHalfWidth / 2 - arcWidth, this.surfaceY - 90 - arcWidth, 2 * arcWidth, 2 * arcWidth, 0, 360);
            }
            // The corner image is aligned to the bottom-right corner, over everything drawn before
            // it.
            if (this.introFrame == 120 || this.showCornerImage) {
                g.setClip(0, 0, this.surfaceHalfWidth, this.surfaceY);
                g.drawImage(this.cornerImage, this.surfaceHalfWidth - this.cornerImage.getWidth(), this.surfaceY - this.cornerImage.getHeight(), 0);
            }
        } else {
            // refresh(true) runs inside paint before any drawing. The flag is cleared only after
            // the call returns, so a throwing refresh is tried again on the next paint.
            if (this.pendingRefresh) {
                this.refresh(true);
                this.pendingRefresh = false;
            }
            if (this.state == 6) {
                int spare = 0;
                g.setColor(3710157);
                g.fillRect(0, 0, this.surfaceHalfWidth, this.surfaceY);
                g.setColor(8507379);
                // The ellipse is 3 * surfaceY wide and 2 * surfaceY tall, centred horizontally
                // with its top at y 5. For a surfaceY of 200 its box is 600 by 400 px.
                g.fillArc(this.surfaceHalfWidth / 2 - 3 * this.surfaceY / 2, 5, this.surfaceY * 3, this.surfaceY * 2, 0, 360);
                g.setColor(94627);
                g.fillRect(0, this.surfaceY - 10, this.surfaceHalfWidth, 10);
                g.setColor(0);
                g.fillRect(0, this.surfaceY - 10, this.surfaceHalfWidth, 1);
                g.setClip(5, this.surfaceY - 10 - 86, 64, 86);
                g.drawImage(this.stageImage, 5, this.surfaceY - 10 - 86, 0);
                g.setClip(this.surfaceHalfWidth - 5 - 64, this.surfaceY - 10 - 86, 64, 86);
                // clipRect intersects with the clip just set, so drawImageRegion is still confined
                // to this 64×86 rectangle. It uses the same source region, (0, 0), as the
                // left-hand piece.
                g.clipRect(this.surfaceHalfWidth - 5 - 64, this.surfaceY - 10 - 86, 64, 86);
                drawImageRegion(g, this.stageImage, this.surfaceHalfWidth - 5 - 64, this.surfaceY - 10 - 86, 64, 86, 0, 0);
                g.setClip(this.surfaceHalfWidth / 2 - 4, (this.surfaceY - 10 - 56) + 5, 8, 56);
                g.drawImage(this.stageImage, this.surfaceHalfWidth / 2 - 4 - 64, (this.surfaceY - 10 - 56) + 5, 0);
                g.setClip(this.surfaceHalfWidth / 2 - 4 - 55, (this.surfaceY - 10 - 56) + 6 + 5, 55, 18);
                g.drawImage(this.stageImage, this.surfaceHalfWidth / 2 - 4 - 55 - 72, (this.surfaceY - 10 - 56) + 6 + 5, 0);
                g.setClip(this.surfaceHalfWidth / 2 + 4, (this.surfaceY - 10 - 56) + 7 + 5, 39, 18);
                g.drawImage(this.stageImage, this.surfaceHalfWidth / 2 + 4 - 72, ((this.surfaceY - 10 - 56) + 7 + 5) - 19, 0);
                // frameRects rows are {source x, source y, width, height}. The walker cycles the
                // first 7 rows and is centred on walkerX, with its feet 4 px into the 10 px ground
                // strip.
                if (this.walkerDirection > 0) {
                    g.setClip(this.walkerX - this.frameRects[this.currentFrame % 7][2] / 2, this.surfaceY - 10 - this.frameRects[this.currentFrame % 7][3] + 4, this.frameRects[this.currentFrame % 7][2], this.frameRects[this.currentFrame % 7][3]);
                    g.drawImage(this.heroImage, this.walkerX - this.frameRects[this.currentFrame % 7][2] / 2 - this.frameRects[this.currentFrame % 7][0], (this.surfaceY - 10 - this.frameRects[this.currentFrame % 7][3] + 4) - this.frameRects[this.currentFrame % 7][1], 0);
                } else {
                    g.setClip(this.walkerX - this.frameRects[(this.walkerDirection == 0) ? 0 : (this.currentFrame % 7)][2] / 2, this.surfaceY - 10 - this.frameRects[(this.walkerDirection == 0) ? 0 : (this.currentFrame % 7)][3] + 4, this.frameRects[(this.walkerDirection == 0) ? 0 : (this.currentFrame % 7)][2], this.frameRects[(this.walkerDirection == 0) ? 0 : (this.currentFrame % 7)][3]);
                    g.clipRect(this.walkerX - this.frameRects[(this.walkerDirection == 0) ? 0 : (this.currentFrame % 7)][2] / 2, this.surfaceY - 10 - this.frameRects[(this.walkerDirection == 0) ? 0 : (this.currentFrame % 7)][3] + 4, this.frameRects[(this.walkerDirection == 0) ? 0 : (this.currentFrame % 7)][2], this.frameRects[(this.walkerDirection == 0) ? 0 : (this.currentFrame % 7)][3]);
                    drawImageRegion(g, this.heroImage, this.walkerX - this.frameRects[this.currentFrame % 7][2] / 2, this.surfaceY - 10 - this.frameRects[this.currentFrame % 7][3] + 4, this.frameRects[this.currentFrame % 7][2], this.frameRects[this.currentFrame % 7][3], this.frameRects[this.currentFrame % 7][0], this.frameRects[this.currentFrame % 7][1]);
                }
            }
            // World positions are mirrored onto the screen. Screen x is surfaceHalfWidth - (worldX
            // - scrollX), so a larger world x lands further left. Screen y is surfaceY - worldY -
            // height, so world y counts upward from the bottom edge. Every sprite in this branch
            // uses this mapping, and each visibility test checks a world span against scrollX ..
            // scrollX + surfaceHalfWidth.
            if (this.state == 2 || this.state == 3 || this.state == 5 || this.state == 7 || this.state == 9 || this.state == 10 || this.state == 11) {
                if (this.terrainType == 3) {
                    g.setColor(16763904);
                    g.fillRect(0, 0, this.surfaceHalfWidth, this.surfaceY);
                    g.setColor(7906757);
                    g.fillRect(0, this.surfaceY - 20, this.surfaceHalfWidth, 20);
                    g.setColor(0);
                    g.fillRect(0, this.surfaceY - 20 - 1, this.surfaceHalfWidth, 1);
                    g.setColor(12622336);
                    g.fillRect(0, this.surfaceY - 30, this.surfaceHalfWidth, 9);
                    if (-this.surfaceHalfWidth / 2 + this.surfaceHalfWidth + this.carRects[1][2] + this.carRects[1][2] / 2 - 2 < this.scrollX + this.surfaceHalfWidth
                            && -this.surfaceHalfWidth / 2 + this.surfaceHalfWidth * 2 + this.carRects[1][2] + this.carRects[1][2] / 2 - 2 > this.scrollX) {
                        g.setClip(-(-this.surfaceHalfWidth / 2 + this.surfaceHalfWidth - this.scrollX) - this.carRects[1][2] * 3 / 2 + 4, 50, this.surfaceHalfWidth, 70);
                        g.drawImage(this.sceneryImage, -(-this.surfaceHalfWidth / 2 + this.surfaceHalfWidth - this.scrollX) - this.carRects[1][2] * 3 / 2 + 4, -112, 0);
                    }
                    // repeating columns scrolled with the view
                    for (int j = -((this.scrollX + this.surfaceHalfWidth / 2) % (this.surfaceHalfWidth + this.carRects[1][2] - 2)); j < this.surfaceHalfWidth + 30; j += this.surfaceHalfWidth + this.carRects[1][2] - 2) {
                        // A column is skipped when j + half its base width is <= 0, because its
                        // left edge would then be at or past the right edge of the screen.
                        if (j + this.carRects[0][2] / 2 > 0) {
                            int spare = 0;
                            g.setClip(this.surfaceHalfWidth - j - this.carRects[0][2] / 2, this.surfaceY - 20 - this.carRects[0][3], this.carRects[0][2], this.carRects[0][3]);
                            g.drawImage(this.carImage, this.surfaceHalfWidth - j - this.carRects[0][2] / 2 - this.carRects[0][0], (this.surfaceY - 20 - this.carRects[0][3]) - this.carRects[0][1], 0);
                            // Body tiles are stacked from the top of the base up to surfaceY, one
                            // carRects[1] height apart.
                            for (int y = 20 + this.carRects[0][3]; y < this.surfaceY; y += this.carRects[1][3]) {
                                g.setClip(this.surfaceHalfWidth - j - this.carRects[1][2] / 2, this.surfaceY - y - this.carRects[1][3], this.carRects[1][2], this.carRects[1][3]);
                                g.drawImage(this.carImage, this.surfaceHalfWidth - j - this.carRects[1][2] / 2 - this.carRects[1][0], (this.surfaceY - y - this.carRects[1][3]) - this.carRects[1][1], 0);
                            }
                        }
                    }
                    int spareA = 0;
                    int spareB = 0;
                    // These pieces cover world x 200–294: carRects[2] at 287, eight carRects[3]
                    // posts 10 px apart at 207–277, and carRects[4] at 200.
                    if (this.scrollX + this.surfaceHalfWidth > 200 && 294 > this.scrollX) {
                        g.setClip(this.surfaceHalfWidth - (287 - this.scrollX) - 7, this.surfaceY - 10 - this.carRects[2][3], this.carRects[2][2], this.carRects[2][3]);
                        g.drawImage(this.carImage, this.surfaceHalfWidth - (287 - this.scrollX) - 7 - this.carRects[2][0], (this.surfaceY - 10 - this.carRects[2][3]) - this.carRects[2][1], 0);
                        for (int post = 0; post < 8; ++post) {
                            g.setClip(this.surfaceHalfWidth - (207 + post * 10 - this.scrollX) - 10, this.surfaceY - 10 - this.carRects[3][3], this.carRects[3][2], this.carRects[3][3]);
                            g.drawImage(this.carImage, this.surfaceHalfWidth - (207 + post * 10 - this.scrollX) - 10 - this.carRects[3][0], (this.surfaceY - 10 - this.carRects[3][3]) - this.carRects[3][1], 0);
                        }
                        g.setClip(this.surfaceHalfWidth - (200 - this.scrollX) - 7, this.surfaceY - 10 - this.carRects[4][3], this.carRects[4][2], this.carRects[4][3]);
                        g.drawImage(this.carImage, this.surfaceHalfWidth - (200 - this.scrollX) - 7 - this.carRects[4][0], (this.surfaceY - 10 - this.carRects[4][3]) - this.carRects[4][1], 0);
                    }
                    // Each prop's right edge sits at its world x, and it uses carRects row 11 +
                    // index, so carRects needs at least 15 rows. A prop is drawn only while propX
                    // .. propX + width overlaps the view.
                    int[] propX = {420, 210, 140, 340};
                    int[] propY = {10, 35, 10, 10};
                    for (int prop = 0; prop < 4; ++prop) {
                        if (this.scrollX + this.surfaceHalfWidth > propX[prop] && propX[prop] + this.carRects[11 + prop][2] > this.scrollX) {
                            g.setClip(this.surfaceHalfWidth - (propX[prop] - this.scrollX) - this.carRects[11 + prop][2], this.surfaceY - propY[prop] - this.carRects[11 + prop][3], this.carRects[11 + prop][2], this.carRects[11 + prop][3]);
                            g.drawImage(this.carImage, this.surfaceHalfWidth - (propX[prop] - this.scrollX) - this.carRects[11 + prop][2] - this.carRects[11 + prop][0], (this.surfaceY - propY[prop] - this.carRects[11 + prop][3]) - this.carRects[11 + prop][1], 0);
                        }
                    }
                    // This sign spans world x 250–284 and is cut from the scenery sheet at (292,
                    // 211), 34×18.
                    if (this.scrollX + this.surfaceHalfWidth > 250 && 284 > this.scrollX) {
                        g.setClip(this.surfaceHalfWidth - (250 - this.scrollX) - 34, this.surfaceY - 32 - 18, 34, 18);
                        g.drawImage(this.sceneryImage, this.surfaceHalfWidth - (250 - this.scrollX) - 34 - 292, this.surfaceY - 32 - 18 - 211, 0);
                    }
                    // The hero is drawn in exactly one of two places. With flagBehind it is drawn
                    // here, before the player, enemies, pickup and bullets, which then cover it.
                    // Otherwise it is drawn after the enemies.
                    if (this.flagBehind) {
                        try {
                            // A non-zero blinkMode hides the hero when currentFrame % 10 is 7, 8
                            // or 9, so it shows 7 of every 10 frames. Any exception from drawing
                            // the hero is swallowed, so the rest of the frame still paints. The
                            // extra sprite for itemFrame 23 is outside the try.
                            if (this.blinkMode == 0 || this.currentFrame % 10 < 7) {
                                if (this.facing == 1) {
                                    g.setClip(this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[this.itemFrame][2] / 2, this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3], this.frameRects[this.itemFrame][2], this.frameRects[this.itemFrame][3]);
                                    g.drawImage(this.heroImage, this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[this.itemFrame][2] / 2 - this.frameRects[this.itemFrame][0], (this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3]) - this.frameRects[this.itemFrame][1], 0);
                                } else {
                                    g.setClip(this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[this.itemFrame][2] / 2, this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3], this.frameRects[this.itemFrame][2], this.frameRects[this.itemFrame][3]);
                                    g.clipRect(this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[this.itemFrame][2] / 2, this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3], this.frameRects[this.itemFrame][2], this.frameRects[this.itemFrame][3]);
                                    drawImageRegion(g, this.heroImage, this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[this.itemFrame][2] / 2, this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3], this.frameRects[this.itemFrame][2], this.frameRects[this.itemFrame][3], this.frameRects[this.itemFrame][0], this.frameRects[this.itemFrame][1]);
                                }
                            }
                        } catch (Exception ex) {}
                        // For itemFrame 23 a second sprite, frameRects[25], is centred on the hero
                        // 1 px above its top.
                        if (this.itemFrame == 23) {
                            g.setClip(this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[25][2] / 2, this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3] - 1 - this.frameRects[25][3], this.frameRects[25][2], this.frameRects[25][3]);
                            g.drawImage(this.heroImage, this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[25][2] / 2 - this.frameRects[25][0], (this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3] - 1 - this.frameRects[25][3]) - this.frameRects[25][1], 0);
                        }
                    }
                    // The player is drawn while hitTimer is below 16 and its x ± half its width
                    // overlaps the view. A running attack is drawn even off-screen so that it
                    // advances to its end.
                    if ((this.hitTimer < 16 && this.scrollX < this.playerX + this.playerWidth / 2 && this.playerX - this.playerWidth / 2 < this.scrollX + this.surfaceHalfWidth) || this.attackFrame > 0) {
                        if (this.attackFrame > 0) {
                            if (this.playerFacing == 1) {
                                g.setClip(this.surfaceHalfWidth - (this.playerX - this.scrollX) - this.playerWidth / 2, this.surfaceY - this.playerY - this.attackFrameRects[this.attackFrame - 1][3], this.attackFrameRects[this.attackFrame - 1][2], this.attackFrameRects[this.attackFrame - 1][3]);
                                g.drawImage(this.attackImage, this.surfaceHalfWidth - (this.playerX - this.scrollX) - this.playerWidth / 2 - this.attackFrameRects[this.attackFrame - 1][0], (this.surfaceY - this.playerY - this.attackFrameRects[this.attackFrame - 1][3]) - this.attackFrameRects[this.attackFrame - 1][1], 0);
                            } else {
                                // This branch anchors the attack frame so that its right edge sits
                                // half a player width to the right of the player's centre. The
                                // other facing puts the left edge at the centre minus half a
                                // player width.
                                g.setClip(this.surfaceHalfWidth - (this.playerX - this.scrollX) - (this.attackFrameRects[this.attackFrame - 1][2] - this.playerWidth / 2), this.surfaceY - this.playerY - this.attackFrameRects[this.attackFrame - 1][3], this.attackFrameRects[this.attackFrame - 1][2], this.attackFrameRects[this.attackFrame - 1][3]);
                                g.clipRect(this.surfaceHalfWidth - (this.playerX - this.scrollX) - (this.attackFrameRects[this.attackFrame - 1][2] - this.playerWidth / 2), this.surfaceY - this.playerY - this.attackFrameRects[this.attackFrame - 1][3], this.attackFrameRects[this.attackFrame - 1][2], this.attackFrameRects[this.attackFrame - 1][3]);
                                drawImageRegion(g, this.attackImage, this.surfaceHalfWidth - (this.playerX - this.scrollX) - (this.attackFrameRects[this.attackFrame - 1][2] - this.playerWidth / 2), this.surfaceY - this.playerY - this.attackFrameRects[this.attackFrame - 1][3], this.attackFrameRects[this.attackFrame - 1][2], this.attackFrameRects[this.attackFrame - 1][3], this.attackFrameRects[this.attackFrame - 1][0], 0);
                            }
                        } else {
                            g.setClip(this.surfaceHalfWidth - (this.playerX - this.scrollX) - this.playerWidth / 2, this.surfaceY - this.playerY - this.signHeight, this.playerWidth, this.signHeight);
                            if (this.playerFacing == 1) {
                                // Player frames sit side by side, playerWidth apart, and
                                // signHeight is the player's height. The frame changes every 2
                                // paints and cycles through 4. At currentFrame 13 the frame is 6 %
                                // 4 = 2, source x 2 * playerWidth.
                                g.drawImage(this.playerImage, this.surfaceHalfWidth - (this.playerX - this.scrollX) - this.playerWidth / 2 - this.currentFrame / 2 % 4 * this.playerWidth, this.surfaceY - this.playerY - this.signHeight, 0);
                            } else {
                                g.clipRect(this.surfaceHalfWidth - (this.playerX - this.scrollX) - this.playerWidth / 2, this.surfaceY - this.playerY - this.signHeight, this.playerWidth, this.signHeight);
                                drawImageRegion(g, this.playerImage, this.surfaceHalfWidth - (this.playerX - this.scrollX) - this.playerWidth / 2, this.surfaceY - this.playerY - this.signHeight, this.playerWidth, this.signHeight, this.currentFrame / 2 % 4 * this.playerWidth, 0);
                            }
                        }
                        if (this.attackFrame > 0) {
                            // The attack animation advances here, inside paint, so its speed
                            // follows the paint rate. It runs 1→2→3→4→0: four painted frames, then
                            // it ends. The pickup check further down reads the value already
                            // advanced, so the pickup reappears in the same paint that ends the
                            // attack.
                            this.attackFrame = (this.attackFrame + 1) % 5;
                        }
                    }
                    // For hitTimer 1–14, the effect alternates between two frames, finishWidth
                    // apart, on every paint.
                    if (this.hitTimer > 0 && this.hitTimer < 15) {
                        g.setClip(this.surfaceHalfWidth - (this.playerX - this.scrollX) - this.finishWidth / 2, this.surfaceY - this.playerY - this.effectFrameHeight, this.finishWidth, this.effectFrameHeight);
                        g.drawImage(this.bulletImage, this.surfaceHalfWidth - (this.playerX - this.scrollX) - this.finishWidth / 2 - this.finishWidth * (this.currentFrame % 2), this.surfaceY - this.playerY - this.effectFrameHeight, 0);
                    }
                    // The first bonusPoints2 rows of enemies2 are drawn. In each row, [0] and [1]
                    // are the world x and y, [7] selects the obstacleRects entry, and [3] == 1
                    // routes the draw through drawImageRegion. The sprite is skipped unless x ±
                    // half its width overlaps the view.
                    for (int enemy = 0; enemy < this.bonusPoints2; ++enemy) {
                        if (this.scrollX < this.enemies2[enemy][0] + this.obstacleRects[this.enemies2[enemy][7]][2] / 2 && this.enemies2[enemy][0] - this.obstacleRects[this.enemies2[enemy][7]][2] / 2 < this.scrollX + this.surfaceHalfWidth) {
                            g.setClip(this.surfaceHalfWidth - (this.enemies2[enemy][0] - this.scrollX) - this.obstacleRects[this.enemies2[enemy][7]][2] / 2, this.surfaceY - this.enemies2[enemy][1] - this.obstacleRects[this.enemies2[enemy][7]][3], this.obstacleRects[this.enemies2[enemy][7]][2], this.obstacleRects[this.enemies2[enemy][7]][3]);
                            if (this.enemies2[enemy][3] == 1) {
                                g.clipRect(this.surfaceHalfWidth - (this.enemies2[enemy][0] - this.scrollX) - this.obstacleRects[this.enemies2[enemy][7]][2] / 2, this.surfaceY - this.enemies2[enemy][1] - this.obstacleRects[this.enemies2[enemy][7]][3], this.obstacleRects[this.enemies2[enemy][7]][2], this.obstacleRects[this.enemies2[enemy][7]][3]);
                                drawImageRegion(g, this.obstacleImage, this.surfaceHalfWidth - (this.enemies2[enemy][0] - this.scrollX) - this.obstacleRects[this.enemies2[enemy][7]][2] / 2, this.surfaceY - this.enemies2[enemy][1] - this.obstacleRects[this.enemies2[enemy][7]][3], this.obstacleRects[this.enemies2[enemy][7]][2], this.obstacleRects[this.enemies2[enemy][7]][3], this.obstacleRects[this.enemies2[enemy][7]][0], this.obstacleRects[this.enemies2[enemy][7]][1]);
                            } else {
                                g.drawImage(this.obstacleImage, this.surfaceHalfWidth - (this.enemies2[enemy][0] - this.scrollX) - this.obstacleRects[this.enemies2[enemy][7]][2] / 2 - this.obstacleRects[this.enemies2[enemy][7]][0], (this.surfaceY - this.enemies2[enemy][1] - this.obstacleRects[this.enemies2[enemy][7]][3]) - this.obstacleRects[this.enemies2[enemy][7]][1], 0);
                            }
                        }
                    }
                    if (!this.flagBehind) {
                        try {
                            if (this.blinkMode == 0 || this.currentFrame % 10 < 7) {
                                if (this.facing == 1) {
                                    g.setClip(this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[this.itemFrame][2] / 2, this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3], this.frameRects[this.itemFrame][2], this.frameRects[this.itemFrame][3]);
                                    g.drawImage(this.heroImage, this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[this.itemFrame][2] / 2 - this.frameRects[this.itemFrame][0], (this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3]) - this.frameRects[this.itemFrame][1], 0);
                                } else {
                                    g.setClip(this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[this.itemFrame][2] / 2, this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3], this.frameRects[this.itemFrame][2], this.frameRects[this.itemFrame][3]);
                                    g.clipRect(this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[this.itemFrame][2] / 2, this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3], this.frameRects[this.itemFrame][2], this.frameRects[this.itemFrame][3]);
                                    drawImageRegion(g, this.heroImage, this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[this.itemFrame][2] / 2, this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3], this.frameRects[this.itemFrame][2], this.frameRects[this.itemFrame][3], this.frameRects[this.itemFrame][0], this.frameRects[this.itemFrame][1]);
                                }
                            }
                        } catch (Exception ex2) {}
                        if (this.itemFrame == 23) {
                            g.setClip(this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[25][2] / 2, this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3] - 1 - this.frameRects[25][3], this.frameRects[25][2], this.frameRects[25][3]);
                            g.drawImage(this.heroImage, this.surfaceHalfWidth - (this.heroX - this.scrollX) - this.frameRects[25][2] / 2 - this.frameRects[25][0], (this.surfaceY - this.heroY - this.frameRects[this.itemFrame][3] - 1 - this.frameRects[25][3]) - this.frameRects[25][1], 0);
                        }
                    }
                    // A pickupX of -1 means there is no pickup. The pickup is centred vertically
                    // on pickupY and is hidden while an attack frame is playing.
                    if (this.pickupX != -1 && this.scrollX < this.pickupX + this.pickupWidth / 2 && this.pickupX - this.pickupWidth / 2 < this.scrollX + this.surfaceHalfWidth) {
                        g.setClip(this.surfaceHalfWidth - (this.pickupX - this.scrollX) - this.pickupWidth / 2, this.surfaceY - this.pickupY - this.pickupHeight / 2, this.pickupWidth, this.pickupHeight);
                        if (this.attackFrame == 0) {
                            g.drawImage(this.spriteSheet, this.surfaceHalfWidth - (this.pickupX - this.scrollX) - this.pickupWidth / 2 - this.pickupWidth * (this.currentFrame / 2 % 4), this.surfaceY - this.pickupY - this.pickupHeight / 2, 0);
                        }
                    }
                    // An x of -1 marks an empty bullet slot. Kind -1 cycles frames 0–3, changing
                    // every 2 paints, and shows only the top half of the row. Any other kind shows
                    // the fixed frame 3 + kind at full height; kind 2 uses frame 5, source x 5 *
                    // bulletWidth.
                    for (int bullet = 0; bullet < this.bulletCount; ++bullet) {
                        if (this.bulletX[bullet] != -1) {
                            int frame = this.currentFrame / 2 % 4;
                            int height = this.bulletHeight / 2;
                            if (this.bulletKind[bullet] != -1) {
                                frame = 3 + this.bulletKind[bullet];
                                height = this.bulletHeight;
                            }
                            g.setClip(this.surfaceHalfWidth - (this.bulletX[bullet] - this.scrollX) - this.bulletWidth / 2, this.surfaceY - this.bulletY[bullet] - height, this.bulletWidth, height);
                            g.drawImage(this.coinImage2, this.surfaceHalfWidth - (this.bulletX[bullet] - this.scrollX) - this.bulletWidth / 2 - this.bulletWidth * frame, this.surfaceY - this.bulletY[bullet] - height, 0);
                        }
                    }
                } else if (this.terrainType == 2) {
                    this.drawScene(g);
                } else if (this.terrainType == 1) {
                    this.paintScene(g);
                } else if (this.terrainType == 0) {
                    this.drawScene2(g);
                }
                // The HUD is painted after the scene for every play state, and the dialog comes
                // last so that it covers both.
                this.drawHud(g);
                if (this.state == 7 || this.state == 3 || this.state == 10 || this.state == 11) {
                    this.drawDialog(g);
                }
            }
        }
    }

}
