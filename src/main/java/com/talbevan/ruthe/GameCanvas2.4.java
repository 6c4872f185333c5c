package com.talbevan.ruthe;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable {

    private boolean initialized = false;
    private long startTime;
    private int level;
    public static boolean bonusEnabled;

    private Image actorImage;
    private Image bombImage;
    private Image spriteSheet;
    private Image backImage;
    private Image dustImage;
    private Image coinImage2;
    private Image[] digitImages;
    private int coinWidth2;
    private int coinHeight2;

    private static int[][] frameRects2 = {
        { 0, 0, 16, 46 },
            { 16, 0, 16, 46 },
            { 32, 0, 8, 30 },
            { 40, 0, 8, 30 },
            { 48, 0, 16, 24 },
            { 32, 30, 16, 16 },
            { 48, 30, 16, 16 }
    };

    // tile map handling
    private final int[][] groundTiles;
    private final int[][] hillRects;
    private final int[][] cloudSlots;
    private final int[][] cloudRects;

    // height of the strip along the bottom of the map
    private static int buttonHeight = frameRects2[4][3] * 3 / 4 - 2;

    // anchor positions
    public static int[][] anchorPoints = new int[][] {
        { 580, buttonHeight, 0, 0 },
            { 150, 400, 0, 0 },
            { 150, 560, 0, 0 },
            { 726, 400, 0, 0 },
            { 726, 560, 0, 0 },
            { 438, 720, 0, 0 },
            { 443, 880, 1, 0 }
    };

    private final int[][] hudRects;

    // ======================================================
    // Animation table
    // ======================================================
    private final int[][][] animationTable;

    // enemy system
    private int[][] enemies;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletKind;
    private int bulletCount;
    private int enemyCount2;
    private int frameCounter;
    public int screenState;

    private int playerX2;
    private int playerY;

    private int cameraX;
    private int cameraY;
    private int blinkMode;
    private int facing;
    private int itemFrame;
    private int screenWidth;
    private int screenHeight;

    /**
     * Draws one frame with world y pointing up: a world point at height y lands at screen row
     * screenHeight - (y - cameraY), and the sprite's height is subtracted so that point is its
     * bottom edge. Every layer leaves the Graphics clip set to the last rectangle it drew, so a
     * caller drawing after this must reset the clip first.
     */
    public final void drawWorld(Graphics g) {
        System.gc();

        // background fill
        g.setColor(12878948);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // ======================================================
        // BACKGROUND & GROUND ANCHOR DRAWING
        // ======================================================

        // moving clouds
        for (int y = cameraY / 2 / 10; y * 10 < cameraY / 2 + screenHeight + 20; ++y) {
            // Clouds sit in 10-unit rows at half camera speed, only in rows 3, 7 and 10 of every
            // 17.
            if (y % 17 == 3 || y % 17 == 7 || y % 17 == 10) {

                int sheetIdx = (y * 2) % 3;

                // --- Exact horizontal anchor position ---
                int offsetX = (cameraX / 2 + (y * 193 % 100)) % 200;
                int drawX = 200 - offsetX;

                int drawY = screenHeight - (y * 10 - cameraY / 2);

                // --- Exact clip box from cloudRects ---
                int cloudW = cloudRects[sheetIdx][2];
                int cloudH = cloudRects[sheetIdx][3];

                g.setClip(drawX, drawY, cloudW, cloudH);

                // exact drawImage anchor
                int anchorX = drawX - cloudRects[sheetIdx][0];
                int anchorY = drawY - cloudRects[sheetIdx][1];

                // The clip limits drawing to the cloud's rectangle, and the whole sheet is shifted
                // so that rectangle's top-left lands at (drawX, drawY); anchor 0 is TOP|LEFT in
                // MIDP. Every sprite in this method is cut from its sheet this way.
                g.drawImage(backImage, anchorX, anchorY, 0);
            }
        }

        // parallax tile “anchors” (hills, small props)
        for (int j = (2 * cameraY / 3 + screenHeight - 1 + 90) / 60, k = 0;
                (j + 1) * 60 >= 2 * cameraY / 3; --j) {
            // Tiles repeat every 216 px at two-thirds camera speed, and odd rows are shifted by
            // half a tile (108). For cameraX = 300 the first column of an odd row starts at -200 -
            // 108 = -308.
            for (int b = -(2 * cameraX / 3) % 216 - 108 * (j % 2); b < screenWidth; b += 216) {

                // --- single hudRects[3] prop per tile ---
                int dustX = b + 67;
                int dustY = screenHeight - (j * 60 - 2 * cameraY / 3) - hudRects[3][3];

                int dustW = hudRects[3][2];
                int dustH = hudRects[3][3];

                if (dustX + dustW > 0 && dustX < screenWidth
                        && dustY < screenHeight && dustY + dustH > 0) {

                    g.setClip(dustX, dustY, dustW, dustH);

                    int dustDrawX = dustX - hudRects[3][0];
                    int dustDrawY = dustY - hudRects[3][1];

                    g.drawImage(dustImage, dustDrawX, dustDrawY, 0);
                }

                // --- Hill / middle-ground tiles ---
                if (j * 60 >= 2 * cameraY / 3) {
                    for (int l = 0; l < cloudSlots.length; ++l) {

                        int hillId = cloudSlots[l][2];

                        int hillX = b + cloudSlots[l][0];
                        int hillY = screenHeight
                                - (j * 60 - 2 * cameraY / 3)
                                + cloudSlots[l][1];

                        int hillW = hillRects[hillId][2];
                        int hillH = hillRects[hillId][3];

                        if (hillX + hillW > 0 && hillX < screenWidth
                                && hillY < screenHeight && hillY + hillH > 0) {

                            g.setClip(hillX, hillY, hillW, hillH);

                            int drawX = hillX - hillRects[hillId][0];
                            int drawY = hillY - hillRects[hillId][1];

                            g.drawImage(spriteSheet, drawX, drawY, 0);
                        }
                    }
                }
            }
        }

        // ======================================================
        // GROUND ANCHORS (tile stack on the floor)
        // ======================================================
        for (int j = (cameraY + screenHeight - 1 + 80) / 80; j * 80 >= cameraY; j--) {
            // Ground rows are 80 units tall at full camera speed, with columns every 288 px; odd
            // rows are shifted by 144 and all rows by 70 more.
            for (int b = -(cameraX % 288) - 144 * (j % 2) - 70; b < screenWidth; b += 288) {

                // ignore areas outside the map
                if (j >= 12 || j <= 0)
                    continue;

                for (int l = 0; l < groundTiles.length; ++l) {

                    int tileId = groundTiles[l][2];

                    int drawX = b + groundTiles[l][0];
                    int drawY = screenHeight
                            - (j * 80 - cameraY)
                            + groundTiles[l][1];

                    int tileW = frameRects2[tileId][2];
                    int tileH = frameRects2[tileId][3];

                    // no world content outside x = 0 … 934
                    if (drawX >= 934 || drawX + tileW <= 0)
                        continue;

                    if (drawX >= screenWidth
                            || drawY >= screenHeight
                            || drawY + tileH <= 0)
                        continue;

                    g.setClip(drawX, drawY, tileW, tileH);

                    int anchorX = drawX - frameRects2[tileId][0];
                    int anchorY = drawY - frameRects2[tileId][1];

                    g.drawImage(bombImage, anchorX, anchorY, 0);
                }
            }
        }

        // ======================================================
        // FIXED PROPS
        // using anchorPoints + hudRects
        // ======================================================
        for (int i = 0; i < anchorPoints.length; ++i) {

            // Each entry holds x, y (the bottom edge) and the frame in hudRects. The first entry's
            // y equals buttonHeight, so it rests on the top of the bottom strip.
            int x1 = anchorPoints[i][0];
            int y1 = anchorPoints[i][1];
            int frameId = anchorPoints[i][2];

            int w = hudRects[frameId][2];
            int h = hudRects[frameId][3];

            // permit drawing only if visible in camera block
            if (x1 + w > cameraX && x1 < cameraX + screenWidth
                    && y1 + h > cameraY && y1 < cameraY + screenHeight) {

                int drawY = screenHeight - (y1 - cameraY) - h;

                g.setClip(x1 - cameraX, drawY, w, h);

                int anchorX = x1 - cameraX - hudRects[frameId][0];
                int anchorY = drawY - hudRects[frameId][1];

                g.drawImage(dustImage, anchorX, anchorY, 0);
            }
        }

        // ======================================================
        // GRID PLATFORMS / GROUND STRIPS
        // ======================================================

        // Lower strip
        if (cameraY < buttonHeight) {
            int stripW = frameRects2[4][2];

            for (int x2 = -cameraX % stripW; x2 < screenWidth; x2 += stripW) {
                g.setClip(x2, screenHeight + cameraY - buttonHeight,
                        stripW, buttonHeight);

                int gx = x2 - frameRects2[4][0];
                int gy = screenHeight + cameraY - buttonHeight - frameRects2[4][1];

                g.drawImage(bombImage, gx, gy, 0);
            }
        }

        // Left / right edge walls
        if (cameraX < frameRects2[5][2] || cameraX + screenWidth > 934 - frameRects2[5][2]) {

            int wallH = frameRects2[5][3];

            // Wall tiles are stacked every 16 px, starting one tile past the screen so the top row
            // is covered while scrolling.
            for (int y2 = -cameraY % wallH; y2 < screenHeight + wallH; y2 += wallH) {

                if (cameraX < frameRects2[5][2]) {

                    int x2 = -cameraX;
                    int y3 = screenHeight - y2;

                    g.setClip(x2, y3, frameRects2[6][2], frameRects2[6][3]);

                    int gx = x2 - frameRects2[6][0];
                    int gy = y3 - frameRects2[6][1];

                    g.drawImage(bombImage, gx, gy, 0);
                } else {

                    int x2 = 934 - frameRects2[5][2] - cameraX;
                    int y3 = screenHeight - y2;

                    g.setClip(x2, y3, frameRects2[5][2], frameRects2[5][3]);

                    int gx = x2 - frameRects2[5][0];
                    int gy = y3 - frameRects2[5][1];

                    g.drawImage(bombImage, gx, gy, 0);
                }
            }
        }

        // ======================================================
        // ENEMIES / PLAYER / PROJECTILES
        // ======================================================
        if (screenState != 5) {

            // --- ENEMIES ---
            for (int i = 0; i < enemyCount2; ++i) {

                int spriteId = enemies[i][3];
                int animId = enemies[i][6];

                int eX = enemies[i][0];
                int eY = enemies[i][1];
                int eW = animationTable[spriteId][animId][2];
                int eH = animationTable[spriteId][animId][3];

                // visibility check
                if (eX + eW / 2 > cameraX
                        && eX - eW / 2 < cameraX + screenWidth
                        && eY + eH > cameraY
                        && eY < cameraY + screenHeight) {

                    // drawn straight from the sheet
                    if (enemies[i][2] == 1) {

                        int drawY = screenHeight - (eY - cameraY) - eH;

                        g.setClip(eX - cameraX - eW / 2, drawY, eW, eH);

                        int ax = eX - cameraX - eW / 2 -
                                animationTable[spriteId][animId][0];
                        int ay = drawY -
                                animationTable[spriteId][animId][1];

                        g.drawImage(digitImages[spriteId], ax, ay, 0);

                        // frame 14, raised by enemies[i][7]
                        if (enemies[i][7] > 5) {

                            int sparkW = animationTable[spriteId][14][2];
                            int sparkH = animationTable[spriteId][14][3];

                            int splY = screenHeight - (eY - cameraY)
                                    - sparkH - enemies[i][7] * 3;

                            g.setClip(eX - cameraX - sparkW / 2, splY, sparkW, sparkH);

                            int sx = eX - cameraX - sparkW / 2 -
                                    animationTable[spriteId][14][0];
                            int sy = splY -
                                    animationTable[spriteId][14][1];

                            g.drawImage(digitImages[spriteId], sx, sy, 0);
                        }

                    } else {

                        // drawn through drawImageRegion
                        int drawY = screenHeight - (eY - cameraY) - eH;

                        g.setClip(eX - cameraX - eW / 2, drawY, eW, eH);
                        g.clipRect(eX - cameraX - eW / 2, drawY, eW, eH);

                        drawImageRegion(g, digitImages[spriteId],
                                eX - cameraX - eW / 2,
                                drawY,
                                eW,
                                eH,
                                animationTable[spriteId][animId][0],
                                animationTable[spriteId][animId][1]);

                        // frame 14, raised by enemies[i][7]
                        if (enemies[i][7] > 5) {
                            int sparkW = animationTable[spriteId][14][2];
                            int sparkH = animationTable[spriteId][14][3];

                            int splY = screenHeight - (eY - cameraY)
                                    - sparkH - enemies[i][7] * 3;

                            g.setClip(eX - cameraX - sparkW / 2,
                                    splY,
                                    sparkW,
                                    sparkH);

                            g.clipRect(eX - cameraX - sparkW / 2,
                                    splY,
                                    sparkW,
                                    sparkH);

                            drawImageRegion(g,
                                    digitImages[spriteId],
                                    eX - cameraX - sparkW / 2,
                                    splY,
                                    sparkW,
                                    sparkH,
                                    animationTable[spriteId][14][0],
                                    animationTable[spriteId][14][1]);
                        }
                    }
                }
            }

            // --- PLAYER ---
            if (blinkMode == 0 || frameCounter % 10 < 7) {

                int pw = frameRects[itemFrame][2];
                int ph = frameRects[itemFrame][3];

                int drawY = screenHeight - (playerY - cameraY) - ph;

                if (facing == 1) {

                    // drawn straight from the sheet
                    g.setClip(playerX2 - cameraX - pw / 2, drawY, pw, ph);

                    int px = playerX2 - cameraX - pw / 2 -
                            frameRects[itemFrame][0];
                    int py = drawY -
                            frameRects[itemFrame][1];

                    g.drawImage(actorImage, px, py, 0);

                } else {

                    // drawn through drawImageRegion
                    g.setClip(playerX2 - cameraX - pw / 2, drawY, pw, ph);
                    g.clipRect(playerX2 - cameraX - pw / 2, drawY, pw, ph);

                    drawImageRegion(g,
                            actorImage,
                            playerX2 - cameraX - pw / 2,
                            drawY,
                            pw,
                            ph,
                            frameRects[itemFrame][0],
                            frameRects[itemFrame][1]);
                }
            }

            // --- BULLETS / COINS / ITEMS ---
            for (int i = 0; i < bulletCount; ++i) {

                // An x of -1 marks an empty slot. Slots are not compacted, so bulletCount bounds
                // the scan rather than counting live items.
                if (bulletX[i] == -1)
                    continue;

                // Kind -1 cycles through 4 frames laid side by side, each held for 2 ticks, and
                // shows only half the sheet's height. With bonusEnabled set, the lower half is
                // shown instead.
                int frame = (frameCounter / 2) % 4;
                int h = coinHeight2 / 2;
                int offsetY = 0;

                // kinds other than -1 use full-height frames after the first three
                if (bulletKind[i] != -1) {
                    // Other kinds show the fixed frame 3 + kind at full height.
                    frame = 3 + bulletKind[i];
                    h = coinHeight2;
                } else if (bonusEnabled) {
                    offsetY = coinHeight2 / 2;
                }

                int drawY = screenHeight - (bulletY[i] - cameraY) - h;

                // clip region for coin/bullet icon
                g.setClip(bulletX[i] - cameraX - coinWidth2 / 2,
                        drawY,
                        coinWidth2,
                        h);

                // The sheet is shifted left by one frame width per frame index. With coinWidth2 =
                // 10, frame 2 shifts it by 20 px.
                int cx = bulletX[i] - cameraX - coinWidth2 / 2 -
                        coinWidth2 * frame;

                int cy = drawY - offsetY;

                g.drawImage(coinImage2, cx, cy, 0);
            }

        } else {
            // state 5 has its own screen
            drawStatusPanel(g);
        }
    }

}
