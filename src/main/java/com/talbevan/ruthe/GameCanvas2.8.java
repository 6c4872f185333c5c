package com.talbevan.ruthe;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable {

    private boolean running = false;

    private long startTime;

    private Image backgroundImage;
    private Vector sprites;

    private boolean continueRequested;

    public static boolean hintPending;

    private Image spriteSheet;

    private Image buffer;

    private final int[] animationOrder = { 0, 8, 7, 6, 5, 4, 3, 2, 1 };

    /**
     * frameCount starts equal to animationOrder.length (9), the value that lets gravity act in
     * moveVertically.
     */
    private int frameCount = animationOrder.length;

    /** Vertical fall speed of the player. */
    private int fallSpeed = 0;

    /**
     * Frame rectangles, the third value being the width.
     */
    private static int[][] frameRects2 = {
            { 0, 0, 16, 46 }, { 16, 0, 16, 46 }, { 32, 0, 8, 30 },  { 40, 0, 8, 30 },
            { 48, 0, 16, 24 },{ 32, 30, 16, 16 },{ 48, 30, 16, 16 }
    };

    /**
     * Each row holds an x offset inside the 288-pixel tile pattern, a height subtracted from
     * levelNumber*80 to get the surface y, and an index into frameRects2.
     */
    private final int groundTiles[][];

    /** Lowest y position; objects that fall this far stop here. */
    private static int buttonHeight = frameRects2[4][3] * 3 / 4 - 2;

    private int areaStart;

    private int areaLength;

    /**
     * Only row 0's width [2] and height [3] and row 8's height are read here.
     */
    private final int[][] enemyFrames;

    private int levelWidth;

    /** Number of platform rows available in the current level. */
    private int rowCount;

    /** Vertical distance (in pixels) between platform rows. */
    private int rowHeight;

    private int attackPhase;

    private int bonus;

    /**
     * Rows are [x, top y, width], and moveVertically reads the first four.
     */
    private final int[][] bridgeTable;

    private int difficulty;

    private boolean flagBehind;

    /** Collection of enemy descriptors. */
    private int[][] enemies;

    private boolean collided;

    private boolean hitThisFrame;

    private boolean anyHit;

    private boolean dodged;

    // Path fields: current position, target, step count and direction per entry
    private int[] bulletX;
    private int[] bulletY;
    private int[] laneOffset;
    private int[] laneColor;
    private int[] laneType;
    private int[] bulletKind;
    private int[] direction;
    private int bulletCount;

    // Additional enemy fields
    private int[][] enemies2;
    private int bonusPoints2;

    private int highScore;
    private int lastScore;

    public int screenState;


    private int levelType;


    // Player position and state
    /** Player X coordinate in world space. */
    private int playerX2;

    /** Player Y coordinate in world space. */
    private int playerY;

    /** Camera offset along X axis (scrolls with player). */
    private int cameraX;

    /** Camera offset along Y axis. */
    private int cameraY;

    private int missileCount;

    private int leftGap;

    private int energy;

    private int armor;

    /** Screen width. */
    private int screenWidth;

    /** Screen height. */
    private int screenHeight;

    /**
     * Lets the hazard fall and lands it on a row or on the floor.
     * 
     * @param enemyIndex hazard index to check
     * @return true if the hazard stands on something, false while it is falling
     */
    public final boolean updateHazard(int enemyIndex) {
        if (levelType == 2) {
            // Integer division truncates toward zero, so negative y gets its own formula to keep
            // row numbers continuous below zero. With rowHeight 80, y=40 gives row 1, y=-40 gives
            // row 0 and y=-120 gives row -1.
            int levelNumber = (int) enemies2[enemyIndex][1] / rowHeight + 1;
            if (enemies2[enemyIndex][1] < 0)
                levelNumber = -(-enemies2[enemyIndex][1] / (int) rowHeight);

            // Even and odd rows hold the hazard on opposite sides. Even rows need x beyond 8 frame
            // widths from the left; odd rows need x short of 8 frame widths from levelWidth.
            if (levelNumber % 2 == 0) {
                // Landing needs the height above the row surface to lie between 0 and the current
                // fall speed, so a hazard cannot pass through a surface in one step. The surface
                // is levelNumber*rowHeight minus (rowCount-1) frame heights.
                if (enemies2[enemyIndex][0] > 8 * (int) (enemyFrames[0][2])
                        && enemies2[enemyIndex][1] - (int) (levelNumber * rowHeight - (rowCount - 1) * (int) enemyFrames[0][3]) <= enemies2[enemyIndex][8]
                        && enemies2[enemyIndex][1] - (int) (levelNumber * rowHeight - (rowCount - 1) * (int) enemyFrames[0][3]) >= 0) {
                    enemies2[enemyIndex][1] = levelNumber * rowHeight - (rowCount - 1) * (int) enemyFrames[0][3];
                    enemies2[enemyIndex][8] = 0;
                    // highScore and lastScore are rewritten on every call, so after a pass over
                    // several hazards they hold the values for the last one checked.
                    highScore = (8 * (int) (enemyFrames[0][2]) + 6);
                    lastScore = levelWidth - 20;
                    return true;
                }
            } else {
                if (enemies2[enemyIndex][0] < levelWidth - 8 * (int) (enemyFrames[0][2])
                        && enemies2[enemyIndex][1] - (int) (levelNumber * rowHeight - (rowCount - 1) * (int) enemyFrames[0][3]) <= enemies2[enemyIndex][8]
                        && enemies2[enemyIndex][1] - (int) (levelNumber * rowHeight - (rowCount - 1) * (int) enemyFrames[0][3]) >= 0) {
                    enemies2[enemyIndex][1] = levelNumber * rowHeight - (rowCount - 1) * (int) enemyFrames[0][3];
                    enemies2[enemyIndex][8] = 0;
                    highScore = 20;
                    lastScore = levelWidth - 8 * (int) (enemyFrames[0][2]) - 6;
                    return true;
                }
            }
            highScore = 20;
            lastScore = levelWidth - 20;
            // The floor at y=bonus is tried only after the row surface, with the same 0..speed
            // window.
            if (enemies2[enemyIndex][1] - (int) bonus >= 0
                    && enemies2[enemyIndex][1] - (int) bonus <= enemies2[enemyIndex][8]) {
                enemies2[enemyIndex][1] = (int) bonus;
                enemies2[enemyIndex][8] = 0;
                return true;
            }
            // Speed grows by one each frame and is subtracted from y, so y decreases while
            // falling: speeds 1, 2, 3 drop it by 1, 3 and 6 in total.
            enemies2[enemyIndex][8] = enemies2[enemyIndex][8] + 1;
            enemies2[enemyIndex][1] = enemies2[enemyIndex][1] - (int) enemies2[enemyIndex][8];
            return false;
        } else {
            // Default logic for other level types
            highScore = 120;
            lastScore = 500;
            return true;
        }
    }

    /**
     * Lets the enemy fall, lands it on a ground tile and updates its reaction to the player.
     * 
     * @param enemyIndex enemy index to check
     * @return true if the enemy stands on something, false while it is falling
     */
    public final boolean updateEnemy(int enemyIndex) {
        // Columns of enemies: [0] x, [1] y, [2] facing (0 or 1), [3] 0 or 1 selecting how hits and
        // turning points act, [4] must equal animationOrder.length for falling and tile landing,
        // [5] fall speed, [6] landing marker.
        int offset = 0;
        int offset2 = 0;
        // Rows are 80 pixels tall and numbered from 1, so y in 0..79 is row 1. Because the
        // division truncates, y from -159 to -1 all give row 0.
        int levelNumber = (enemies[enemyIndex][1] + (int) 80) / (int) (80);
        int levelNumberNow = (playerY + (int) 80) / (int) (80);
        // energy and armor restart at their upper bound of 4 on each call and only shrink near
        // tile edges below.
        energy = 4;
        armor = 4;
        enemies[enemyIndex][6] = 0;
        // buttonHeight is 24*3/4-2 = 16, from frameRects2[4]. An enemy within one fall step of it
        // snaps there.
        if (enemies[enemyIndex][1] - (int) buttonHeight <= enemies[enemyIndex][5]) {
            // Landed while still moving down
            if (enemies[enemyIndex][1] - (int) buttonHeight > 0) {
                // 7 marks a landing that still had distance left, meaning the enemy was moving
                // down. Resting exactly on the floor leaves 0.
                enemies[enemyIndex][6] = 7;
            }
            enemies[enemyIndex][1] = (int) buttonHeight;
            enemies[enemyIndex][5] = 0;
        }
        // There are two passes: the enemy's own row, then the row below, after levelNumber-- at
        // the end of the pass.
        for (int i = 0; i < 2; i++) {
            // Tile groups repeat every 288 pixels, and odd rows start 144 pixels further left. For
            // example, row 1 starts at -214 and row 2 at -70.
            int j = 0 - 144 * (levelNumber % 2) - (int) 70;
            // Rows 12 and above have no tiles, so only the floor can catch an enemy there.
            if (levelNumber < 2 * 6) {
                while (j < enemies[enemyIndex][0]) {
                    for (int k = 0; k < groundTiles.length; k++) {
                        // groundTiles[k][2] indexes frameRects2, whose third value gives the tile
                        // width, so it must stay within 0..6.
                        if (j + groundTiles[k][0] <= enemies[enemyIndex][0] - offset
                                && j + groundTiles[k][0] + (int) (frameRects2[groundTiles[k][2]][2]) >= enemies[enemyIndex][0]
                                        - offset) {
                            // A hit registers only when [3] is 0, the tile is 6 or 7, and the
                            // player is within 70 px horizontally and 50 px vertically.
                            if (enemies[enemyIndex][3] == 0 && (k == 6 || k == 7) && enemies[enemyIndex][0] - playerX2 < (int) (70)
                                    && enemies[enemyIndex][0] - playerX2 > -(int) (70)
                                    && enemies[enemyIndex][1] - playerY < (int) (50)
                                    && enemies[enemyIndex][1] - playerY > -(int) (50)) {
                                hitThisFrame = true;
                            }
                            // Turning points are tile 4 when facing 0 and tile 9 when facing 1.
                            // The enemy must be within centre-2 < x <= centre+2 and on a row below
                            // 11.
                            if (levelNumber < 2 * 6 - 1 && ((k == 4 && enemies[enemyIndex][2] == 0
                                    && j + groundTiles[k][0]
                                            + (int) (frameRects2[groundTiles[k][2]][2]) / 2 - 2 < enemies[enemyIndex][0]
                                    && j + groundTiles[k][0]
                                            + (int) (frameRects2[groundTiles[k][2]][2]) / 2 + 2 >= enemies[enemyIndex][0])
                                    || (k == 9 && enemies[enemyIndex][2] == 1
                                            && j + groundTiles[k][0]
                                                    + (int) (frameRects2[groundTiles[k][2]][2]) / 2 - 2 < enemies[enemyIndex][0]
                                            && j + groundTiles[k][0]
                                                    + (int) (frameRects2[groundTiles[k][2]][2]) / 2 + 2 >= enemies[enemyIndex][0]))) {
                                if (enemies[enemyIndex][3] == 1 && anyHit) {

                                    // The enemy turns toward the player unless x<80 while facing 1
                                    // or x>854 while facing 0. It turns only if the player is
                                    // within one row or at least 50 px away horizontally.
                                    if ((!(enemies[enemyIndex][0] < (int) (80) && enemies[enemyIndex][2] == 1)
                                            && !(enemies[enemyIndex][0] > 934 - (int) (80)
                                                    && enemies[enemyIndex][2] == 0))
                                            && ((enemies[enemyIndex][1] / (int) 80 - playerY / (int) 80 < 2
                                                    && enemies[enemyIndex][1] / (int) 80 - playerY / (int) 80 > -2)
                                                    || playerX2 - enemies[enemyIndex][0] >= (int) 50
                                                    || playerX2 - enemies[enemyIndex][0] <= -(int) 50)) {
                                        if (playerX2 < enemies[enemyIndex][0]) {
                                            enemies[enemyIndex][2] = 0;
                                        } else {
                                            enemies[enemyIndex][2] = 1;
                                        }
                                    }
                                    // A player on a higher row marks both dodged and collided.
                                    if (levelNumberNow > levelNumber) {
                                        dodged = true;
                                        collided = true;
                                    }
                                } else {
                                    collided = true;
                                }

                            }
                            if (enemies[enemyIndex][1] != (int) buttonHeight) {
                                // This applies only above the floor. Tiles 0..3 limit armor to the
                                // distance to the next tile's x, tiles 10 and up limit energy to
                                // the distance from the tile's x, and both are clamped to 0..4.
                                if (k < 4 && enemies[enemyIndex][1] < levelNumber * (int) (80)
                                        - groundTiles[k + 1][1]
                                        && enemies[enemyIndex][1] >= levelNumber * (int) (80)
                                                - groundTiles[k][1]) {
                                    armor = 0 + j + groundTiles[k + 1][0] - enemies[enemyIndex][0];
                                }
                                if (k > 9 && enemies[enemyIndex][1] < levelNumber * (int) (80)
                                        - groundTiles[k - 1][1]
                                        && enemies[enemyIndex][1] >= levelNumber * (int) (80)
                                                - groundTiles[k][1]) {
                                    energy = enemies[enemyIndex][0] - offset - j
                                            - groundTiles[k][0];
                                }
                                if (armor < 0) {
                                    armor = 0;
                                } else if (armor > (int) 4) {
                                    armor = 4;
                                }
                                if (energy < 0) {
                                    energy = 0;
                                } else if (energy > (int) 4) {
                                    energy = 4;
                                }
                                // Landing on a tile allows one pixel more than the fall speed,
                                // unlike the floor check above.
                                if (enemies[enemyIndex][4] == (int) animationOrder.length && enemies[enemyIndex][1]
                                        - (levelNumber * (int) (80) - groundTiles[k][1]) >= 0
                                        && enemies[enemyIndex][1]
                                                - (levelNumber * (int) (80) - groundTiles[k][1]) <= enemies[enemyIndex][5]
                                                        + 1) {
                                    if (enemies[enemyIndex][1]
                                            - (levelNumber * (int) (80) - groundTiles[k][1]) > 0) {
                                        enemies[enemyIndex][6] = 7;
                                    }
                                    enemies[enemyIndex][1] = levelNumber * (int) (80) - groundTiles[k][1];
                                    enemies[enemyIndex][5] = 0;
                                    return true;
                                }
                            }
                        }
                    }
                    j += 2 * (int) (144);
                }
            }
            levelNumber--;
        }
        // Resting on the floor counts as standing even if no tile matched.
        if (enemies[enemyIndex][1] == (int) buttonHeight) {
            return true;
        } else {
            // While [4] differs from animationOrder.length the enemy hangs in place: neither speed
            // nor y changes.
            if (enemies[enemyIndex][4] == (int) animationOrder.length) {
                enemies[enemyIndex][5]++;
                enemies[enemyIndex][1] = enemies[enemyIndex][1] - enemies[enemyIndex][5];
            }
            return false;
        }
    }

    /**
     * Lets the player fall according to the level type.
     *
     * @return true if the player stands on something, false while falling
     */
    public final boolean moveVertically() {
        // Ground defaults to y=10. The player lands on a bridge only when at or above its top and
        // within its x span, and the last matching row wins.
        if (levelType == 3) {
            int i = 0 + (int) 10;
            difficulty = 10;
            flagBehind = false;
            for (int j = 0; j < 4; j++) {
                if (playerY >= bridgeTable[j][1] && playerX2 >= bridgeTable[j][0]
                        && playerX2 <= bridgeTable[j][0] + bridgeTable[j][2]) {
                    i = bridgeTable[j][1];
                    flagBehind = true;
                }
            }
            // Gravity acts only while frameCount equals animationOrder.length. Unlike types 2 and
            // 0, fallSpeed is kept otherwise.
            if (frameCount == animationOrder.length) {
                if (playerY - i <= fallSpeed) {
                    playerY = i;
                    fallSpeed = 0;
                    return true;
                } else {
                    fallSpeed++;
                    playerY -= fallSpeed;
                }
            }
            return false;
        } else if (levelType == 2) {
            int levelNumber = playerY / rowHeight + 1;
            if (playerY < 0)
                levelNumber = -(-playerY / (int) rowHeight);
            if (frameCount == animationOrder.length) {
                if (levelNumber % 2 == 0) {
                    if (playerX2 > 8 * (int) (enemyFrames[0][2])
                            && playerY - (int) (levelNumber * rowHeight - (rowCount - 1) * (int) enemyFrames[0][3]) <= fallSpeed
                            && playerY - (int) (levelNumber * rowHeight - (rowCount - 1) * (int) enemyFrames[0][3]) >= 0) {
                        playerY = levelNumber * rowHeight - (rowCount - 1) * (int) enemyFrames[0][3];
                        fallSpeed = 0;
                        return true;
                    }
                } else {
                    if (playerX2 < (levelWidth - 8 * (int) (enemyFrames[0][2]))
                            && playerY - (int) (levelNumber * rowHeight - (rowCount - 1) * (int) enemyFrames[0][3]) <= fallSpeed
                            && playerY - (int) (levelNumber * rowHeight - (rowCount - 1) * (int) enemyFrames[0][3]) >= 0) {
                        playerY = levelNumber * rowHeight - (rowCount - 1) * (int) enemyFrames[0][3];
                        fallSpeed = 0;
                        return true;
                    }
                }
                if (playerY - (int) bonus >= 0 && playerY - (int) bonus <= fallSpeed) {
                    playerY = (int) bonus;
                    fallSpeed = 0;
                    return true;
                }
                fallSpeed++;
                playerY -= fallSpeed;
            } else {
                fallSpeed = 0;
            }
            return false;
        } else if (levelType == 1) {
            int offset = 0;
            int offset2 = 0;
            int levelNumber = (playerY + (int) 80) / (int) (80);
            // leftGap and missileCount work like armor and energy in updateEnemy, with an upper
            // bound of 5.
            missileCount = 5;
            leftGap = 5;
            if (playerY - (int) buttonHeight <= fallSpeed) {
                playerY = (int) buttonHeight;
                fallSpeed = 0;
                return true;
            } else {
                for (int i = 0; i < 2; i++) {
                    // Tiles are scanned in screen space: -cameraX % 288 aligns the 288-pixel
                    // pattern with the scroll, and the player's x is compared as playerX2 -
                    // cameraX.
                    int j = -cameraX % (2 * (int) (144)) - 144 * (levelNumber % 2) - (int) 70;
                    if (levelNumber < 2 * 6) {
                        while (j < screenWidth) {
                            for (int k = 0; k < groundTiles.length; k++) {
                                if (j + groundTiles[k][0] <= playerX2 - cameraX
                                        && j + groundTiles[k][0] + (int) (frameRects2[groundTiles[k][2]][2]) >= playerX2
                                                - cameraX) {
                                    if (k < 4 && playerY < levelNumber * (int) (80)
                                            - groundTiles[k + 1][1]) {
                                        leftGap = cameraX + j + groundTiles[k + 1][0] - playerX2;
                                    }
                                    if (k > 9 && playerY < levelNumber * (int) (80)
                                            - groundTiles[k - 1][1]) {
                                        missileCount = playerX2 - cameraX - j - groundTiles[k][0];
                                    }
                                    if (leftGap < 0) {
                                        leftGap = 0;
                                    } else if (leftGap > (int) 5) {
                                        leftGap = 5;
                                    }
                                    if (missileCount < 0) {
                                        missileCount = 0;
                                    } else if (missileCount > (int) 5) {
                                        missileCount = 5;
                                    }
                                    if (frameCount == (int) animationOrder.length && playerY - (levelNumber * (int) (80)
                                            - groundTiles[k][1]) >= 0
                                            && playerY - (levelNumber * (int) (80)
                                                    - groundTiles[k][1]) <= fallSpeed
                                                            + 1) {
                                        playerY = levelNumber * (int) (80) - groundTiles[k][1];
                                        fallSpeed = 0;
                                        return true;
                                    }
                                }
                            }
                            j += 2 * (int) (144);
                        }
                    }
                    levelNumber--;
                }

            }
            if (frameCount == animationOrder.length) {
                fallSpeed++;
                playerY -= fallSpeed;
            }
            return false;
        } else if (levelType == 0) {
            // Type 0 has flat ground at y=0. An overshoot is clamped to 0, and only y=0 counts as
            // standing.
            if (frameCount == animationOrder.length) {
                if (playerY > 0) {
                    fallSpeed++;
                    playerY -= fallSpeed;
                    if (playerY < 0) {
                        playerY = 0;
                    }
                } else {
                    fallSpeed = 0;
                }
            } else {
                fallSpeed = 0;
            }
            return playerY == 0;
        } else {
            // Unknown level types always report standing.
            return true;
        }
    }

    public final void updateCamera() {
        switch (levelType) {
            case 0 -> {
                if (playerX2 > screenWidth / 2) {
                    cameraX = playerX2 - screenWidth / 2;
                } else {
                    cameraX = 0;
                }
                // Reaching 45 px before areaStart+areaLength ends the area, switching to screen
                // state 3 and track 4.
                if (playerX2 >= areaStart + (int) areaLength - 45) {
                    continueRequested = false;
                    showIntroText();
                    screenState = 3;
                    GameCanvas.musicController.playTrack(4);
                }
                cameraY = 0;
            }
            case 1 -> {
                if (playerX2 > screenWidth / 2) {
                    cameraX = playerX2 - screenWidth / 2;
                } else {
                    cameraX = 0;
                }
                // Type 1 levels are 934 pixels wide, and the camera stops so its right edge stays
                // there.
                if (cameraX + screenWidth > (int) 934) {
                    cameraX = 934 - screenWidth;
                }
                if (playerY > screenHeight / 2) {
                    cameraY = playerY - screenHeight / 2;
                } else {
                    cameraY = 0;
                }
            }
            case 2 -> {
                if (playerX2 > screenWidth / 2) {
                    cameraX = playerX2 - screenWidth / 2;
                } else {
                    cameraX = 0;
                }
                if (cameraX + screenWidth > levelWidth) {
                    cameraX = levelWidth - screenWidth;
                }
                cameraY = playerY - screenWidth / 2;
                // cameraY is kept at least bonus minus the height of enemyFrames[8] plus 5, except
                // when bonus is 1000.
                if (bonus != 1000 && cameraY < bonus - (int) enemyFrames[8][3] + (int) 5) {
                    cameraY = bonus - (int) enemyFrames[8][3] + (int) 5;
                }

            }
            case 3 -> {
                // Type 3 levels are 500 pixels wide, and near the right edge the camera stops at
                // 500-screenWidth.
                if (playerX2 > 500 - screenWidth / 2) {
                    cameraX = 500 - screenWidth;
                } else if (playerX2 > screenWidth / 2) {
                    cameraX = playerX2 - screenWidth / 2;
                } else {
                    cameraX = 0;
                }
                cameraY = 0;
                // The area ends once attackPhase is 16 and bonusPoints2 is 0.
                if (attackPhase == (int) 16 && bonusPoints2 == 0) {
                    continueRequested = false;
                    showIntroText();
                    screenState = 3;
                    GameCanvas.musicController.playTrack(4);
                }
            }
            default -> {
            }
        }

    }

    /**
     * There is no bound check: bulletCount must stay below the arrays' length or the store throws
     * ArrayIndexOutOfBoundsException. Direction 0 means the target x is greater than or equal to
     * the start x.
     */
    public final void addPath(int startX, int startY, int targetX, int targetY) {
        bulletX[bulletCount] = startX;
        bulletY[bulletCount] = startY;
        laneOffset[bulletCount] = targetX;
        laneColor[bulletCount] = targetY;
        if (targetX >= startX) {
            direction[bulletCount] = 0;
        } else {
            direction[bulletCount] = 1;
        }
        bulletCount++;
    }

    public final void setTarget(int bulletIndex, int x, int y) {
        // A new target is accepted only if it does not lie behind the current x for the path's
        // direction, so a path never turns back horizontally.
        if (x >= bulletX[bulletIndex] && direction[bulletIndex] == 0
                || x < bulletX[bulletIndex] && direction[bulletIndex] == 1) {
            laneOffset[bulletIndex] = x;
            laneColor[bulletIndex] = y;
        }
    }

    public final void stepPath(int laneIndex) {
        // Remaining steps are the Manhattan distance divided by 10, at least 1. From (0,0) to
        // (30,20) that is 5 steps of (6,4). Under 10 pixels the single step lands exactly on the
        // target, so every moving path arrives.
        laneType[laneIndex] = (Math.abs(laneOffset[laneIndex] - bulletX[laneIndex])
                + Math.abs(laneColor[laneIndex] - bulletY[laneIndex])) / 2 / 5;
        if (laneType[laneIndex] == 0) {
            laneType[laneIndex] = 1;
        }
        // Removal shifts later entries into laneIndex, so a caller walking the list must not
        // advance its index after an entry is removed.
        if (bulletX[laneIndex] == laneOffset[laneIndex] && bulletY[laneIndex] == laneColor[laneIndex]
                && bulletKind[laneIndex] == -1) {
            // Target reached: remove the entry and shift the rest down
            for (int i = laneIndex; i < bulletCount - 1; i++) {
                bulletX[i] = bulletX[i + 1];
                bulletY[i] = bulletY[i + 1];
                laneOffset[i] = laneOffset[i + 1];
                laneColor[i] = laneColor[i + 1];
                direction[i] = direction[i + 1];
                laneType[i] = laneType[i + 1];
                bulletKind[i] = bulletKind[i + 1];
            }
            bulletCount--;
        } else if (bulletX[laneIndex] != -1 && bulletKind[laneIndex] == -1) {
            bulletX[laneIndex] += (laneOffset[laneIndex] - bulletX[laneIndex]) / laneType[laneIndex];
            bulletY[laneIndex] += (laneColor[laneIndex] - bulletY[laneIndex]) / laneType[laneIndex];
            laneType[laneIndex]--;
        }
    }
}
