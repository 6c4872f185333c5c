package com.talbevan.ruthe;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable {
    private static final int LEVEL_SIDESCROLLER = 1;
    private static final int LEVEL_VERSUS = 3;
    private long startTime;
    private Image backgroundImage;
    private Vector sprites;
    private boolean flagB;
    public static boolean bonusEnabled;
    private int effectStep = 0;
    private Image spriteSheet;
    private Image auxImage;
    private Image buttonImage;
    private int baseY;
    private int progress;
    private int bulletX2;
    private int bulletY2;
    private int bulletSpeed;
    private int fireCooldown;
    private boolean bulletReturning;
    /**
     * These are y offsets for a jump. The array length doubles as the marker for "no jump running"
     * in enemies[..][4].
     */
    private final int[] animationOrder = {0, 8, 7, 6, 5, 4, 3, 2, 1};
    private int frameIndex = 0;
    private int comboCount2 = 0;
    public static int[][] anchorPoints = {{580, ((GameCanvas2) null).buttonHeight, 0, 0},
    {150, 400, 0, 0},
    {150, 560, 0, 0},
    {726, 400, 0, 0},
    {726, 560, 0, 0},
    {438, 720, 0, 0},
    {443, 880, 1, 0}};

    private final int[][] cloudTable;
    private final int[][] hudRects;
    private final int[][] enemyFrames;

    private int levelWidth;
    private int rowHeight;

    private int playerX;
    private int targetY;
    private int playerFacing;
    private int attackPhase;
    private int bonusStars;
    private int bonusCoins;
    private int bonus;

    private int actionIndex;
    private int bonusCount2;
    private int bonusX;
    private int bonusY;
    private int bonusStep;
    private int deathMessageIndex;
    private int deathSelection;

    private int[][] movers;
    private int movingCount;
    private int[][] enemies;
    private boolean collided;

    private boolean hitThisFrame;
    private boolean anyHit;
    private boolean dodged;
    private long lastHitTime;
    private int bearFrameHeight;
    private int lastTrap;
    private int shakeTimer;
    private int flashTimer;
    private int menuFocus;
    private int keyState;
    private int[] bulletX;
    private int[] bulletY;
    private int[] bulletKind;
    private int bulletCount;

    private int[][] bombs;
    private int bombCount;
    private int[][] enemies2;

    private int enemyCount2;
    private int enemyCount;
    private int hazardMinX;
    private int hazardMaxX;
    private int playerHeight;
    private int frameCounter;
    public int screenState;
    private boolean downHeld;
    private int levelType;
    private int cooldown;
    private int score;
    private int playerX2;
    private int playerY;


    private int cameraX;
    private int cameraY;

    private int energy;
    private int armor;
    private int dashTimer;
    private int dashCount;
    private int blinkMode;
    private int facing;
    private int screenWidth;
    private int screenHeight;



    // Advances projectiles, enemies and collisions of the current level type by one frame.
    public final void updateGame() {
        if (levelType == 0) {
            if (lastTrap != -1) {
                // The projectile is compared with the vertical centre of the player (playerY plus
                // half of frameRects[0][3]). It is used up on contact even when blinkMode blocks
                // the damage.
                if (lastTrap - playerX2 < 15 && lastTrap - playerX2 > -15 && shakeTimer - playerY - frameRects[0][3] / 2 < 15 && shakeTimer - playerY - frameRects[0][3] / 2 > -15) {
                    if (blinkMode == 0) {
                        dashTimer = 1;
                        dashCount = 1;
                    }
                    lastTrap = -1;
                } else if (menuFocus == -10) {
                    if ((keyState == 2 || keyState == 3) && bombCount == 0) {
                        bombs[bombCount][0] = lastTrap;
                        bombs[bombCount][1] = shakeTimer;
                        bombs[bombCount][2] = 3 - keyState;
                        bombs[bombCount][3] = facing;
                        bombs[bombCount][4] = lastTrap;
                        bombs[bombCount][5] = shakeTimer + 100;
                        bombs[bombCount][6] = -1;
                        bombs[bombCount][9] = randomInt(4);
                        bombs[bombCount][10] = 40;
                        bombCount++;
                    }
                    lastTrap = -1;
                } else if (frameCounter % 2 == 0) {
                    lastTrap += flashTimer;
                    shakeTimer += menuFocus;
                    menuFocus--;
                }
            }
            for (int bombIndex = 0; bombIndex < bombCount; bombIndex++) {
                bombs[bombIndex][10]--;
                if (bombs[bombIndex][6] != -1) {
                    // A dropped item is cleared once its y has come down to the player's frame
                    // height. It damages the player only while dashTimer is 0, and otherwise keeps
                    // falling.
                    if (bombs[bombIndex][7] <= frameRects[0][3]) {
                        bombs[bombIndex][6] = -1;
                    } else {
                        bombs[bombIndex][7] -= bombs[bombIndex][8];
                        if (bombs[bombIndex][7] - baseY < playerY + frameRects[0][3] && bombs[bombIndex][6] - playerX2 < 15 && bombs[bombIndex][6] - playerX2 > -15) {
                            if (dashTimer == 0) {
                                bombs[bombIndex][6] = -1;
                                if (blinkMode == 0) {
                                    dashTimer = 1;
                                    dashCount = 1;
                                }
                            }
                        }
                    }
                }
                // A bomb's y equals 10 only after it has been shot and has climbed to its retreat
                // target (column 5 = 10). Reaching it removes the bomb.
                if (bombs[bombIndex][1] != 10) {
                    int i = 0;
                    while (i < bulletCount) {
                        if (bulletX[i] != -1 && bulletKind[i] == -1 && bulletX[i] - bombs[bombIndex][0] < 20 && bulletX[i] - bombs[bombIndex][0] > -20 && bulletY[i] - bombs[bombIndex][1] + cloudTable[bombs[bombIndex][9]][3] / 2 < 15 && bulletY[i] - bombs[bombIndex][1] + cloudTable[bombs[bombIndex][9]][3] / 2 > -15) {
                            bombs[bombIndex][5] = 10;
                            bombs[bombIndex][4] = bombs[bombIndex][0];
                            score += 50;
                            bulletKind[i] = 0;
                            GameSettings.musicController.play(3);
                            break;
                        }
                        i++;
                    }
                    // The bomb moves toward target (col 4, col 5) by 6 in x and 2 in y, or 6 in y
                    // while retreating. It snaps onto the target when closer than one step so it
                    // never overshoots. For example, x 100 with target 104 becomes 104, not 106.
                    if (bombs[bombIndex][0] != bombs[bombIndex][4] || bombs[bombIndex][5] == 10) {
                        int i2 = 2;
                        if (bombs[bombIndex][5] == 10) {
                            i2 = 6;
                        }
                        if (bombs[bombIndex][0] < bombs[bombIndex][4]) {
                            if (bombs[bombIndex][4] - bombs[bombIndex][0] <= 6) {
                                bombs[bombIndex][0] = bombs[bombIndex][4];
                            } else {
                                bombs[bombIndex][0] += 6;
                            }
                        } else if (bombs[bombIndex][0] - bombs[bombIndex][4] <= 6) {
                            bombs[bombIndex][0] = bombs[bombIndex][4];
                        } else {
                            bombs[bombIndex][0] -= 6;
                        }
                        if (bombs[bombIndex][1] < bombs[bombIndex][5]) {
                            if (bombs[bombIndex][5] - bombs[bombIndex][1] <= i2) {
                                bombs[bombIndex][1] = bombs[bombIndex][5];
                            } else {
                                bombs[bombIndex][1] += i2;
                            }
                        } else if (bombs[bombIndex][1] - bombs[bombIndex][5] <= i2) {
                            bombs[bombIndex][1] = bombs[bombIndex][5];
                        } else {
                            bombs[bombIndex][1] -= i2;
                        }
                        // A drop starts only when no drop is active, the 40-frame cooldown in
                        // column 10 has expired, the bomb is not retreating, and it is within 7 of
                        // the player in x. The drop's own x, y and speed live in columns 6, 7 and
                        // 8.
                        if (bombs[bombIndex][6] == -1 && bombs[bombIndex][10] <= 0 && bombs[bombIndex][5] != 10 && bombs[bombIndex][0] - playerX2 <= 7 && bombs[bombIndex][0] - playerX2 >= -7 && dashTimer == 0) {
                            bombs[bombIndex][6] = bombs[bombIndex][0];
                            bombs[bombIndex][7] = bombs[bombIndex][1];
                            bombs[bombIndex][8] = 3 + randomInt(3);
                            bombs[bombIndex][10] = 40;
                        }
                    }
                    // After reaching its target, the bomb picks a new one 30 to 99 beyond the
                    // player on the far side. The new y lies at least 70 from the top and 30 clear
                    // of the bottom. Column 3 records which side it was on.
                    if (bombs[bombIndex][0] == bombs[bombIndex][4] && bombs[bombIndex][5] != 10) {
                        if (playerX2 > bombs[bombIndex][0]) {
                            bombs[bombIndex][4] = playerX2 + 30 + randomInt(70);
                            bombs[bombIndex][5] = 70 + randomInt(screenHeight - 70 - 30);
                            bombs[bombIndex][3] = 0;
                        } else {
                            bombs[bombIndex][4] = (playerX2 - 30) - randomInt(70);
                            bombs[bombIndex][5] = 70 + randomInt(screenHeight - 70 - 30);
                            bombs[bombIndex][3] = 1;
                        }
                    }
                    // The frame index 0..3 also selects the cloudTable row used for the shot test
                    // above, so cloudTable needs at least four rows.
                    bombs[bombIndex][9] = (frameCounter / 2) % 4;
                } else {
                    for (int i3 = bombIndex + 1; i3 < bombCount; i3++) {
                        bombs[i3 - 1][0] = bombs[i3][0];
                        bombs[i3 - 1][1] = bombs[i3][1];
                        bombs[i3 - 1][2] = bombs[i3][2];
                        bombs[i3 - 1][3] = bombs[i3][3];
                        bombs[i3 - 1][4] = bombs[i3][4];
                        bombs[i3 - 1][5] = bombs[i3][5];
                    }
                    // Stepping back keeps the bomb shifted into this slot from being skipped.
                    bombIndex--;
                    bombCount--;
                }
            }
            for (int moverIndex = 0; moverIndex < movingCount; moverIndex++) {
                // In column 7, 0 means active and a positive value means stunned. A stunned mover
                // moves at half speed and counts up to 100, which wraps back to 0 and revives it.
                if (movers[moverIndex][7] == 0) {
                    movers[moverIndex][0] += movers[moverIndex][4];
                } else {
                    movers[moverIndex][0] += movers[moverIndex][4] / 2;
                }
                // Reaching either bound (columns 2 and 3) reverses the speed and flips the facing
                // flag in column 1.
                if (movers[moverIndex][0] <= movers[moverIndex][2] || movers[moverIndex][0] >= movers[moverIndex][3]) {
                    movers[moverIndex][4] = -movers[moverIndex][4];
                    movers[moverIndex][1] = 1 - movers[moverIndex][1];
                }
                movers[moverIndex][5] = movers[moverIndex][5] + 5;
                int hit = 0;
                int i4 = 0;
                while (i4 < bulletCount) {
                    // Shots are matched against bearFrameHeight/2 as the mover's height, not
                    // against any per-mover y.
                    if (movers[moverIndex][7] != 0 || bulletX[i4] == -1 || bulletKind[i4] != -1 || bulletX[i4] - movers[moverIndex][0] >= 20 || bulletX[i4] - movers[moverIndex][0] <= -20 || bulletY[i4] - bearFrameHeight / 2 >= 15 || bulletY[i4] - bearFrameHeight / 2 <= -15) {
                        i4++;
                    } else {
                        movers[moverIndex][7] = 1;
                        score += 30;
                        bulletKind[i4] = 0;
                        GameSettings.musicController.play(3);
                        hit = 1;
                        break;
                    }
                }
                if (hit == 0) {
                    if (movers[moverIndex][7] == 0 && dashTimer == 0 && playerX2 - movers[moverIndex][0] < 15 && playerX2 - movers[moverIndex][0] > -15) {
                        if (blinkMode == 0) {
                            dashTimer = 1;
                            dashCount = 1;
                        }
                    } else if (movers[moverIndex][7] > 0) {
                        movers[moverIndex][7] = (movers[moverIndex][7] + 1) % 100;
                    } else if (lastTrap == -1) {
                        // A mover throws only when the player is 20 to 150 away on the side it
                        // faces (movers[..][1] 0 means the player is to its right, 1 to its left).
                        // A throw can only start while no other projectile exists (lastTrap ==
                        // -1).
                        if ((movers[moverIndex][0] < playerX2 && playerX2 - movers[moverIndex][0] >= 20 && playerX2 - movers[moverIndex][0] <= 150 && movers[moverIndex][1] == 0) || (movers[moverIndex][0] > playerX2 && movers[moverIndex][0] - playerX2 >= 20 && movers[moverIndex][0] - playerX2 <= 150 && movers[moverIndex][1] == 1)) {
                            lastTrap = movers[moverIndex][0];
                            shakeTimer = (bearFrameHeight * 3) / 4;
                            // The x step is spread over the whole flight. menuFocus starts at 9
                            // and drops by one per step until it reaches -10, so the flight takes
                            // 19 steps and the rises cancel the falls, ending at launch height.
                            // For example, with the player 100 ahead and randomInt(40) giving 20,
                            // the step is (100-20+20)/19 = 5, so the projectile lands 95 further
                            // on.
                            flashTimer = (playerX2 - movers[moverIndex][0] - 20 + randomInt(40)) / 19;
                            menuFocus = 9;
                            keyState = movers[moverIndex][6];
                        }
                    }
                }
            }
        } else if (levelType == LEVEL_SIDESCROLLER) {
            long currentTimeMillis = System.currentTimeMillis();
            anyHit = false;
            // Two passes handle all enemies with column 3 = 0 first, then those with column 3 = 1.
            // anyHit therefore reflects only enemies already processed in this frame.
            for (int i5 = 0; i5 < 2; i5++) {
                for (int enemyIndex = 0; enemyIndex < enemyCount; enemyIndex++) {
                    if (enemies[enemyIndex][3] == i5) {
                        for (int i6 = 0; i6 < bulletCount; i6++) {
                            if (bulletX[i6] != -1 && bulletKind[i6] == -1 && bulletX[i6] - enemies[enemyIndex][0] < 10 && bulletX[i6] - enemies[enemyIndex][0] > -10 && bulletY[i6] - (enemies[enemyIndex][1] + 10) < 15 && bulletY[i6] - (enemies[enemyIndex][1] + 10) > -15 && enemies[enemyIndex][7] == 0) {
                                bulletKind[i6] = 0;
                                GameSettings.musicController.play(3);
                                // A column 3 = 0 enemy dies only when bonusEnabled is set.
                                // Otherwise the shot is restored to -1 and passes through. The
                                // exception is while flagB is set: the text is then shown once and
                                // screenState switches to 11. Kills score 175 in pass 0 and 100 in
                                // pass 1.
                                if (i5 == 1 || bonusEnabled) {
                                    score += 100 + ((1 - i5) * 75);
                                    enemies[enemyIndex][7] = 1;
                                } else if (i5 != 0 || !flagB) {
                                    bulletKind[i6] = -1;
                                } else {
                                    flagB = false;
                                    layoutText(GameMidlet.getText(33), (screenWidth / 2) - 60, (screenHeight - 50), 120);
                                    screenState = 11;
                                }
                            }
                        }
                        if (i5 == 1 && enemies[enemyIndex][7] == 0 && playerX2 - enemies[enemyIndex][0] < 10 && playerX2 - enemies[enemyIndex][0] > -10 && playerY - enemies[enemyIndex][1] < 10 && playerY - enemies[enemyIndex][1] > -10 && blinkMode == 0 && dashTimer == 0) {
                            dashTimer = 1;
                            dashCount = 1;
                        }
                        // Column 7 counts the death from 1 to 25, showing frame 12 up to 4 and 13
                        // after that. At 25 the entry is removed and all 8 columns are shifted
                        // down.
                        if (enemies[enemyIndex][7] > 0 && enemies[enemyIndex][7] < 25) {
                            enemies[enemyIndex][7] = enemies[enemyIndex][7] + 1;
                            if (enemies[enemyIndex][7] <= 4) {
                                enemies[enemyIndex][6] = 12;
                            } else {
                                enemies[enemyIndex][6] = 13;
                            }
                        } else if (enemies[enemyIndex][7] == 25) {
                            int i9 = enemyIndex;
                            while (i9 < enemyCount - 1) {
                                for (int i10 = 0; i10 < 8; i10++) {
                                    enemies[i9][i10] = enemies[i9 + 1][i10];
                                }
                                i9++;
                            }
                            enemyCount--;
                            enemyIndex--;
                        } else {
                            // A living second-pass enemy that is out of view on both axes is moved
                            // near the player. This happens only after another enemy hit this
                            // frame and more than 1000 ms since the last hit. The x lands about
                            // 150 to either side, give or take 50, and is then clamped into the
                            // 25..909 range.
                            if (anyHit && currentTimeMillis - lastHitTime > 1000L && i5 == 1 && enemies[enemyIndex][7] == 0 && (enemies[enemyIndex][0] + 30 < cameraX || enemies[enemyIndex][0] > cameraX + screenWidth) && (enemies[enemyIndex][1] + 30 < cameraY || enemies[enemyIndex][1] > cameraY + screenHeight)) {
                                enemies[enemyIndex][0] = (playerX2 + 150) - (300 * randomInt(2)) + 50 - randomInt(100);
                                enemies[enemyIndex][1] = (playerY - 100) + randomInt(200);
                                if (enemies[enemyIndex][0] < 25) {
                                    enemies[enemyIndex][0] = playerX2 + 100 + randomInt(30);
                                }
                                if (enemies[enemyIndex][1] < 30) {
                                    enemies[enemyIndex][1] = 30;
                                }
                                if (enemies[enemyIndex][0] > 909) {
                                    enemies[enemyIndex][0] = (playerX2 - 100) - randomInt(30);
                                }
                            }
                            // A first-pass enemy passing an armed anchor point (column 2 = 1)
                            // disarms it. If the enemy is within 40 of the view, the game state is
                            // also saved, so each anchor can save at most once.
                            if (i5 == 0) {
                                for (int i11 = 0; i11 < anchorPoints.length; i11++) {
                                    if (anchorPoints[i11][2] == 1) {
                                        if (anchorPoints[i11][0] + (hudRects[0][2] / 2) - enemies[enemyIndex][0] < 15 && anchorPoints[i11][0] + (hudRects[0][2] / 2) - enemies[enemyIndex][0] > -15 && anchorPoints[i11][1] - enemies[enemyIndex][1] < 2 && anchorPoints[i11][1] - enemies[enemyIndex][1] > -2) {
                                            anchorPoints[i11][2] = 0;
                                            if (enemies[enemyIndex][0] + 40 > cameraX && enemies[enemyIndex][0] - 40 < cameraX + screenWidth && enemies[enemyIndex][1] + 40 > cameraY && enemies[enemyIndex][1] - 40 < cameraY + screenHeight) {
                                                GameSettings.saveSettings(levelType, cooldown, score, comboCount2, playerX2, playerY, attackPhase, enemyCount2, bonusStars, bonusCoins, bonus);
                                            }
                                        }
                                    }
                                }
                            }
                            // These flags are cleared before updateEnemy so they describe this
                            // enemy alone. anyHit gathers them across the loop.
                            hitThisFrame = false;
                            dodged = false;
                            boolean active = updateEnemy(enemyIndex);
                            anyHit |= hitThisFrame;
                            if (active && hitThisFrame) {
                                enemies[enemyIndex][6] = 8 + (frameCounter / 2) % 4;
                            } else {
                                // Setting column 4 to 1 starts a jump through animationOrder. It
                                // triggers after a collision (on a coin flip or a dodge) or when
                                // the speed for its direction is below 4.
                                if ((collided && (randomInt(2) == 0 || dodged)) || (energy < 4 && enemies[enemyIndex][2] == 0) || (armor < 4 && enemies[enemyIndex][2] == 1)) {
                                    enemies[enemyIndex][4] = 1;
                                }
                                collided = false;
                                // The enemy walks only while active or mid-jump. Direction 0 moves
                                // left by energy and turns below 20; direction 1 moves right by
                                // armor and turns above 914.
                                if (active || enemies[enemyIndex][4] != animationOrder.length) {
                                    if (enemies[enemyIndex][2] == 0) {
                                        enemies[enemyIndex][0] -= energy;
                                        if (enemies[enemyIndex][0] < 20) {
                                            enemies[enemyIndex][2] = 1;
                                        }
                                    } else {
                                        enemies[enemyIndex][0] += armor;
                                        if (enemies[enemyIndex][0] > 914) {
                                            enemies[enemyIndex][2] = 0;
                                        }
                                    }
                                }
                                // A column 4 value equal to animationOrder.length means no jump is
                                // running. Starting at 1, the remaining offsets 8,7,...,1 add 36
                                // to y over eight frames.
                                if (enemies[enemyIndex][4] != animationOrder.length) {
                                    if (enemies[enemyIndex][4] == 0) {
                                        enemies[enemyIndex][6] = 4;
                                    } else {
                                        enemies[enemyIndex][6] = 5;
                                    }
                                    enemies[enemyIndex][1] = enemies[enemyIndex][1] + animationOrder[enemies[enemyIndex][4]];
                                    enemies[enemyIndex][4] = enemies[enemyIndex][4] + 1;
                                } else if (enemies[enemyIndex][6] != 7) {
                                    if (active) {
                                        enemies[enemyIndex][6] = frameCounter % 4;
                                    } else {
                                        enemies[enemyIndex][6] = 6;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // This is stamped only after both passes, so the 1000 ms respawn gap counts from the
            // last frame with any hit.
            if (anyHit) {
                lastHitTime = currentTimeMillis;
            }
        } else if (levelType == 2) {
            int target_y;
            if (attackPhase == 0) {
                if (playerY + 2 * rowHeight < targetY) {
                    resetAttack();
                }
                // Row parity sets where the walker turns: even rows near 8*enemyFrames[0][2]+8 on
                // the left, odd rows near 24 and levelWidth-24.
                target_y = targetY / rowHeight + 1;
                if (targetY < 0) {
                    target_y = (-targetY / rowHeight);
                }
                //смена курса
                if (playerFacing == 0 && (target_y % 2 == 0 && playerX <= 8 * enemyFrames[0][2] + 8 || target_y % 2 == 1 && playerX <= 24)
                        || playerFacing == 1 && (target_y % 2 == 0 && playerX >= levelWidth - 24 || target_y % 2 == 1 && playerX >= levelWidth - 8 * enemyFrames[0][2] + 8)) {
                    playerFacing = 1 - playerFacing;
                } else if (playerY == targetY && (playerX - playerX2 > 20 && playerFacing == 1 || playerX2 - playerX > 20 && playerFacing == 0)) {
                    playerFacing = 1 - playerFacing;
                }
                if (playerFacing == 0) {
                    playerX -= 3;
                } else {
                    playerX += 3;
                }

                if (playerX - playerX2 < 10 && playerX - playerX2 > -10 && targetY - playerY < 10 && targetY - playerY > -10 && dashTimer == 0 && blinkMode == 0) {
                    dashTimer = 1;
                    dashCount = 1;
                }

            } else {
                // attackPhase counts 1..19 and wraps to 0. It fires at 15 while fewer than 10
                // enemies2 exist, and on wrap it records the bonus position and resets the attack.
                if (attackPhase < 21) {
                    attackPhase = (attackPhase + 1) % 20;
                }
                if (attackPhase == 15 && enemyCount2 < 10) {
                    fireShot();
                }
                if (attackPhase == 0) {
                    bonusX = playerX;
                    bonusY = targetY;
                    bonusStep = 0;
                    resetAttack();
                }
            }
            // A shot starts only when the walker faces the player on the same row (within 15) and
            // more than 20 away. It starts 10 ahead at speed 6.
            if (bulletX2 == -1 && attackPhase == 0 && dashTimer == 0) {
                if (playerY - targetY < 15 && playerY - targetY > -15 && (playerX2 - playerX > 20 || playerX2 - playerX < -20) && (playerX2 < playerX && playerFacing == 0 || playerX2 > playerX && playerFacing == 1)) {
                    bulletY2 = targetY + (playerHeight / 2);
                    bulletReturning = false;
                    effectStep = 1;
                    if (playerX2 < playerX) {
                        bulletX2 = playerX - 10;
                        bulletSpeed = -6;
                    } else {
                        bulletX2 = playerX + 10;
                        bulletSpeed = 6;
                    }
                }
            } else if (bulletX2 != -1) {
                bulletX2 = (bulletX2 + bulletSpeed);
                if (bulletX2 < 16 || bulletX2 > levelWidth - 16) {
                    bulletX2 = -1;
                } else if (bulletReturning || !(bulletY2 - playerY - (frameRects[0][3] / 2) < 15 && bulletY2 - playerY - (frameRects[0][3] / 2) > -15) || !(bulletX2 - playerX2 < 10 && bulletX2 - playerX2 > -10)) {
                    if (bulletReturning && bulletY2 - targetY - (playerHeight / 2) < 15 && bulletY2 - targetY - (playerHeight / 2) > -15 && bulletX2 - playerX < 10 && bulletX2 - playerX > -10) {
                        GameSettings.musicController.play(3);
                        bulletX2 = -1;
                        attackPhase = 1;
                        score += 375;
                        bonusStars--;
                    }
                } else if (frameIndex == 1 && downHeld && ((facing == 0 && bulletSpeed > 0) || (facing == 1 && bulletSpeed < 0))) {
                    bulletSpeed = -bulletSpeed;
                    bulletReturning = true;
                } else {
                    bulletX2 = -1;
                    if (blinkMode == 0) {
                        screenState = 9;
                        deathSelection = -1;
                        deathMessageIndex = randomInt(10);
                        progress = 0;
                    }
                }
            }
        } else if (levelType == LEVEL_VERSUS) {
            if (attackPhase == 0) {
                // In this level, playerFacing 0 moves right, the opposite of level 2. The walker
                // turns at 490 and 20.
                if (playerFacing == 0 && playerX >= 490 || (playerFacing == 1 && playerX <= 20)) {
                    playerFacing = 1 - playerFacing;
                }
                if (playerFacing == 0) {
                    playerX += 3;
                } else {
                    playerX -= 3;
                }

                if (playerX - playerX2 < 10 && playerX - playerX2 > -10 && targetY - playerY < 10 && targetY - playerY > -10 && dashTimer == 0 && blinkMode == 0) {
                    dashTimer = 1;
                    dashCount = 1;
                }

            } else {
                // With bonusStars at 0, phase 14 jumps to 16. Since only phases below 15 advance,
                // the cycle then stops, and the firing test excludes 16.
                if (attackPhase == 14 && bonusStars == 0) {
                    attackPhase = 16;
                } else if (attackPhase < 15) {
                    attackPhase = (attackPhase + 1) % 15;
                }
                // Normally one shot is fired at phase 10. Once bonusStars is 0, a shot is fired at
                // every even phase from 2 to 14.
                if (((attackPhase == 10 && bonusStars != 0) || (bonusStars == 0 && attackPhase % 2 == 0 && attackPhase != 16)) && enemyCount2 < 10) {
                    fireShot();
                }
            }
            fireCooldown--;
            if (bonusCount2 > 0) {
                bonusCount2--;
            }
            // The shooter waits until no enemies2 remain and fireCooldown has run out. Each shot
            // sets a new cooldown of 40 plus randomInt(20) frames.
            if (enemyCount2 == 0 && bulletX2 == -1 && attackPhase == 0 && dashTimer == 0 && fireCooldown <= 0) {
                if (playerY - targetY < 15 && playerY - targetY > -15 && (playerX2 - playerX > 30 && playerFacing == 0 || playerX2 - playerX < -30 && playerFacing == 1)) {
                    bulletY2 = targetY + (playerHeight / 2);
                    bulletReturning = false;
                    effectStep = 1;
                    if (playerX2 < playerX) {
                        bulletX2 = playerX - 10;
                        bulletSpeed = -6;
                    } else {
                        bulletX2 = playerX + 10;
                        bulletSpeed = 6;
                    }
                    fireCooldown = 40 + randomInt(20);
                }
            } else if (bulletX2 != -1) {
                bulletX2 = (bulletX2 + bulletSpeed);
                // Shots are dropped 30 beyond either edge of the view rather than at the level
                // bounds.
                if (bulletX2 < cameraX - 30 || bulletX2 > cameraX + screenWidth + 30) {
                    bulletX2 = -1;
                } else if (bulletReturning || !(bulletY2 - playerY - (frameRects[0][3] / 2) < 15 && bulletY2 - playerY - (frameRects[0][3] / 2) > -15) || !(bulletX2 - playerX2 < 10 && bulletX2 - playerX2 > -10)) {
                    if (bulletReturning && bulletY2 - targetY - (playerHeight / 2) < 15 && bulletY2 - targetY - (playerHeight / 2) > -15 && bulletX2 - playerX < 10 && bulletX2 - playerX > -10) {
                        GameSettings.musicController.play(3);
                        bulletX2 = -1;
                        attackPhase = 1;
                        score += 500;
                        bonusStars--;
                    }
                } else if (frameIndex == 1 && downHeld && ((facing == 1 && bulletSpeed > 0) || (facing == 0 && bulletSpeed < 0))) {
                    bulletSpeed = -bulletSpeed;
                    bulletReturning = true;
                } else {
                    // A hit turns the walker around and sets bonusCount2 to 100 frames.
                    bulletX2 = -1;
                    if (blinkMode == 0) {
                        dashTimer = 1;
                        dashCount = 1;
                        bonusCount2 = 100;
                        playerFacing = 1 - playerFacing;
                    }
                }
            }
        }
        if (levelType == 2 || levelType == 3) {
            for (int enemy2Index = 0; enemy2Index < enemyCount2; enemy2Index++) {
                for (int i14 = 0; i14 < bulletCount; i14++) {
                    if (bulletX[i14] != -1 && bulletKind[i14] == -1 && bulletX[i14] - enemies2[enemy2Index][0] < 15 && bulletX[i14] - enemies2[enemy2Index][0] > -15 && bulletY[i14] - (enemies2[enemy2Index][1] + 10) < 15 && bulletY[i14] - (enemies2[enemy2Index][1] + 10) > -15 && enemies2[enemy2Index][2] == 0) {
                        GameSettings.musicController.play(3);
                        bulletKind[i14] = 0;
                        score += 125;
                        enemies2[enemy2Index][2] = 1;
                    }
                }
                updateHazard(enemy2Index);
                if (enemies2[enemy2Index][2] == 0) {
                    // At or above the player's y, these enemies turn at hazardMinX/hazardMaxX.
                    // Below it they turn 20 from the level edges.
                    if (enemies2[enemy2Index][1] <= playerY && (enemies2[enemy2Index][0] < hazardMinX && enemies2[enemy2Index][3] == 0 || enemies2[enemy2Index][0] > hazardMaxX && enemies2[enemy2Index][3] == 1) || enemies2[enemy2Index][1] > playerY && (enemies2[enemy2Index][0] < 20 || enemies2[enemy2Index][0] > levelWidth - 20)) {
                        enemies2[enemy2Index][3] = 1 - enemies2[enemy2Index][3];
                    }
                    if (enemies2[enemy2Index][3] == 0) {
                        enemies2[enemy2Index][0] -= 5;
                    } else {
                        enemies2[enemy2Index][0] += 5;
                    }
                    if (enemies2[enemy2Index][0] - playerX2 < 10 && enemies2[enemy2Index][0] - playerX2 > -10 && (enemies2[enemy2Index][1] - playerY < 10 && enemies2[enemy2Index][1] - playerY > -10) && dashTimer == 0) {
                        if (blinkMode == 0) {
                            dashTimer = 1;
                            dashCount = 1;
                            bonusCount2 = 100;
                        }
                    }
                } else if (enemies2[enemy2Index][2] < 10) {
                    enemies2[enemy2Index][2] = enemies2[enemy2Index][2] + 1;
                } else {
                    for (int i15 = enemy2Index + 1; i15 < enemyCount2; i15++) {
                        enemies2[i15 - 1][0] = enemies2[i15][0];
                        enemies2[i15 - 1][1] = enemies2[i15][1];
                        enemies2[i15 - 1][2] = enemies2[i15][2];
                        enemies2[i15 - 1][3] = enemies2[i15][3];
                        enemies2[i15 - 1][4] = enemies2[i15][4];
                        enemies2[i15 - 1][5] = enemies2[i15][5];
                        enemies2[i15 - 1][6] = enemies2[i15][6];
                        enemies2[i15 - 1][7] = enemies2[i15][7];
                    }
                    enemy2Index--;
                    enemyCount2--;
                }
                // After a removal the index has stepped back, so this guard prevents use of index
                // -1 when the first entry was removed.
                if (enemyCount2 > 0 && enemy2Index >= 0) {
                    if (enemies2[enemy2Index][2] == 0) {
                        enemies2[enemy2Index][7] = (frameCounter / 2) % 4;
                    } else if (enemies2[enemy2Index][2] <= 10) {
                        // Death frames run 4..8 as the counter goes 1..10.
                        enemies2[enemy2Index][7] = 4 + ((enemies2[enemy2Index][2] - 1) / 2);
                    }
                }
            }
        }
        // Any damage in progress cancels the pending action.
        if (dashTimer > 0) {
            actionIndex = -1;
        }
        // dashTimer equals 1 only on the first frame of damage, so each hit vibrates once.
        if (GameSettings.vibrateOn && GameSettings.settingFlags[1] && dashTimer == 1) {
            GameMidlet.display.vibrate(500);
        }
    }
}
