package com.talbevan.ruthe;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprites come from sheets, where each rect is {srcX, srcY, width, height}. The clip is set to the
 * destination rectangle, and the sheet is drawn offset by -srcX, -srcY so only that frame shows.
 * In horizontal strips, frame n is picked by shifting the sheet left n widths.
 */
public final class GameCanvas2 extends Canvas implements Runnable {
    private long startTime;
    private int counter;
    private Image actorImage;
    private Image[] itemImages;
    private Image fenceImage;
    private Image extraImage;
    private Image buildingImage;
    private Image cloudSheet;
    private Image moverImage;
    private Image starImage;
    private Image bombImage;
    private Image bulletImage;
    private Image blastImage;
    private Image coinImage;
    private Image groundImage;
    private Image bannerImage;
    private int bannerWidth;
    private int bannerHeight;
    private int bulletWidth;
    private int bulletHeight;
    private int blastWidth;
    private int blastHeight;
    private int coinWidth;
    private int coinHeight;
    private int[] itemWidths;
    private int[] itemHeights;
    // cosine values in 5-degree steps from 0 to 90 degrees, scaled by 1000
    private final int[] cosTable = {1000, 996, 984, 965, 939, 906, 866, 819, 766, 707, 642, 573, 500, 422, 342, 258, 173, 87,
            0};
    private Image cloudImage;
    private Image bushImage;
    /**
     * Each entry is {world x, height above screen bottom, index into heroRects, parallax factor in
     * fifths}.
     */
    private int[][] cloudPositions;
    /**
     * Cloud frame rects in cloudImage.
     */
    private final int[][] heroRects = {{0, 65, 65, 21}, {0, 34, 108, 31}, {0, 0, 119, 34}};
    private final int[][] bushSprites = {{141, 51, 21, 14}, {126, 65, 30, 22}, {141, 0, 26, 51}, {95, 61, 31, 25},
            {95, 0, 46, 61}, {61, 0, 34, 69}, {0, 0, 61, 77}};
    /**
     * Each entry is {world x, index into bushSprites}.
     */
    private final int[][] bushes;
    private final int[][] itemPositions;
    /**
     * Per levelType, each entry is {world x, height above ground, counter}; the counter picks the
     * frame and shows the banner.
     */
    private final int[][][] coinSets;
    private final int[][] buildingSprites;
    private int areaStart;
    private int areaLength;
    private final int[][] cloudSprites;
    /**
     * Each entry is {world x, height above ground, index into cloudSprites}.
     */
    private final int[][] obstacles;
    private final int[][] bombSprites;
    int baseY;
    private int[][] movers;
    private int movingCount;
    private int moverWidth;
    private int moverHeight;
    private int starWidth;
    private int starHeight;
    private int starX;
    private int starY;
    private int starFrame;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletKind;
    private int bulletCount;
    private int[][] bombs;
    private int bombCount;
    private int fenceTile;
    private int fenceHeight;
    private int fenceStart;
    private int fenceLength;
    private int groundLevel;
    private int frameCounter;
    public int screenState;
    private int levelType;
    private int playerX;
    private int playerY;
    private int cameraX;
    private int cameraY;
    private int cloudCount;
    private int bushCount;
    private int itemCount;
    private int blinkMode;
    private int facing;
    private int playerFrame;
    private int screenWidth;
    private int screenHeight;

    // The scene is drawn mirrored: world x grows from the right edge of the screen to the left.
    public final void paintScene(Graphics graphics) {
        if (cameraX < areaStart || cameraX + this.screenWidth > areaStart + areaLength) {
            graphics.setColor(92341);
            graphics.fillRect(0, 0, this.screenWidth, screenHeight);
        }
        // The parallax layers (clouds, bushes, items) are drawn only while the camera is before
        // areaStart.
        if (cameraX < areaStart) {
            for (int i = 0; i < cloudCount; i++) {
                // Each cloud scrolls at cloudPositions[i][3] fifths of the camera speed and is
                // tested against the screen by its centre x plus or minus half its width. Its y is
                // measured up from the screen bottom, not from the ground.
                if (cloudPositions[i][0] - heroRects[cloudPositions[i][2]][2] / 2
                        < cloudPositions[i][3] * cameraX / 5 + this.screenWidth
                        && cloudPositions[i][0] + heroRects[cloudPositions[i][2]][2] / 2
                        > cloudPositions[i][3] * cameraX / 5) {
                    graphics.setClip(this.screenWidth - (cloudPositions[i][0] - cloudPositions[i][3] * cameraX / 5)
                            - heroRects[cloudPositions[i][2]][2] / 2, screenHeight - cloudPositions[i][1],
                            heroRects[cloudPositions[i][2]][2], heroRects[cloudPositions[i][2]][3]);
                    graphics.drawImage(cloudImage,
                            this.screenWidth - (cloudPositions[i][0] - cloudPositions[i][3] * cameraX / 5)
                            - heroRects[cloudPositions[i][2]][2] / 2 - heroRects[cloudPositions[i][2]][0],
                            screenHeight - cloudPositions[i][1] - heroRects[cloudPositions[i][2]][1], 0);
                }
            }
            for (int i = bushCount - 1; i >= 0; i--) {
                // Bushes are drawn from last to first, and higher sprite indices scroll faster:
                // type 4 at cameraX 100 shifts (1 + 2) * 100 / 4 = 75 px. The +2 sinks each bush 2
                // px into the ground line.
                int offset = (1 + bushes[i][1] / 2) * cameraX / 4;
                if (bushes[i][0] - bushSprites[bushes[i][1]][2] / 2 < offset + this.screenWidth
                        && bushes[i][0] + bushSprites[bushes[i][1]][2] / 2 > offset) {
                    graphics.setClip(this.screenWidth - (bushes[i][0] - offset) - bushSprites[bushes[i][1]][2] / 2,
                            screenHeight - groundLevel - bushSprites[bushes[i][1]][3] + 2, bushSprites[bushes[i][1]][2],
                            bushSprites[bushes[i][1]][3]);
                    graphics.drawImage(bushImage, this.screenWidth - (bushes[i][0] - offset)
                            - bushSprites[bushes[i][1]][2] / 2 - bushSprites[bushes[i][1]][0],
                            screenHeight - groundLevel - bushSprites[bushes[i][1]][3] - bushSprites[bushes[i][1]][1] + 2,
                            0);
                }
            }
            for (int i = itemCount - 1; i >= 0; i--) {
                int layer = 0;
                // Item types 0-1, 2-4 and 5+ scroll at 1/3, 2/3 and 3/3 of the camera speed. For
                // example, type 6 at cameraX 90 shifts 90 px.
                if (itemPositions[i][1] >= 2 && itemPositions[i][1] <= 4) {
                    layer = 1;
                } else if (itemPositions[i][1] >= 5) {
                    layer = 2;
                }
                int offset = (1 + layer) * cameraX / 3;
                if (itemPositions[i][0] - itemWidths[itemPositions[i][1]] / 2 < offset + this.screenWidth
                        && itemPositions[i][0] + itemWidths[itemPositions[i][1]] / 2 > offset) {
                    graphics.setClip(this.screenWidth - (itemPositions[i][0] - offset) - itemWidths[itemPositions[i][1]] / 2,
                            screenHeight - groundLevel - itemHeights[itemPositions[i][1]] + 2,
                            itemWidths[itemPositions[i][1]], itemHeights[itemPositions[i][1]]);
                    graphics.drawImage(itemImages[itemPositions[i][1]],
                            this.screenWidth - (itemPositions[i][0] - offset) - itemWidths[itemPositions[i][1]] / 2,
                            screenHeight - groundLevel - itemHeights[itemPositions[i][1]] + 2, 0);
                }
            }
        }
        if (fenceStart + fenceLength > cameraX && fenceStart < cameraX + this.screenWidth) {
            // Java's % keeps the dividend's sign. Once the camera is past fenceStart + 2, this is
            // zero or negative, so the first tile starts at or before the screen edge, on a grid
            // anchored at fenceStart + 2. Example: with a period of 60 and cameraX = fenceStart +
            // 152, the result is -30, a tile starting at world fenceStart + 122.
            int x = -(cameraX - fenceStart - 2) % (fenceTile * 6);
            // While the fence's start is on screen, its 2 px end post (the first two columns of
            // fenceImage) is drawn there, and tiling restarts right after it.
            if (fenceStart + 1 >= cameraX) {
                graphics.setClip(this.screenWidth - (fenceStart - cameraX) - 2, screenHeight - groundLevel - fenceHeight + 2,
                        2, fenceHeight);
                graphics.drawImage(fenceImage, this.screenWidth - (fenceStart - cameraX) - 2,
                        screenHeight - groundLevel - fenceHeight + 2, 0);
                x = fenceStart - cameraX + 2;
            }
            // A tile is started only if it begins inside the fence. The last one is drawn whole
            // and may reach past fenceStart + fenceLength.
            for (; x < this.screenWidth && cameraX + x < fenceStart + fenceLength; x += fenceTile * 6) {
                graphics.setClip(this.screenWidth - x - fenceTile * 6, screenHeight - groundLevel - fenceHeight + 2,
                        fenceTile * 6, fenceHeight);
                graphics.drawImage(fenceImage, this.screenWidth - x - fenceTile * 6,
                        screenHeight - groundLevel - fenceHeight + 2, 0);
            }
        }
        // left is where the area begins on screen and visibleWidth how much of it shows. The fill
        // is placed at screenWidth - left - visibleWidth because of the mirroring.
        if (areaStart < cameraX + this.screenWidth) {
            int left = 0;
            int visibleWidth = this.screenWidth;
            if (areaStart > cameraX) {
                left = areaStart - cameraX;
                visibleWidth = this.screenWidth - left;
            } else if (areaStart + areaLength < cameraX + this.screenWidth) {
                visibleWidth = areaStart + areaLength - cameraX;
            }
            graphics.setClip(0, 0, this.screenWidth, screenHeight);
            graphics.setColor(8217430);
            graphics.fillRect(this.screenWidth - left - visibleWidth, 0, visibleWidth, screenHeight - groundLevel + 2);
            // Building positions, kinds and heights are recomputed from wx every frame, so they
            // stay fixed in the world without being stored. Example with areaStart 0: wx 30 gives
            // kind (0 + 330) % 4 = 2, and the next wx is 30 + 50 + 30 % 7 = 82. wx must stay
            // non-negative, since a negative remainder would index below buildingSprites[4].
            for (int wx = areaStart + 30; wx < areaStart + areaLength && wx < cameraX + this.screenWidth;
                    wx += 50 + wx % 7) {
                int kind = (wx / 37 + wx * 11) % 4;
                // screenHeight - groundLevel must differ from every building kind's height; if
                // they are equal, this throws ArithmeticException.
                int wy = wx % (screenHeight - groundLevel - buildingSprites[4 + kind][3]);
                if (wx + buildingSprites[4 + kind][2] > cameraX && wx < cameraX + this.screenWidth) {
                    graphics.setClip(this.screenWidth - (wx - cameraX) - buildingSprites[4 + kind][2], wy,
                            buildingSprites[4 + kind][2], buildingSprites[4 + kind][3]);
                    graphics.drawImage(buildingImage,
                            this.screenWidth - (wx - cameraX) - buildingSprites[4 + kind][2] - buildingSprites[4 + kind][0],
                            wy - buildingSprites[4 + kind][1], 0);
                }
            }
            for (int wx = areaStart + 40; wx < areaStart + areaLength && wx - cloudSprites[0][2] < cameraX + this.screenWidth;
                    wx += 30) {
                int height = 60 + (wx / 37 + wx * 11) % 10;
                // Only slots whose index wx / 30 ends in 1, 3 or 7 get a piece, three of every ten
                // 30 px slots, each 60 to 69 px above the ground. Example: wx 40 is slot 1 and is
                // drawn, while wx 70 is slot 2 and is skipped.
                if (wx >= cameraX && (wx / 30 % 10 == 1 || wx / 30 % 10 == 3 || wx / 30 % 10 == 7)) {
                    graphics.setClip(this.screenWidth - (wx - cameraX), screenHeight - groundLevel - height - cloudSprites[0][3],
                            cloudSprites[0][2], cloudSprites[0][3]);
                    graphics.drawImage(cloudSheet, this.screenWidth - (wx - cameraX) - cloudSprites[0][0],
                            screenHeight - groundLevel - height - cloudSprites[0][3] - cloudSprites[0][1], 0);
                }
            }
            // The strip along baseY is tiled on a grid anchored at areaStart. If the area starts
            // on screen, the remainder is 0 and tiling begins at left. Otherwise, for example,
            // tile width 16 and cameraX = areaStart + 40 start it at -8.
            for (int x = left - (cameraX + left - areaStart) % cloudSprites[3][2];
                    x < this.screenWidth && cameraX + x < areaStart + areaLength; x += cloudSprites[3][2]) {
                graphics.setClip(this.screenWidth - x - cloudSprites[3][2], baseY, cloudSprites[3][2], cloudSprites[3][3]);
                graphics.drawImage(cloudSheet, this.screenWidth - x - cloudSprites[3][2] - cloudSprites[3][0],
                        baseY - cloudSprites[3][1], 0);
            }
        }
        // The entrance sits just outside areaStart: piece 2 on the ground with piece 3 stacked
        // directly on it.
        if (areaStart - buildingSprites[0][2] < cameraX + this.screenWidth && areaStart > cameraX) {
            graphics.setClip(this.screenWidth - (areaStart - cameraX), screenHeight - groundLevel - buildingSprites[2][3],
                    buildingSprites[2][2], buildingSprites[2][3]);
            graphics.drawImage(buildingImage, this.screenWidth - (areaStart - cameraX) - buildingSprites[2][0],
                    screenHeight - groundLevel - buildingSprites[2][3] - buildingSprites[2][1], 0);
            graphics.setClip(this.screenWidth - (areaStart - cameraX),
                    screenHeight - groundLevel - buildingSprites[2][3] - buildingSprites[3][3], buildingSprites[3][2],
                    buildingSprites[3][3]);
            graphics.drawImage(buildingImage, this.screenWidth - (areaStart - cameraX) - buildingSprites[3][0],
                    screenHeight - groundLevel - buildingSprites[2][3] - buildingSprites[3][3] - buildingSprites[3][1], 0);
        }
        // The same arrangement sits beyond the area's far end: piece 0 on the ground with piece 1
        // on top.
        if (areaStart + areaLength < cameraX + this.screenWidth && areaStart + areaLength + buildingSprites[0][2] > cameraX) {
            graphics.setClip(this.screenWidth - (areaStart + areaLength - cameraX) - buildingSprites[0][2],
                    screenHeight - groundLevel - buildingSprites[0][3], buildingSprites[0][2], buildingSprites[0][3]);
            graphics.drawImage(buildingImage,
                    this.screenWidth - (areaStart + areaLength - cameraX) - buildingSprites[0][2] - buildingSprites[0][0],
                    screenHeight - groundLevel - buildingSprites[0][3] - buildingSprites[0][1], 0);
            graphics.setClip(this.screenWidth - (areaStart + areaLength - cameraX) - buildingSprites[1][2],
                    screenHeight - groundLevel - buildingSprites[0][3] - buildingSprites[1][3], buildingSprites[1][2],
                    buildingSprites[1][3]);
            graphics.drawImage(buildingImage,
                    this.screenWidth - (areaStart + areaLength - cameraX) - buildingSprites[1][2] - buildingSprites[1][0],
                    screenHeight - groundLevel - buildingSprites[0][3] - buildingSprites[1][3] - buildingSprites[1][1], 0);
        }
        // These are the end caps of the baseY strip: cloudSprites[2] before areaStart and [1] past
        // the far end, both 1 px below baseY.
        if (areaStart - cloudSprites[2][2] < cameraX + this.screenWidth && areaStart > cameraX) {
            graphics.setClip(this.screenWidth - (areaStart - cameraX), baseY + 1, cloudSprites[2][2], cloudSprites[2][3]);
            graphics.drawImage(cloudSheet, this.screenWidth - (areaStart - cameraX) - cloudSprites[2][0],
                    baseY + 1 - cloudSprites[2][1], 0);
        }
        if (areaStart + areaLength < cameraX + this.screenWidth && areaStart + areaLength + cloudSprites[1][2] > cameraX) {
            graphics.setClip(this.screenWidth - (areaStart + areaLength - cameraX) - cloudSprites[1][2], baseY + 1,
                    cloudSprites[1][2], cloudSprites[1][3]);
            graphics.drawImage(cloudSheet,
                    this.screenWidth - (areaStart + areaLength - cameraX) - cloudSprites[1][2] - cloudSprites[1][0],
                    baseY + 1 - cloudSprites[1][1], 0);
        }
        // The platform sits 280 px into the area. It has a filled body, buildingSprites[9] and [8]
        // as its two ends, and a cap row on top made of cloudSprites[2], tiles of [3], and [1].
        int platformX = areaStart + 280;
        // The width is rounded down to whole tiles so the tile loop below ends exactly at the
        // platform's far edge. Example: tile width 16 gives 144, nine tiles. A zero tile width
        // throws ArithmeticException here.
        int platformWidth = 150 - 150 % cloudSprites[3][2];
        int platformHeight = buildingSprites[8][3];
        if (platformX - cloudSprites[1][2] < cameraX + this.screenWidth
                && platformX + platformWidth + cloudSprites[1][2] > cameraX) {
            graphics.setClip(0, 0, this.screenWidth, screenHeight);
            graphics.setColor(9928038);
            graphics.fillRect(this.screenWidth - (platformX - cameraX) - platformWidth,
                    screenHeight - groundLevel - platformHeight, platformWidth, platformHeight + 2);
            graphics.setClip(this.screenWidth - (platformX - cameraX), screenHeight - groundLevel - platformHeight,
                    buildingSprites[9][2], buildingSprites[9][3]);
            graphics.drawImage(buildingImage, this.screenWidth - (platformX - cameraX) - buildingSprites[9][0],
                    screenHeight - groundLevel - platformHeight - buildingSprites[9][1], 0);
            graphics.setClip(this.screenWidth - (platformX + platformWidth - cameraX) - buildingSprites[8][2],
                    screenHeight - groundLevel - platformHeight, buildingSprites[8][2], buildingSprites[8][3]);
            graphics.drawImage(buildingImage,
                    this.screenWidth - (platformX + platformWidth - cameraX) - buildingSprites[8][2] - buildingSprites[8][0],
                    screenHeight - groundLevel - platformHeight - buildingSprites[8][1], 0);
            graphics.setClip(this.screenWidth - (platformX - cameraX),
                    screenHeight - groundLevel - platformHeight - cloudSprites[2][3], cloudSprites[2][2],
                    cloudSprites[2][3]);
            graphics.drawImage(cloudSheet, this.screenWidth - (platformX - cameraX) - cloudSprites[2][0],
                    screenHeight - groundLevel - platformHeight - cloudSprites[2][3] - cloudSprites[2][1], 0);
            graphics.setClip(this.screenWidth - (platformX + platformWidth - cameraX) - cloudSprites[1][2],
                    screenHeight - groundLevel - platformHeight - cloudSprites[2][3], cloudSprites[1][2],
                    cloudSprites[1][3]);
            graphics.drawImage(cloudSheet,
                    this.screenWidth - (platformX + platformWidth - cameraX) - cloudSprites[1][2] - cloudSprites[1][0],
                    screenHeight - groundLevel - platformHeight - cloudSprites[2][3] - cloudSprites[1][1], 0);
            for (int tileX = platformX; tileX < platformX + platformWidth; tileX += cloudSprites[3][2]) {
                graphics.setClip(this.screenWidth - (tileX - cameraX) - cloudSprites[3][2],
                        screenHeight - groundLevel - platformHeight - cloudSprites[3][3], cloudSprites[3][2],
                        cloudSprites[3][3]);
                graphics.drawImage(cloudSheet, this.screenWidth - (tileX - cameraX) - cloudSprites[3][2] - cloudSprites[3][0],
                        screenHeight - groundLevel - platformHeight - cloudSprites[3][3] - cloudSprites[3][1], 0);
            }
        }
        // An obstacle is drawn only while its x is strictly past cameraX.
        for (int j = 0; j < obstacles.length; j++) {
            if (obstacles[j][0] > cameraX
                    && obstacles[j][0] - cloudSprites[obstacles[j][2]][2] < cameraX + this.screenWidth) {
                graphics.setClip(this.screenWidth - (obstacles[j][0] - cameraX),
                        screenHeight - groundLevel - obstacles[j][1] - cloudSprites[obstacles[j][2]][3],
                        cloudSprites[obstacles[j][2]][2], cloudSprites[obstacles[j][2]][3]);
                graphics.drawImage(cloudSheet, this.screenWidth - (obstacles[j][0] - cameraX) - cloudSprites[obstacles[j][2]][0],
                        screenHeight - groundLevel - obstacles[j][1] - cloudSprites[obstacles[j][2]][3]
                        - cloudSprites[obstacles[j][2]][1], 0);
            }
        }
        // Ground tiles are 60 px wide and cycle through 5 rows of groundImage, so the pattern
        // repeats every 300 px. Starting at -cameraX % 300 keeps row 0 pinned to world multiples
        // of 300. Example: at cameraX 130 the tiles at -130 and -70 end off screen and are
        // skipped, so the first drawn tile, at -10, uses row 2.
        int groundX = -cameraX % 300;
        int groundRow = 0;
        graphics.setColor(2913813);
        graphics.setClip(0, 0, this.screenWidth, screenHeight);
        graphics.fillRect(0, screenHeight - 15, this.screenWidth, 15);
        for (; groundX < this.screenWidth; groundX += 60) {
            if (groundX + 60 >= 0) {
                graphics.setClip(this.screenWidth - groundX - 60, screenHeight - groundLevel - 2, 60, 12);
                graphics.drawImage(groundImage, this.screenWidth - groundX - 60,
                        screenHeight - groundLevel - (4 - groundRow) * 12 - 2, 0);
            }
            // The row advances for skipped tiles too. Moving it inside the test would shift the
            // pattern whenever the camera scrolls.
            groundRow = (groundRow + 1) % 5;
        }
        int drawn = 0;
        for (int j = 0; j < coinSets[levelType].length; j++) {
            if (coinSets[levelType][j][0] + coinWidth > cameraX && coinSets[levelType][j][0] < cameraX + this.screenWidth) {
                int frame;
                // The frame advances every 2 counts and holds at the last frame, 4, from 8 on.
                if ((frame = coinSets[levelType][j][2] / 2) > 4) {
                    frame = 4;
                }
                graphics.setClip(this.screenWidth - (coinSets[levelType][j][0] - cameraX) - coinWidth,
                        screenHeight - groundLevel - coinSets[levelType][j][1] - coinHeight, coinWidth, coinHeight);
                graphics.drawImage(coinImage, this.screenWidth - (coinSets[levelType][j][0] - cameraX) - coinWidth * (frame + 1),
                        screenHeight - groundLevel - coinSets[levelType][j][1] - coinHeight, 0);
                // The banner shows, centred at y 25, while any visible coin's counter is between 5
                // and 29.
                if (coinSets[levelType][j][2] < 30 && coinSets[levelType][j][2] >= 5) {
                    graphics.setClip((this.screenWidth - bannerWidth) / 2, 25, bannerWidth, bannerHeight);
                    graphics.drawImage(bannerImage, (this.screenWidth - bannerWidth) / 2, 25, 0);
                }
            }
        }
        // In state 3, movers, the star, bombs, blasts and bullets are hidden; the scenery and the
        // player still draw.
        if (screenState != 3) {
            for (int j = 0; j < movingCount; j++) {
                if (movers[j][0] + this.screenWidth / 2 > cameraX && movers[j][0] - this.screenWidth / 2 < cameraX + this.screenWidth) {
                    int sparkFrame = 0;
                    int angleStep = 0;
                    int sparkCount = 0;
                    // When movers[j][7] is 0, a ring of 8 sparks is drawn, radius 18 px, 45
                    // degrees apart and rotated by movers[j][5].
                    if (movers[j][7] == 0) {
                        // sparks circling the mover
                        while (angleStep < 360) {
                            int angle;
                            int dx;
                            int dy;
                            // Angles are folded into 0-90 so the quarter-wave table is enough;
                            // sine is read as cosTable[18 - a/5], that is cos(90 - a). Example:
                            // angle 30 gives dx = 18*866/1000 = 15 and dy = 18*500/1000 = 9.
                            // movers[j][5] must be non-negative, because a negative remainder
                            // falls into the second branch and indexes past the table.
                            if ((angle = (movers[j][5] + angleStep) % 360) >= 0 && angle <= 90) {
                                dx = 18 * cosTable[angle / 5] / 1000;
                                dy = 18 * cosTable[18 - angle / 5] / 1000;
                            } else if (angle <= 180) {
                                dx = -(18 * cosTable[(180 - angle) / 5]) / 1000;
                                dy = 18 * cosTable[18 - (180 - angle) / 5] / 1000;
                            } else if (angle <= 270) {
                                dx = -(18 * cosTable[(angle - 180) / 5]) / 1000;
                                dy = -(18 * cosTable[18 - (angle - 180) / 5]) / 1000;
                            } else {
                                dx = 18 * cosTable[(360 - angle) / 5] / 1000;
                                dy = -(18 * cosTable[18 - (360 - angle) / 5]) / 1000;
                            }
                            // Sparks with angles strictly between 210 and 330 are skipped, which
                            // leaves a gap in the lower part of the ring.
                            if (angle >= 330 || angle <= 210) {
                                graphics.setClip(this.screenWidth - (movers[j][0] - cameraX) + dx - 1,
                                        screenHeight - groundLevel - moverHeight + 2 - dy, starWidth, starHeight);
                                graphics.drawImage(starImage, this.screenWidth - (movers[j][0] - cameraX) + dx - 1 - sparkFrame * starWidth,
                                        screenHeight - groundLevel - moverHeight + 2 - dy, 0);
                            }
                            angleStep += 45;
                            // Eight sparks share five frames, so sparks 5 to 7 reuse frames 0 to
                            // 2.
                            sparkFrame = (sparkFrame + 1) % 5;
                        }
                    }
                    graphics.setClip(this.screenWidth - (movers[j][0] - cameraX) - moverWidth / 2,
                            screenHeight - groundLevel - moverHeight + 2, moverWidth, moverHeight);
                    // When movers[j][1] is 0 the sheet is drawn as is; any other value mirrors it.
                    // With movers[j][7] above 0, the frame alternates between 1 and 3; otherwise
                    // it cycles 0 to 3, changing every 2 ticks.
                    if (movers[j][1] == 0) {
                        graphics.drawImage(moverImage,
                                this.screenWidth - (movers[j][0] - cameraX) - moverWidth / 2
                                - (movers[j][7] > 0 ? 1 + frameCounter / 2 % 2 * 2 : frameCounter / 2 % 4) * moverWidth,
                                screenHeight - groundLevel - moverHeight + 2, 0);
                    } else {
                        graphics.clipRect(this.screenWidth - (movers[j][0] - cameraX) - moverWidth / 2,
                                screenHeight - groundLevel - moverHeight + 2, moverWidth, moverHeight);
                        drawMirrored(graphics, moverImage, this.screenWidth - (movers[j][0] - cameraX) - moverWidth / 2,
                                screenHeight - groundLevel - moverHeight + 2, moverWidth, moverHeight,
                                (movers[j][7] > 0 ? 1 + frameCounter / 2 % 2 * 2 : frameCounter / 2 % 4) * moverWidth, 0);
                    }
                }
            }
            // A starX of -1 means there is no star.
            if (starX != -1 && starX + starWidth / 2 > cameraX && starX - starWidth / 2 < cameraX + this.screenWidth) {
                graphics.setClip(this.screenWidth - (starX - cameraX) - starWidth / 2, screenHeight - groundLevel - starY,
                        starWidth, starHeight);
                graphics.drawImage(starImage, this.screenWidth - (starX - cameraX) - starWidth / 2 - starWidth * starFrame,
                        screenHeight - groundLevel - starY, 0);
            }
            // bombs[j][9] picks the bombSprites rect, and the sprite is centred on bombs[j][0],
            // bombs[j][1]. A bombs[j][3] of 0 draws it unmirrored.
            for (int j = 0; j < bombCount; j++) {
                if (bombs[j][0] + bombSprites[bombs[j][9]][2] / 2 > cameraX
                        && bombs[j][0] - bombSprites[bombs[j][9]][2] / 2 < cameraX + this.screenWidth) {
                    if (bombs[j][3] == 0) {
                        graphics.setClip(this.screenWidth - (bombs[j][0] - cameraX) - bombSprites[bombs[j][9]][2] / 2,
                                screenHeight - groundLevel - bombs[j][1] - bombSprites[bombs[j][9]][3] / 2,
                                bombSprites[bombs[j][9]][2], bombSprites[bombs[j][9]][3]);
                        graphics.drawImage(bombImage, this.screenWidth - (bombs[j][0] - cameraX)
                                - bombSprites[bombs[j][9]][2] / 2 - bombSprites[bombs[j][9]][0],
                                screenHeight - groundLevel - bombs[j][1] - bombSprites[bombs[j][9]][3] / 2
                                - bombSprites[bombs[j][9]][1], 0);
                    } else {
                        graphics.setClip(this.screenWidth - (bombs[j][0] - cameraX) - bombSprites[bombs[j][9]][2] / 2,
                                screenHeight - groundLevel - bombs[j][1] - bombSprites[bombs[j][9]][3] / 2,
                                bombSprites[bombs[j][9]][2], bombSprites[bombs[j][9]][3]);
                        graphics.clipRect(this.screenWidth - (bombs[j][0] - cameraX) - bombSprites[bombs[j][9]][2] / 2,
                                screenHeight - groundLevel - bombs[j][1] - bombSprites[bombs[j][9]][3] / 2,
                                bombSprites[bombs[j][9]][2], bombSprites[bombs[j][9]][3]);
                        drawMirrored(graphics, bombImage,
                                this.screenWidth - (bombs[j][0] - cameraX) - bombSprites[bombs[j][9]][2] / 2,
                                screenHeight - groundLevel - bombs[j][1] - bombSprites[bombs[j][9]][3] / 2,
                                bombSprites[bombs[j][9]][2], bombSprites[bombs[j][9]][3],
                                bombSprites[bombs[j][9]][0], bombSprites[bombs[j][9]][1]);
                    }
                }
            }
            // Blasts are drawn in a second pass so that every blast lands over every bomb. A
            // bombs[j][6] of -1 means no blast, and the frames cycle 0 to 3 every 3 ticks.
            for (int j = 0; j < bombCount; j++) {
                if (bombs[j][6] != -1 && bombs[j][6] + blastWidth / 2 > cameraX
                        && bombs[j][6] - blastWidth / 2 < cameraX + this.screenWidth) {
                    graphics.setClip(this.screenWidth - (bombs[j][6] - cameraX) - blastWidth / 2,
                            screenHeight - groundLevel - bombs[j][7], blastWidth, blastHeight);
                    graphics.drawImage(blastImage,
                            this.screenWidth - (bombs[j][6] - cameraX) - blastWidth / 2 - blastWidth * (frameCounter / 3 % 4),
                            screenHeight - groundLevel - bombs[j][7], 0);
                }
            }
        }
        // Any exception while drawing the player is discarded so the rest of the frame still
        // draws. The overlay below is outside this guard.
        try {
            // With blinkMode set, the player is hidden on frames where frameCounter % 10 is 7, 8
            // or 9.
            if (blinkMode == 0 || frameCounter % 10 < 7) {
                // facing 1 draws frames as stored; any other value mirrors them.
                if (facing == 1) {
                    graphics.setClip(this.screenWidth - (playerX - cameraX) - frameRects[playerFrame][2] / 2,
                            screenHeight - groundLevel + 2 - (playerY - cameraY) - frameRects[playerFrame][3],
                            frameRects[playerFrame][2], frameRects[playerFrame][3]);
                    graphics.drawImage(actorImage,
                            this.screenWidth - (playerX - cameraX) - frameRects[playerFrame][2] / 2 - frameRects[playerFrame][0],
                            screenHeight - groundLevel + 2 - (playerY - cameraY) - frameRects[playerFrame][3]
                            - frameRects[playerFrame][1], 0);
                } else {
                    graphics.setClip(this.screenWidth - (playerX - cameraX) - frameRects[playerFrame][2] / 2,
                            screenHeight - groundLevel + 2 - (playerY - cameraY) - frameRects[playerFrame][3],
                            frameRects[playerFrame][2], frameRects[playerFrame][3]);
                    graphics.clipRect(this.screenWidth - (playerX - cameraX) - frameRects[playerFrame][2] / 2,
                            screenHeight - groundLevel + 2 - (playerY - cameraY) - frameRects[playerFrame][3],
                            frameRects[playerFrame][2], frameRects[playerFrame][3]);
                    drawMirrored(graphics, actorImage, this.screenWidth - (playerX - cameraX) - frameRects[playerFrame][2] / 2,
                            screenHeight - groundLevel + 2 - (playerY - cameraY) - frameRects[playerFrame][3],
                            frameRects[playerFrame][2], frameRects[playerFrame][3], frameRects[playerFrame][0],
                            frameRects[playerFrame][1]);
                }
            }
        } catch (Exception e) {}
        // Frame 23 carries an extra piece, frame 25, drawn 1 px above the top of the player's
        // frame.
        if (playerFrame == 23) {
            graphics.setClip(this.screenWidth - (playerX - cameraX) - frameRects[25][2] / 2,
                    screenHeight - groundLevel + 2 - (playerY - cameraY) - frameRects[playerFrame][3] - 1 - frameRects[25][3],
                    frameRects[25][2], frameRects[25][3]);
            graphics.drawImage(actorImage, this.screenWidth - (playerX - cameraX) - frameRects[25][2] / 2 - frameRects[25][0],
                    screenHeight - groundLevel + 2 - (playerY - cameraY) - frameRects[playerFrame][3] - 1 - frameRects[25][3]
                    - frameRects[25][1], 0);
        }
        if (screenState != 3) {
            for (int j = 0; j < bulletCount; j++) {
                // A bulletX of -1 marks an empty slot. A bulletKind of -1 cycles frames 0 to 3 at
                // half height; otherwise the fixed frame 3 + kind is drawn at full height.
                if (bulletX[j] != -1) {
                    int frame = frameCounter / 2 % 4;
                    int height = bulletHeight / 2;
                    if (bulletKind[j] != -1) {
                        frame = 3 + bulletKind[j];
                        height = bulletHeight;
                    }
                    graphics.setClip(this.screenWidth - (bulletX[j] - cameraX) - bulletWidth / 2,
                            screenHeight - groundLevel - bulletY[j] - height + 2, bulletWidth, height);
                    graphics.drawImage(bulletImage, this.screenWidth - (bulletX[j] - cameraX) - bulletWidth / 2 - bulletWidth * frame,
                            screenHeight - groundLevel - bulletY[j] - height + 2, 0);
                }
            }
        }
    }
}
