package com.talbevan.ruthe;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that renders the level scene. World y grows upward, and every draw converts it with
 * screenHeight - (worldY - cameraY), so a sprite whose bottom rests at world y is placed at that
 * value minus its height.
 */
public final class GameCanvas2 extends Canvas implements Runnable {
    private boolean running = false;
    private boolean gameOver = false;
    private long startTime;
    private Image buttonImage;
    /**
     * Effect frames in buttonImage as {x, y, width, height}, all on the top row at y 0, so the
     * mirrored draw can pass a source y of 0. The array is indexed by effectStep - 1, so
     * effectStep is 1 to 4 while the effect shows and 0 when it is off.
     */
    private final int[][] buttonRects = {{0, 0, 40, 44}, {40, 0, 43, 44}, {83, 0, 47, 44}, {130, 0, 46, 44}};
    private int effectStep = 0;
    private Image characterImage;
    private Image playerImage;
    private Image flashImage;
    private Image overlayImage;
    private Image actorImage;
    private Image hintImage;
    private Image level3Image;
    private Image bulletImage;
    private Image devilImage;
    private Image coinImage2;
    private int bulletWidth;
    private int bulletHeight;
    private int enemyWidth;
    private int enemyHeight;
    private int bulletX2;
    private int bulletY2;
    private final int[][] hudRects;
    private final int[][] enemyFrames;
    private int levelWidth;
    private int rowCount;
    private int rowHeight;
    private int playerX;
    private int attackY;
    private int playerFacing;
    private int attackPhase;
    private final int[][] obstacleRects;
    private int bonusCoins;
    private int bonus;
    private int enemyCount;
    private int enemyMax;
    private int bonusTimer;
    private int bonusX;
    private int bonusY;
    private int bonusStep;
    private int bonusCount3;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletKind;
    private int bulletCount;
    private int[][] enemies2;
    private int bonusPoints2;
    private int playerWidth;
    private int playerHeight;
    private int bonusPoints;
    private int effectFrameHeight;
    private int frameCounter;
    private Font smallFont;
    public int screenState;
    private int levelType;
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
     * Draws back to front: background, rows, walls, hint images, enemies, effects, pickups,
     * message box, the playerImage sprite, bullets, then the status panel. Each sprite clips to
     * its destination rectangle and then draws the whole sheet shifted by the frame's {x, y}, so
     * only that cell shows. The clip is left changed on return. effectStep and bonusTimer advance
     * here, so they count repaints rather than time.
     */
    public final void drawScene(Graphics graphics) {
        // The full fill clears the previous frame, because all later drawing is clipped per
        // sprite.
        graphics.setColor(10784377);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // rowIndex * rowHeight is the world y of a row's top. The loop starts two rows above the
        // screen's top edge and steps down until a row top reaches cameraY, so partly visible rows
        // at both edges are drawn.
        for (int rowIndex = (cameraY + screenHeight) / rowHeight + 2; rowIndex * rowHeight > cameraY; rowIndex--) {
            // pseudo-random wall decorations, seeded by the cell position
            for (int colIndex = 0; colIndex + enemyFrames[1][2] < levelWidth - enemyFrames[11][2] * 2;
                    colIndex += enemyFrames[1][2] + 1) {
                int colValue;
                // There is one seed per cell of width enemyFrames[1][2], so a cell keeps the same
                // decoration as the camera moves.
                if ((colValue = rowIndex * (levelWidth / enemyFrames[1][2]) + colIndex / enemyFrames[1][2]) < 0) {
                    // Java's % keeps the dividend's sign, and making the seed non-negative keeps
                    // the remainder tests below meaningful for negative rows.
                    colValue = -colValue;
                }
                if (enemyFrames[11][2] + colIndex < cameraX + screenWidth
                        && enemyFrames[11][2] + colIndex + enemyFrames[1][2] > cameraX
                        && (colValue % 13 == 3 || colValue % 13 == 9 || colValue % 11 == 5)) {
                    // Picks frame 1 to 7. For example, seed 3 gives 51 % 7 = 2, which selects
                    // frame 3. The y offset (rowIndex + colIndex) * 7 % 30 + 3 falls between 3 and
                    // 32 px below the row top.
                    int fVal = colValue * 17 % 7 + 1;
                    graphics.setClip(enemyFrames[11][2] + colIndex - cameraX,
                            screenHeight - (rowIndex * rowHeight - cameraY) + 3 + (rowIndex + colIndex) * 7 % 30,
                            enemyFrames[fVal][2], enemyFrames[fVal][3]);
                    graphics.drawImage(level3Image, enemyFrames[11][2] + colIndex - cameraX - enemyFrames[fVal][0],
                            screenHeight - (rowIndex * rowHeight - cameraY) + 3 + (rowIndex + colIndex) * 7 % 30
                            - enemyFrames[fVal][1], 0);
                }
                // Larger pieces use frames 12 to 15. They are tested without a visibility check
                // because a placed piece widens the column step, and the layout must not shift
                // while scrolling.
                if (colValue % 137 == 9 || colValue % 157 == 87 || colValue % 169 == 119 || colValue % 115 == 97
                        || colValue % 83 == 47) {
                    int fVal = colValue * 11 % 4 + 12;
                    // A piece is placed only if it ends before the right wall.
                    if (enemyFrames[11][2] + colIndex + enemyFrames[fVal][2] < levelWidth - enemyFrames[11][2]) {
                        // The divisor must stay above zero. The piece's bottom stays at least 13
                        // px above the next row's top.
                        int topY = 3 + (rowIndex + colIndex) * 7 % (rowHeight - 15 - enemyFrames[fVal][3]);
                        // Frame 15 is pinned to the row's top edge.
                        if (fVal == 15) {
                            topY = 0;
                        }
                        // Frame 15 keeps its centre 5 px clear of the floor openings. On odd rows
                        // it must be right of 8 floor-tile widths, and on even rows left of
                        // levelWidth minus 8 tile widths. Other frames always pass this test.
                        if (fVal == 15 && (rowIndex % 2 == 1
                                && enemyFrames[11][2] + colIndex + enemyFrames[fVal][2] / 2 - 5 > enemyFrames[0][2] * 8
                                || rowIndex % 2 == 0
                                && enemyFrames[11][2] + colIndex + enemyFrames[fVal][2] / 2 + 5
                                < levelWidth - enemyFrames[0][2] * 8) || fVal != 15) {
                            graphics.setClip(enemyFrames[11][2] + colIndex - cameraX,
                                    screenHeight - (rowIndex * rowHeight - cameraY) + topY, enemyFrames[fVal][2],
                                    enemyFrames[fVal][3]);
                            graphics.drawImage(level3Image,
                                    enemyFrames[11][2] + colIndex - cameraX - enemyFrames[fVal][0],
                                    screenHeight - (rowIndex * rowHeight - cameraY) + topY - enemyFrames[fVal][1], 0);
                            // Skipping the piece's width stops the next cell from overlapping it.
                            colIndex += enemyFrames[fVal][2];
                        }
                    }
                }
            }
            // floor of the row, laid from the left on even rows and from the right on odd rows
            int floorRow = rowCount - 1;
            // Even rows lay tiles rightward from 8 * enemyFrames[0][2], which leaves that span
            // open at the left. Odd rows lay them leftward from the mirrored point, which leaves
            // the opening at the right.
            if (rowIndex % 2 == 0) {
                int startVal = enemyFrames[0][2] * 8;
                int fVal = 9;
                int modX = -2;
                // floorRow * enemyFrames[0][3] is the floor's depth below the row top. The row
                // whose floor lies at world y bonus is laid full width with plain tiles and no
                // opening.
                if (rowIndex * rowHeight - floorRow * enemyFrames[0][3] == bonus) {
                    fVal = 8;
                    modX = 0;
                    startVal = 0;
                }
                // Only the first tile uses edge frame 9 and its -2 px shift. After each tile the
                // frame reverts to 8 and modX to 0.
                while (startVal < levelWidth) {
                    if (startVal < cameraX + screenWidth && startVal + enemyFrames[fVal][2] > cameraX) {
                        graphics.setClip(startVal - cameraX,
                                screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3] + modX,
                                enemyFrames[fVal][2], enemyFrames[fVal][3]);
                        graphics.drawImage(level3Image, startVal - cameraX - enemyFrames[fVal][0],
                                screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3]
                                - enemyFrames[fVal][1] + modX, 0);
                        int colValue;
                        // The per-tile seed divides by the current tile's width, so the first tile
                        // divides by the edge frame's width.
                        if ((colValue = rowIndex * 5 + (startVal - enemyFrames[0][2] * 2) / enemyFrames[fVal][2]) < 0) {
                            colValue = -colValue;
                        }
                        if (colValue % 17 == 9 || colValue % 21 == 5 || colValue % 13 == 8) {
                            // The seed's parity picks frame 16 or 17.
                            int decoFrame = 16 + colValue % 2;
                            int clipOffset = 0;
                            int clipHeight = enemyFrames[decoFrame][3];
                            if (decoFrame == 17) {
                                // frameCounter / 2 % 30 gives a 60-tick cycle. Steps 0 and 2 show
                                // only the lower half (the clip moves down by half the height),
                                // step 1 hides the frame, and the other steps show it whole. The
                                // result is a 6-tick blink every 60 ticks.
                                if (frameCounter / 2 % 30 != 0 && frameCounter / 2 % 30 != 2) {
                                    if (frameCounter / 2 % 30 == 1) {
                                        clipHeight = 0;
                                    }
                                } else {
                                    clipOffset = clipHeight = enemyFrames[decoFrame][3] / 2;
                                }
                            }
                            // x is 10 px into the tile plus a remainder of (tile width - 20 -
                            // decoration width), which keeps a 10 px margin on both sides. That
                            // span must be above zero.
                            graphics.setClip(startVal - cameraX + 10
                                    + (colValue * 17 + 3) % (enemyFrames[fVal][2] - 20 - enemyFrames[decoFrame][2]),
                                    screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3] + modX
                                    + enemyFrames[fVal][3] / 2 - enemyFrames[decoFrame][3] / 2 - 3 + clipOffset,
                                    enemyFrames[decoFrame][2], clipHeight);
                            graphics.drawImage(level3Image,
                                    startVal - cameraX + 10
                                    + (colValue * 17 + 3) % (enemyFrames[fVal][2] - 20 - enemyFrames[decoFrame][2])
                                    - enemyFrames[decoFrame][0],
                                    screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3] + modX
                                    + enemyFrames[fVal][3] / 2 - enemyFrames[decoFrame][3] / 2 - 3
                                    - enemyFrames[decoFrame][1], 0);
                            // Pupils look down for 2 of every 11 steps of 6 ticks.
                            int lookY = frameCounter / 6 % 11 < 2 ? 1 : 0;
                            // Pupils shift -1, 0 and +1 px on steps 0 to 2 of every 8, and rest at
                            // 0 otherwise.
                            int lookX = frameCounter / 6 % 8 < 3 ? -1 + frameCounter / 6 % 8 : 0;
                            graphics.setColor(0);
                            // Pupils are drawn under the decoration's clip, so a closed lid hides
                            // them. Frame 16 gets 1x1 dots 4 px apart, and frame 17 gets 2x2 dots
                            // 5 px apart.
                            if (decoFrame == 16) {
                                graphics.fillRect(startVal - cameraX + 10
                                        + (colValue * 17 + 3) % (enemyFrames[fVal][2] - 20 - enemyFrames[decoFrame][2])
                                        + 4 + lookX,
                                        screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3]
                                        + modX + enemyFrames[fVal][3] / 2 - enemyFrames[decoFrame][3] / 2 - 3
                                        + 2 + lookY, 1, 1);
                                graphics.fillRect(startVal - cameraX + 10
                                        + (colValue * 17 + 3) % (enemyFrames[fVal][2] - 20 - enemyFrames[decoFrame][2])
                                        + 8 + lookX,
                                        screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3]
                                        + modX + enemyFrames[fVal][3] / 2 - enemyFrames[decoFrame][3] / 2 - 3
                                        + 2 + lookY, 1, 1);
                            } else {
                                graphics.fillRect(startVal - cameraX + 10
                                        + (colValue * 17 + 3) % (enemyFrames[fVal][2] - 20 - enemyFrames[decoFrame][2])
                                        + 3 + lookX,
                                        screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3]
                                        + modX + enemyFrames[fVal][3] / 2 - enemyFrames[decoFrame][3] / 2 - 3
                                        + 3 + lookY, 2, 2);
                                graphics.fillRect(startVal - cameraX + 10
                                        + (colValue * 17 + 3) % (enemyFrames[fVal][2] - 20 - enemyFrames[decoFrame][2])
                                        + 8 + lookX,
                                        screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3]
                                        + modX + enemyFrames[fVal][3] / 2 - enemyFrames[decoFrame][3] / 2 - 3
                                        + 3 + lookY, 2, 2);
                            }
                        }
                    }
                    startVal += enemyFrames[fVal][2];
                    fVal = 8;
                    modX = 0;
                }
            } else {
                // startVal is the right edge of the next tile, so each tile is drawn at startVal
                // minus its width. The first tile uses edge frame 10 with a -1 px shift.
                int startVal = levelWidth - enemyFrames[0][2] * 8;
                int fVal = 10;
                int modX = -1;
                if (rowIndex * rowHeight - floorRow * enemyFrames[0][3] == bonus) {
                    fVal = 8;
                    modX = 0;
                    startVal = levelWidth;
                }
                while (startVal > 0) {
                    if (startVal - enemyFrames[fVal][2] < cameraX + screenWidth && startVal > cameraX) {
                        graphics.setClip(startVal - cameraX - enemyFrames[fVal][2],
                                screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3] + modX,
                                enemyFrames[fVal][2], enemyFrames[fVal][3]);
                        graphics.drawImage(level3Image, startVal - cameraX - enemyFrames[fVal][2] - enemyFrames[fVal][0],
                                screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3]
                                - enemyFrames[fVal][1] + modX, 0);
                        int colValue;
                        // Same seed formula as on even rows, but startVal is a right edge here.
                        if ((colValue = rowIndex * 5 + (startVal - enemyFrames[0][2] * 2) / enemyFrames[fVal][2]) < 0) {
                            colValue = -colValue;
                        }
                        if (colValue % 17 == 9 || colValue % 21 == 5 || colValue % 13 == 8) {
                            int decoFrame = 16 + colValue % 2;
                            int clipOffset = 0;
                            int clipHeight = enemyFrames[decoFrame][3];
                            if (decoFrame == 17) {
                                if (frameCounter / 2 % 30 != 0 && frameCounter / 2 % 30 != 2) {
                                    if (frameCounter / 2 % 30 == 1) {
                                        clipHeight = 0;
                                    }
                                } else {
                                    clipOffset = clipHeight = enemyFrames[decoFrame][3] / 2;
                                }
                            }
                            graphics.setClip(startVal - cameraX - enemyFrames[fVal][2] + 10
                                    + (colValue * 17 + 3) % (enemyFrames[fVal][2] - 20 - enemyFrames[decoFrame][2]),
                                    screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3] + modX
                                    + enemyFrames[fVal][3] / 2 - enemyFrames[decoFrame][3] / 2 - 3 + clipOffset,
                                    enemyFrames[decoFrame][2], clipHeight);
                            graphics.drawImage(level3Image,
                                    startVal - cameraX - enemyFrames[fVal][2] + 10
                                    + (colValue * 17 + 3) % (enemyFrames[fVal][2] - 20 - enemyFrames[decoFrame][2])
                                    - enemyFrames[decoFrame][0],
                                    screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3] + modX
                                    + enemyFrames[fVal][3] / 2 - enemyFrames[decoFrame][3] / 2 - 3
                                    - enemyFrames[decoFrame][1], 0);
                            int lookY = frameCounter / 6 % 11 < 2 ? 1 : 0;
                            int lookX = frameCounter / 6 % 8 < 3 ? -1 + frameCounter / 6 % 8 : 0;
                            graphics.setColor(0);
                            if (decoFrame == 16) {
                                graphics.fillRect(startVal - cameraX - enemyFrames[fVal][2] + 10
                                        + (colValue * 17 + 3) % (enemyFrames[fVal][2] - 20 - enemyFrames[decoFrame][2])
                                        + 4 + lookX,
                                        screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3]
                                        + modX + enemyFrames[fVal][3] / 2 - enemyFrames[decoFrame][3] / 2 - 3
                                        + 2 + lookY, 1, 1);
                                graphics.fillRect(startVal - cameraX - enemyFrames[fVal][2] + 10
                                        + (colValue * 17 + 3) % (enemyFrames[fVal][2] - 20 - enemyFrames[decoFrame][2])
                                        + 8 + lookX,
                                        screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3]
                                        + modX + enemyFrames[fVal][3] / 2 - enemyFrames[decoFrame][3] / 2 - 3
                                        + 2 + lookY, 1, 1);
                            } else {
                                graphics.fillRect(startVal - cameraX - enemyFrames[fVal][2] + 10
                                        + (colValue * 17 + 3) % (enemyFrames[fVal][2] - 20 - enemyFrames[decoFrame][2])
                                        + 3 + lookX,
                                        screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3]
                                        + modX + enemyFrames[fVal][3] / 2 - enemyFrames[decoFrame][3] / 2 - 3
                                        + 3 + lookY, 2, 2);
                                graphics.fillRect(startVal - cameraX - enemyFrames[fVal][2] + 10
                                        + (colValue * 17 + 3) % (enemyFrames[fVal][2] - 20 - enemyFrames[decoFrame][2])
                                        + 8 + lookX,
                                        screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * enemyFrames[0][3]
                                        + modX + enemyFrames[fVal][3] / 2 - enemyFrames[decoFrame][3] / 2 - 3
                                        + 3 + lookY, 2, 2);
                            }
                        }
                    }
                    startVal -= enemyFrames[fVal][2];
                    fVal = 8;
                    modX = 0;
                }
            }
        }

        // side walls, tiled vertically; the right one is drawn mirrored
        for (int wallY = screenHeight + (cameraY + 100000) % enemyFrames[11][3] - enemyFrames[11][3];
                wallY + enemyFrames[11][3] > 0; wallY -= enemyFrames[11][3]) {
            // The loop start adds 100000 to cameraY so the remainder stays non-negative for
            // cameraY down to -100000. For example, cameraY -5 with a 32 px tile gives 27, keeping
            // tiles fixed to the world. Only one wall is drawn per frame: the left one when in
            // view, otherwise the right one.
            if (cameraX < enemyFrames[11][2]) {
                graphics.setClip(-cameraX, wallY, enemyFrames[11][2], enemyFrames[11][3]);
                graphics.drawImage(level3Image, -cameraX - enemyFrames[11][0], wallY - enemyFrames[11][1], 0);
            } else if (levelWidth - enemyFrames[11][2] < cameraX + screenWidth) {
                graphics.setClip(levelWidth - enemyFrames[11][2] - cameraX, wallY, enemyFrames[11][2],
                        enemyFrames[11][3]);
                drawImageRegion(graphics, level3Image, levelWidth - enemyFrames[11][2] - cameraX, wallY,
                        enemyFrames[11][2], enemyFrames[11][3], enemyFrames[11][0], enemyFrames[11][1]);
            }
        }

        // The first hint sits at world x 30 with its bottom 16 px above row 8. The second sits at
        // (bonusCoins, bonus).
        int hudY = 16 + rowHeight * 8;
        if (cameraX < 30 + hudRects[0][2] && cameraY + screenHeight > hudY) {
            graphics.setClip(30 - cameraX, screenHeight - (hudY - cameraY) - hudRects[0][3], hudRects[0][2],
                    hudRects[0][3]);
            graphics.drawImage(hintImage, 30 - cameraX - hudRects[0][0],
                    screenHeight - (hudY - cameraY) - hudRects[0][3] - hudRects[0][1], 0);
        }
        if (cameraX < bonusCoins + hudRects[1][2] && cameraY + screenHeight > bonus) {
            graphics.setClip(bonusCoins - cameraX, screenHeight - (bonus - cameraY) - hudRects[1][3], hudRects[1][2],
                    hudRects[1][3]);
            graphics.drawImage(hintImage, bonusCoins - cameraX - hudRects[1][0],
                    screenHeight - (bonus - cameraY) - hudRects[1][3] - hudRects[1][1], 0);
        }

        // Only the first bonusPoints2 entries are drawn. In each entry, [0] is the centre x, [1]
        // the bottom y and [7] the obstacleRects frame, and a [3] value of 0 selects the mirrored
        // draw.
        for (int enemyIdx = 0; enemyIdx < bonusPoints2; enemyIdx++) {
            if (cameraX < enemies2[enemyIdx][0] + obstacleRects[enemies2[enemyIdx][7]][2] / 2
                    && enemies2[enemyIdx][0] - obstacleRects[enemies2[enemyIdx][7]][2] / 2 < cameraX + screenWidth
                    && cameraY < enemies2[enemyIdx][1] + obstacleRects[enemies2[enemyIdx][7]][3]
                    && enemies2[enemyIdx][1] < cameraY + screenHeight) {
                graphics.setClip(enemies2[enemyIdx][0] - cameraX - obstacleRects[enemies2[enemyIdx][7]][2] / 2,
                        screenHeight - (enemies2[enemyIdx][1] - cameraY) - obstacleRects[enemies2[enemyIdx][7]][3],
                        obstacleRects[enemies2[enemyIdx][7]][2], obstacleRects[enemies2[enemyIdx][7]][3]);
                if (enemies2[enemyIdx][3] == 0) {
                    graphics.clipRect(enemies2[enemyIdx][0] - cameraX - obstacleRects[enemies2[enemyIdx][7]][2] / 2,
                            screenHeight - (enemies2[enemyIdx][1] - cameraY) - obstacleRects[enemies2[enemyIdx][7]][3],
                            obstacleRects[enemies2[enemyIdx][7]][2], obstacleRects[enemies2[enemyIdx][7]][3]);
                    drawImageRegion(graphics, devilImage,
                            enemies2[enemyIdx][0] - cameraX - obstacleRects[enemies2[enemyIdx][7]][2] / 2,
                            screenHeight - (enemies2[enemyIdx][1] - cameraY) - obstacleRects[enemies2[enemyIdx][7]][3],
                            obstacleRects[enemies2[enemyIdx][7]][2], obstacleRects[enemies2[enemyIdx][7]][3],
                            obstacleRects[enemies2[enemyIdx][7]][0], obstacleRects[enemies2[enemyIdx][7]][1]);
                } else {
                    graphics.drawImage(devilImage,
                            enemies2[enemyIdx][0] - cameraX - obstacleRects[enemies2[enemyIdx][7]][2] / 2
                            - obstacleRects[enemies2[enemyIdx][7]][0],
                            screenHeight - (enemies2[enemyIdx][1] - cameraY) - obstacleRects[enemies2[enemyIdx][7]][3]
                            - obstacleRects[enemies2[enemyIdx][7]][1], 0);
                }
            }
        }

        // The sprite is drawn while attackPhase is below 16 and it is in view. A running effect
        // draws regardless of visibility.
        if (attackPhase < 16 && cameraX < playerX + playerWidth / 2
                && playerX - playerWidth / 2 < cameraX + screenWidth && cameraY < attackY + playerHeight
                && attackY < cameraY + screenHeight || effectStep > 0) {
            if (effectStep > 0) {
                if (playerFacing == 1) {
                    // The effect frames differ in width (40 to 47 px). Facing 1 aligns the frame's
                    // left edge with the sprite's left, and the other facing aligns its right edge
                    // with the sprite's right.
                    graphics.setClip(playerX - cameraX - playerWidth / 2,
                            screenHeight - (attackY - cameraY) - buttonRects[effectStep - 1][3],
                            buttonRects[effectStep - 1][2], buttonRects[effectStep - 1][3]);
                    graphics.drawImage(buttonImage, playerX - cameraX - playerWidth / 2 - buttonRects[effectStep - 1][0],
                            screenHeight - (attackY - cameraY) - buttonRects[effectStep - 1][3]
                            - buttonRects[effectStep - 1][1], 0);
                } else {
                    graphics.setClip(playerX - cameraX - (buttonRects[effectStep - 1][2] - playerWidth / 2),
                            screenHeight - (attackY - cameraY) - buttonRects[effectStep - 1][3],
                            buttonRects[effectStep - 1][2], buttonRects[effectStep - 1][3]);
                    graphics.clipRect(playerX - cameraX - (buttonRects[effectStep - 1][2] - playerWidth / 2),
                            screenHeight - (attackY - cameraY) - buttonRects[effectStep - 1][3],
                            buttonRects[effectStep - 1][2], buttonRects[effectStep - 1][3]);
                    drawImageRegion(graphics, buttonImage,
                            playerX - cameraX - (buttonRects[effectStep - 1][2] - playerWidth / 2),
                            screenHeight - (attackY - cameraY) - buttonRects[effectStep - 1][3],
                            buttonRects[effectStep - 1][2], buttonRects[effectStep - 1][3],
                            buttonRects[effectStep - 1][0], 0);
                }
            } else {
                graphics.setClip(playerX - cameraX - playerWidth / 2, screenHeight - (attackY - cameraY) - playerHeight,
                        playerWidth, playerHeight);
                if (playerFacing == 1) {
                    // The walk cycle has four frames of playerWidth side by side, advancing every
                    // 2 ticks.
                    graphics.drawImage(characterImage,
                            playerX - cameraX - playerWidth / 2 - frameCounter / 2 % 4 * playerWidth,
                            screenHeight - (attackY - cameraY) - playerHeight, 0);
                } else {
                    graphics.clipRect(playerX - cameraX - playerWidth / 2,
                            screenHeight - (attackY - cameraY) - playerHeight, playerWidth, playerHeight);
                    drawImageRegion(graphics, characterImage, playerX - cameraX - playerWidth / 2,
                            screenHeight - (attackY - cameraY) - playerHeight, playerWidth, playerHeight,
                            frameCounter / 2 % 4 * playerWidth, 0);
                }
            }
            if (effectStep > 0) {
                // Runs 1, 2, 3, 4 and then wraps to 0, so the effect lasts four repaints.
                effectStep = (effectStep + 1) % 5;
            }
        }

        // For attackPhase 1 to 19 the flash alternates two frames of width bonusPoints each tick.
        if (attackPhase > 0 && attackPhase < 20) {
            graphics.setClip(playerX - cameraX - bonusPoints / 2,
                    screenHeight - (attackY - cameraY) - effectFrameHeight, bonusPoints, effectFrameHeight);
            graphics.drawImage(flashImage, playerX - cameraX - bonusPoints / 2 - bonusPoints * (frameCounter % 2),
                    screenHeight - (attackY - cameraY) - effectFrameHeight, 0);
        }

        // A bulletX2 of -1 means absent. Unlike most sprites here, the position is the centre on
        // both axes.
        if (bulletX2 != -1 && cameraX < bulletX2 + enemyWidth / 2 && bulletX2 - enemyWidth / 2 < cameraX + screenWidth
                && cameraY < bulletY2 + enemyHeight / 2 && bulletY2 - enemyHeight / 2 < cameraY + screenHeight) {
            graphics.setClip(bulletX2 - cameraX - enemyWidth / 2, screenHeight - (bulletY2 - cameraY) - enemyHeight / 2,
                    enemyWidth, enemyHeight);
            // Hidden while the effect plays.
            if (effectStep == 0) {
                graphics.drawImage(actorImage,
                        bulletX2 - cameraX - enemyWidth / 2 - enemyWidth * (frameCounter / 2 % 4),
                        screenHeight - (bulletY2 - cameraY) - enemyHeight / 2, 0);
            }
        }

        // An enemyCount of -1 means absent. The 16x9 cell sits at x 76 in coinImage2, and enemyMax
        // is its bottom y.
        if (enemyCount != -1) {
            graphics.setClip(enemyCount - cameraX - 8, screenHeight - (enemyMax - cameraY) - 9, 16, 9);
            graphics.drawImage(coinImage2, enemyCount - cameraX - 8 - 76, screenHeight - (enemyMax - cameraY) - 9, 0);
        }

        // Steps 0 to 2 use frames 18 to 20, rising 4 px per step. From step 3 on only the message
        // remains.
        if (bonusX != -1 && bonusStep < 3) {
            int bonusFrame = 18 + bonusStep;
            int lift = bonusStep * 4;
            graphics.setClip(bonusX - cameraX - enemyFrames[bonusFrame][2] / 2,
                    screenHeight - (bonusY - cameraY) - enemyFrames[bonusFrame][3] - lift, enemyFrames[bonusFrame][2],
                    enemyFrames[bonusFrame][3]);
            graphics.drawImage(level3Image,
                    bonusX - cameraX - enemyFrames[bonusFrame][2] / 2 - enemyFrames[bonusFrame][0],
                    screenHeight - (bonusY - cameraY) - enemyFrames[bonusFrame][3] - lift - enemyFrames[bonusFrame][1],
                    0);
        }

        // message box
        if (bonusTimer > 0 || bonusX != -1 && bonusStep > 0) {
            // The box drops 20 px when levelType is 2.
            int messageOffset = levelType == 2 ? 20 : 0;
            // The flash over the playerImage sprite shows while bonusTimer is above 35 or during
            // the first 15 pickup steps.
            if (bonusTimer > 35 || bonusX != -1 && bonusStep < 15) {
                graphics.setClip(playerX2 - cameraX - bonusPoints / 2,
                        screenHeight - (playerY - cameraY) - effectFrameHeight, bonusPoints, effectFrameHeight);
                graphics.drawImage(flashImage, playerX2 - cameraX - bonusPoints / 2 - bonusPoints * (frameCounter % 2),
                        screenHeight - (playerY - cameraY) - effectFrameHeight, 0);
            }
            // The full-screen clip stops the last sprite's clip from cutting the box.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            graphics.setColor(13553283);
            graphics.fillRoundRect(5, 25 + messageOffset, screenWidth - 10, 16, 5, 5);
            graphics.setColor(0);
            graphics.drawRoundRect(5, 25 + messageOffset, screenWidth - 10, 16, 5, 5);
            graphics.setFont(smallFont);
            String infoMessage = GameMidlet.getText(10);
            // Text 10 shows while the timer runs. Afterwards the box shows text 37 if bonusCount3
            // is 0, otherwise text 38, the count, then text 39.
            if (bonusTimer <= 0) {
                if (bonusCount3 == 0) {
                    infoMessage = GameMidlet.getText(37);
                } else {
                    infoMessage = new StringBuffer().append(GameMidlet.getText(38)).append(" ").append(bonusCount3)
                            .append(" ").append(GameMidlet.getText(39)).toString();
                }
            }
            // Anchor 20 is TOP | LEFT. The string is centred horizontally, and the font height is
            // centred in the 16 px box plus 1 px.
            graphics.drawString(infoMessage, (screenWidth - smallFont.stringWidth(infoMessage)) / 2,
                    25 + messageOffset + 8 - smallFont.getHeight() / 2 + 1, 20);
            if (bonusTimer > 0) {
                // Counts down once per repaint and never goes below 0.
                bonusTimer--;
            }
        }

        // With blinkMode set, the sprite is hidden on 3 of every 10 ticks.
        if (blinkMode == 0 || frameCounter % 10 < 7) {
            if (facing == 1) {
                graphics.setClip(playerX2 - cameraX - frameRects[itemFrame][2] / 2,
                        screenHeight - (playerY - cameraY) - frameRects[itemFrame][3], frameRects[itemFrame][2],
                        frameRects[itemFrame][3]);
                graphics.drawImage(playerImage, playerX2 - cameraX - frameRects[itemFrame][2] / 2 - frameRects[itemFrame][0],
                        screenHeight - (playerY - cameraY) - frameRects[itemFrame][3] - frameRects[itemFrame][1], 0);
            } else {
                graphics.setClip(playerX2 - cameraX - frameRects[itemFrame][2] / 2,
                        screenHeight - (playerY - cameraY) - frameRects[itemFrame][3], frameRects[itemFrame][2],
                        frameRects[itemFrame][3]);
                graphics.clipRect(playerX2 - cameraX - frameRects[itemFrame][2] / 2,
                        screenHeight - (playerY - cameraY) - frameRects[itemFrame][3], frameRects[itemFrame][2],
                        frameRects[itemFrame][3]);
                drawImageRegion(graphics, playerImage, playerX2 - cameraX - frameRects[itemFrame][2] / 2,
                        screenHeight - (playerY - cameraY) - frameRects[itemFrame][3], frameRects[itemFrame][2],
                        frameRects[itemFrame][3], frameRects[itemFrame][0], frameRects[itemFrame][1]);
            }
        }

        for (int bulletIdx = 0; bulletIdx < bulletCount; bulletIdx++) {
            // An x of -1 marks a free slot.
            if (bulletX[bulletIdx] != -1) {
                int bulletFrame = frameCounter / 2 % 4;
                int clipHeight = bulletHeight / 2;
                // Kind -1 cycles frames 0 to 3 using the top half of each cell. Other kinds use
                // fixed frame 3 + kind at full height.
                if (bulletKind[bulletIdx] != -1) {
                    bulletFrame = 3 + bulletKind[bulletIdx];
                    clipHeight = bulletHeight;
                }
                graphics.setClip(bulletX[bulletIdx] - cameraX - bulletWidth / 2,
                        screenHeight - (bulletY[bulletIdx] - cameraY) - clipHeight, bulletWidth, clipHeight);
                graphics.drawImage(bulletImage, bulletX[bulletIdx] - cameraX - bulletWidth / 2 - bulletWidth * bulletFrame,
                        screenHeight - (bulletY[bulletIdx] - cameraY) - clipHeight, 0);
            }
        }

        // Drawn last so it covers the scene.
        if (screenState == 9) {
            drawStatusPanel(graphics);
        }
    }
}
