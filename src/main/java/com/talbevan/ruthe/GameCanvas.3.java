package com.talbevan.ruthe;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private boolean running = false;
    private boolean inLevel;
    public static boolean hintPending = false;
    public static boolean bonusEnabled = false;
    private Image spriteSheet;
    private Image backImage;
    private Image buffer;
    private Image auxImage;
    private int progress;
    private long startTime;
    /**
     * These are per-tick offsets added to playerY during a jump, 36 px in all over 9 ticks. A
     * frameCount equal to the length means no jump is running.
     */
    private final int[] animationOrder = {0, 8, 7, 6, 5, 4, 3, 2, 1};
    private int frameCount = animationOrder.length;
    private int frameIndex = 0;
    private int comboCount2 = 0;
    private final int[][][] coinSets;
    /**
     * This array is static, so anchor states outlive a single canvas. The last anchor starts in
     * state 1.
     */
    public static int[][] anchorPoints = { {
            580, GameCanvas.firstAnchorY, 0, 0}, {150, 400, 0, 0}, {
            150, 560, 0, 0}, {726, 400, 0, 0}, {726, 560, 0, 0}, {438, 720, 0, 0}, {
            443, 880, 1, 0}};
    private int currentSlot;
    private final int[][] hudRects;
    private int levelWidth;
    private int playerX;
    private int pendingBonus;
    private int attackPhase;
    private int bonusStars;
    private int bonusCoins;
    private int bonus;
    private int enemyCount;
    private int bonusTimer;
    private int attackPhase2;
    private int bonusX;
    private int bonusY;
    private int bonusStep;
    private int bonusCount3;
    private int difficulty;
    private int answer;
    private int hitIndex;
    private int[][] movers;
    private int movingCount;
    private int[][] enemies;
    private int[] bulletX;
    private int[] bulletY;
    private int[] laneOffset;
    private int[] laneColor;
    private int[] laneType;
    private int[] bulletKind;
    private int selectedSlot;
    private int[] direction;
    private int bulletCount;
    private int maxShots;
    private int[] slotCounts;
    private int[][] bombs;
    private int bombCount;
    private int heldKey;
    private int[][] enemies2;
    private int bonusPoints2;
    private int enemyCount2;
    public int screenState;
    private boolean leftHeld;
    private boolean rightHeld;
    private boolean upHeld;
    private boolean downHeld;
    private int levelType;
    private int cooldown;
    private int score;
    private int playerX2;
    private int playerY;
    private int missileCount;
    private int leftGap;
    private int impactX;
    private int colOffset;
    private int dashTimer;
    private int dashCount;
    private int blinkMode;
    private int facing;
    private int itemFrame;
    private int bossPhase;
    private int bossCount;
    private int screenWidth;
    private int screenHeight;

    public final void updateGame() {
        boolean moving = moveVertically();

        if (this.blinkMode > 0) {
            this.blinkMode--;
        }

        if (this.levelType == 0 && this.dashTimer == 0) {
            if (this.attackPhase2 == -1) {
                if (this.leftHeld) {
                    for (int k = 0; k < this.heldKey; k++) {
                        // This fires once, when a 5 px step carries the player across
                        // slotCounts[k] - 150, and only while no bombs exist.
                        if (this.playerX2 < this.slotCounts[k] - 150 && this.playerX2 + 5 >= this.slotCounts[k] - 150 && this.bombCount == 0) {
                            this.bombs[this.bombCount][0] = this.slotCounts[k];
                            this.bombs[this.bombCount][1] = 50;
                            this.bombs[this.bombCount][2] = 0;
                            this.bombs[this.bombCount][3] = 1 - this.facing;
                            this.bombs[this.bombCount][4] = this.playerX2;
                            this.bombs[this.bombCount][5] = 100;
                            this.bombs[this.bombCount][6] = -1;
                            this.bombs[this.bombCount][9] = randomInt(4);
                            this.bombs[this.bombCount][10] = 40;
                            this.bombCount++;
                            // Moving the threshold 10000 px further keeps this slot from spawning
                            // again.
                            this.slotCounts[k] += 10000;
                        }
                    }
                    this.playerX2 += 5;
                    this.facing = 0;
                } else if (this.rightHeld) {
                    if (this.playerX2 > 10) {
                        this.playerX2 -= 5;
                    }
                    this.facing = 1;
                }
            }

            if (this.downHeld) {
                this.downHeld = false;
                // Another attack may start once the current one reaches phase 5, where the
                // previous shot has already been fired.
                if (this.bulletCount < 5 && (this.attackPhase2 == -1 || this.attackPhase2 >= 5)) {
                    this.attackPhase2 = 0;
                }
            }

            if (this.attackPhase2 != -1) {
                // The attack phase counts from 1 to 8 and returns to -1 (idle) on reaching 9. The
                // shot leaves at phase 5.
                this.attackPhase2++;
                if (this.attackPhase2 == 9) {
                    this.attackPhase2 = -1;
                }
            }

            if (this.attackPhase2 == 5) {
                GameData.sound.play(1);
                // pick the nearest target in front of the player
                int idx = -1;
                // The starting value is a "none found" sentinel. The compared values are squared
                // distances, kept small by the two-thirds screen width window.
                int bestDist = 10000000;
                for (int b = 0; b < this.bombCount; b++) {
                    // Bombs with [5] == 10 are skipped. A target must lie ahead of the player with
                    // 20 px of slack and within two thirds of the screen width.
                    if (this.bombs[b][5] != 10
                            && (this.facing == 0 && this.bombs[b][0] + 20 > this.playerX2 || this.facing == 1 && this.bombs[b][0] - 20 < this.playerX2)
                            && this.playerX2 - this.bombs[b][0] < this.screenWidth * 2 / 3
                            && this.playerX2 - this.bombs[b][0] > -(2 * this.screenWidth) / 3
                            && bestDist > (this.playerX2 - this.bombs[b][0]) * (this.playerX2 - this.bombs[b][0]) + (this.frameRects[0][3] / 2 - this.bombs[b][1]) * (this.frameRects[0][3] / 2 - this.bombs[b][1])) {
                        idx = b;
                        bestDist = (this.playerX2 - this.bombs[b][0]) * (this.playerX2 - this.bombs[b][0]) + (this.frameRects[0][3] / 2 - this.bombs[b][1]) * (this.frameRects[0][3] / 2 - this.bombs[b][1]);
                    }
                }

                this.bulletX[this.bulletCount] = this.playerX2;
                this.bulletY[this.bulletCount] = this.playerY + this.frameRects[0][3] / 2;
                this.bulletKind[this.bulletCount] = -1;

                // On alternate shots, a mover with [7] == 0 within 100 px ahead cancels the
                // target, and the shot flies straight.
                if (this.selectedSlot == 1 && idx != -1) {
                    for (int b = 0; b < this.movingCount; b++) {
                        if (this.facing == 0 && this.movers[b][7] == 0 && this.movers[b][0] - this.playerX2 >= 0 && this.movers[b][0] - this.playerX2 < 100
                                || this.facing == 1 && this.movers[b][7] == 0 && this.movers[b][0] - this.playerX2 <= 0 && this.movers[b][0] - this.playerX2 > -100) {
                            idx = -1;
                            break;
                        }
                    }
                }

                if (idx != -1) {
                    this.laneColor[this.bulletCount] = this.bombs[idx][1];
                    if (this.bombs[idx][3] == 0) {
                        // The aim point sits 15 px to one side of the bomb, depending on
                        // bombs[idx][3].
                        this.laneOffset[this.bulletCount] = this.bombs[idx][0] - 15;
                    } else {
                        this.laneOffset[this.bulletCount] = this.bombs[idx][0] + 15;
                    }
                } else {
                    // With no target, the shot aims 100 px ahead at the same height.
                    this.laneColor[this.bulletCount] = this.bulletY[this.bulletCount];
                    if (this.facing == 0) {
                        this.laneOffset[this.bulletCount] = this.playerX2 + 100;
                    } else {
                        this.laneOffset[this.bulletCount] = this.playerX2 - 100;
                    }
                }

                addPath(this.bulletX[this.bulletCount], this.bulletY[this.bulletCount], this.laneOffset[this.bulletCount], this.laneColor[this.bulletCount]);
                this.selectedSlot = 1 - this.selectedSlot;
            }

            for (int k = 0; k < this.bulletCount; k++) {
                stepPath(k);
            }

            for (int k = 0; k < this.coinSets[this.levelType].length; k++) {
                // Coin state 0 means untouched, 1 to 29 is counting, and 30 stays collected.
                if (this.coinSets[this.levelType][k][2] > 0 && this.coinSets[this.levelType][k][2] < 30) {
                    this.coinSets[this.levelType][k][2]++;
                } else if (this.playerX2 - this.coinSets[this.levelType][k][0] < 10
                        && this.playerX2 - this.coinSets[this.levelType][k][0] > -10
                        && this.coinSets[this.levelType][k][2] == 0) {
                    this.coinSets[this.levelType][k][2] = 1;
                    this.impactX = this.playerX2;
                    this.colOffset = this.playerY;
                    // Progress is saved the moment a coin is taken.
                    GameData.saveSettings(this.levelType, this.cooldown, this.score, this.comboCount2, this.playerX2, this.playerY, this.attackPhase, this.bonusPoints2, this.bonusStars, this.bonusCoins, this.bonus);
                }
            }
        } else if (this.levelType == 1 && this.dashTimer == 0) {
            // Bounds are checked before the step, so with a step larger than the margin the player
            // can pass 20 or 914.
            if (this.leftHeld) {
                if (this.playerX2 > 20) {
                    this.playerX2 -= this.missileCount;
                }
                this.facing = 0;
            } else if (this.rightHeld) {
                if (this.playerX2 < 914) {
                    this.playerX2 += this.leftGap;
                }
                this.facing = 1;
            }

            if (this.upHeld || hintPending) {
                int allOn = 1;
                for (int h = 0; h < anchorPoints.length; h++) {
                    // An anchor is reached within 15 px of its centre (x plus half the HUD rect
                    // width) and within 1 px vertically, since the bounds are strict.
                    if (anchorPoints[h][0] + this.hudRects[0][2] / 2 - this.playerX2 < 15
                            && anchorPoints[h][0] + this.hudRects[0][2] / 2 - this.playerX2 > -15
                            && anchorPoints[h][1] - this.playerY < 2
                            && anchorPoints[h][1] - this.playerY > -2) {
                        // A pending hint is used up at the first anchor in reach, and that
                        // anchor's state is left unchanged.
                        if (hintPending) {
                            hintPending = false;
                            layoutText(GameMidlet.getText(29), this.screenWidth / 2 - 60, this.screenHeight - 50, 120);
                            this.screenState = 11;
                        } else if (anchorPoints[h][2] == 2) {
                            this.upHeld = false;
                            bonusEnabled = true;
                            anchorPoints[h][2] = 1;
                            layoutText(GameMidlet.getText(30), this.screenWidth / 2 - 60, this.screenHeight - 50, 120);
                            this.screenState = 11;
                            GameData.saveSettings(this.levelType, this.cooldown, this.score, this.comboCount2, this.playerX2, this.playerY, this.attackPhase, this.bonusPoints2, this.bonusStars, this.bonusCoins, this.bonus);
                        } else if (anchorPoints[h][2] == 0) {
                            this.upHeld = false;
                            this.currentSlot = h;
                            this.screenState = 5;
                            this.hitIndex = -1;
                            this.answer = randomInt(10);
                            this.progress = 0;
                        }
                    }
                    // Anchor state 0 opens the puzzle, state 2 turns into 1 and enables bonus
                    // targets, and state 1 counts as done. An anchor set to 1 above is counted in
                    // the same pass, so the last one ends the level at once.
                    allOn &= anchorPoints[h][2] == 1 ? 1 : 0;
                }

                if (allOn != 0) {
                    this.inLevel = false;
                    showIntroText();
                    this.screenState = 3;
                    GameData.sound.play(4);
                }
            }

            // Together with the bulletCount < 5 check below, the shot limit is the smaller of
            // maxShots and 5.
            if (this.downHeld && this.bulletCount < this.maxShots && (this.attackPhase2 == -1 || this.attackPhase2 >= 5)) {
                this.attackPhase2 = 0;
            }

            if (this.attackPhase2 != -1) {
                this.attackPhase2++;
                if (this.attackPhase2 == 9) {
                    this.attackPhase2 = -1;
                }
            }

            // s == -1 stands for a shot fired in this tick, the others retarget flying bullets
            for (int s = -1; s < this.bulletCount; s++) {
                int bullet = s;
                if (s == -1) {
                    if (this.attackPhase2 != 5 || this.bulletCount >= 5) {
                        continue;
                    }
                    bullet = this.bulletCount;
                }

                // This runs for every bullet in flight, so a fire press is dropped rather than
                // buffered while any bullet exists.
                this.downHeld = false;
                int targetX = this.playerX2;
                int targetY = this.playerY + this.frameRects[0][3] / 2;
                if (bullet != this.bulletCount) {
                    targetX = this.bulletX[bullet];
                    targetY = this.bulletY[bullet];
                }

                int hit = -1;
                int bestDist = 10000000;
                for (int e = 0; e < this.enemyCount2; e++) {
                    // An enemy is eligible only if bonus targets are on or its [3] == 1, and only
                    // if it is ahead, has [7] == 0 and lies within half a screen of the player.
                    // The nearest one to the bullet is chosen, aiming 10 px below its y.
                    if ((bonusEnabled || this.enemies[e][3] == 1)
                            && (this.enemies[e][0] > this.playerX2 && this.facing == 1 || this.enemies[e][0] < this.playerX2 && this.facing == 0)
                            && this.enemies[e][7] == 0
                            && this.playerY + this.frameRects[0][3] / 2 - this.enemies[e][1] - 10 < this.screenHeight / 2
                            && this.playerY + this.frameRects[0][3] / 2 - this.enemies[e][1] - 10 > -this.screenHeight / 2
                            && this.playerX2 - this.enemies[e][0] < this.screenWidth / 2
                            && this.playerX2 - this.enemies[e][0] > -this.screenWidth / 2
                            && bestDist > (targetX - this.enemies[e][0]) * (targetX - this.enemies[e][0]) + (targetY - this.enemies[e][1] - 10) * (targetY - this.enemies[e][1] - 10)) {
                        hit = e;
                        bestDist = (targetX - this.enemies[e][0]) * (targetX - this.enemies[e][0]) + (targetY - this.enemies[e][1] - 10) * (targetY - this.enemies[e][1] - 10);
                    }
                }

                int tx = 0;
                int ty = 0;
                if (hit != -1) {
                    // A flying bullet keeps following an enemy only while its stored aim point
                    // (laneOffset, laneColor) is within 5 px of that enemy's aim point. A new shot
                    // always takes the nearest enemy.
                    if (this.laneColor[bullet] - (this.enemies[hit][1] + 10) <= 5 && this.laneColor[bullet] - (this.enemies[hit][1] + 10) >= -5
                            && this.laneOffset[bullet] - this.enemies[hit][0] <= 5 && this.laneOffset[bullet] - this.enemies[hit][0] >= -5
                            || bullet == this.bulletCount) {
                        ty = this.enemies[hit][1] + 10;
                        tx = this.enemies[hit][0];
                    }
                } else if (bullet == this.bulletCount) {
                    ty = targetY;
                    if (this.facing == 0) {
                        tx = this.playerX2 - 100;
                    } else {
                        tx = this.playerX2 + 100;
                    }
                }

                if (bullet == this.bulletCount) {
                    addPath(targetX, targetY, tx, ty);
                    GameData.sound.play(1);
                } else if (hit != -1) {
                    setTarget(bullet, tx, ty);
                }

                this.bulletKind[bullet] = -1;
            }

            for (int k = 0; k < this.bulletCount; k++) {
                stepPath(k);
            }
        } else if (this.levelType == 2 && this.dashTimer == 0) {
            if (this.leftHeld) {
                if (this.playerX2 > 25) {
                    this.playerX2 -= 5;
                }
                this.facing = 0;
            } else if (this.rightHeld) {
                if (this.playerX2 < this.levelWidth - 25) {
                    this.playerX2 += 5;
                }
                this.facing = 1;
            }

            // enemyCount holds the pickup's x, and -1 means it is gone.
            if (this.enemyCount != -1 && this.playerX2 - this.enemyCount < 10 && this.playerX2 - this.enemyCount > -10) {
                this.comboCount2 = 1;
                this.enemyCount = -1;
                this.bonusTimer = 50;
            }

            // After pickup, the bonus stays for 49 more ticks before it is removed.
            if (this.bonusX != -1 && this.bonusStep > 0) {
                this.bonusStep++;
                if (this.bonusStep == 50) {
                    this.bonusX = -1;
                }
            }

            if (this.bonusX != -1 && this.bonusStep == 0 && this.playerX2 - this.bonusX < 10 && this.playerX2 - this.bonusX > -10 && this.playerY - this.bonusY < 10 && this.playerY - this.bonusY > -10) {
                this.bonusStep = 1;
                this.bonusCount3--;
                if (this.bonusCount3 == 0) {
                    this.bonusCoins = this.playerX;
                    this.bonus = this.pendingBonus;
                    // keep the exit inside the level bounds
                    while (this.bonusCoins > this.levelWidth - 60) {
                        this.bonusCoins -= 10;
                    }
                    while (this.bonusCoins < 60) {
                        this.bonusCoins += 10;
                    }
                    this.pendingBonus = 0;
                    this.attackPhase = 21;
                }
            }
        } else if (this.levelType == 3 && this.dashTimer == 0) {
            // Level 3 is mirrored: left raises x and right lowers it. Both keys may apply in one
            // tick, and right sets the final facing.
            if (this.leftHeld) {
                if (this.playerX2 < 490) {
                    this.playerX2 += 5;
                }
                this.facing = 0;
            }
            if (this.rightHeld) {
                if (this.playerX2 > this.difficulty) {
                    this.playerX2 -= 5;
                }
                this.facing = 1;
            }
        }

        if ((this.levelType == 2 || this.levelType == 3) && this.dashTimer == 0) {
            // The exit uses the same 15 px / 1 px reach rule as the anchors.
            if (this.upHeld
                    && this.bonusCoins + this.hudRects[0][2] / 2 - this.playerX2 < 15
                    && this.bonusCoins + this.hudRects[0][2] / 2 - this.playerX2 > -15
                    && this.bonus - this.playerY < 2
                    && this.bonus - this.playerY > -2) {
                this.inLevel = false;
                showIntroText();
                this.screenState = 3;
                GameData.sound.play(4);
            }

            // Firing here also requires frameIndex 0.
            if (this.downHeld && this.bulletCount < this.maxShots && (this.attackPhase2 == -1 || this.attackPhase2 >= 5) && this.frameIndex == 0) {
                this.attackPhase2 = 0;
            }

            if (this.attackPhase2 != -1) {
                this.attackPhase2++;
                if (this.attackPhase2 == 9) {
                    this.attackPhase2 = -1;
                }
            }

            // s == -1 stands for a shot fired in this tick, the others retarget flying bullets
            for (int s = -1; s < this.bulletCount; s++) {
                int bullet = s;
                if (s == -1) {
                    if (this.attackPhase2 != 5 || this.bulletCount >= 5) {
                        continue;
                    }
                    bullet = this.bulletCount;
                } else if (this.bonusPoints2 <= 0) {
                    break;
                }

                // With frameIndex 1, the fire key stays held and drives the crouch frame below.
                if (this.frameIndex == 0) {
                    this.downHeld = false;
                }

                int targetX = this.playerX2;
                int targetY = this.playerY + this.frameRects[0][3] / 2;
                if (bullet != this.bulletCount) {
                    targetX = this.bulletX[bullet];
                    targetY = this.bulletY[bullet];
                }

                int hit = -1;
                int bestDist = 10000000;
                for (int e = 0; e < this.bonusPoints2; e++) {
                    if (this.enemies2[e][2] == 0
                            && (this.levelType == 2 && (this.facing == 0 && this.enemies2[e][0] < this.playerX2 || this.facing == 1 && this.enemies2[e][0] > this.playerX2)
                            || this.levelType == 3 && (this.facing == 0 && this.enemies2[e][0] > this.playerX2 || this.facing == 1 && this.enemies2[e][0] < this.playerX2))
                            && targetX - this.enemies2[e][0] < this.screenWidth / 2
                            && targetX - this.enemies2[e][0] > -this.screenWidth / 2
                            && bestDist > (targetX - this.enemies2[e][0]) * (targetX - this.enemies2[e][0]) + (targetY - this.enemies2[e][1] - 10) * (targetY - this.enemies2[e][1] - 10)) {
                        hit = e;
                        bestDist = (targetX - this.enemies2[e][0]) * (targetX - this.enemies2[e][0]) + (targetY - this.enemies2[e][1] - 10) * (targetY - this.enemies2[e][1] - 10);
                    }
                }

                this.bulletKind[bullet] = -1;
                int tx = 0;
                int ty = 0;
                if (hit != -1) {
                    ty = this.enemies2[hit][1] + 10;
                    if (this.enemies2[hit][3] == 0) {
                        tx = this.enemies2[hit][0];
                    } else {
                        tx = this.enemies2[hit][0];
                    }
                } else {
                    ty = targetY;
                    // The straight-shot direction is mirrored in the same way.
                    if (this.facing == 0 && this.levelType == 2 || this.facing == 1 && this.levelType == 3) {
                        tx = this.playerX2 - 100;
                    } else {
                        tx = this.playerX2 + 100;
                    }
                }

                if (bullet == this.bulletCount) {
                    addPath(targetX, targetY, tx, ty);
                    GameData.sound.play(1);
                } else if (hit != -1) {
                    setTarget(bullet, tx, ty);
                }
            }

            for (int k = 0; k < this.bulletCount; k++) {
                stepPath(k);
            }
        }

        // drop bullets whose hit animation has finished
        for (int k = 0; k < this.bulletCount; k++) {
            if (this.bulletKind[k] >= 0) {
                this.bulletKind[k]++;
                if (this.bulletKind[k] == 5) {
                    for (int s = k; s < this.bulletCount - 1; s++) {
                        this.bulletX[s] = this.bulletX[s + 1];
                        this.bulletY[s] = this.bulletY[s + 1];
                        this.laneOffset[s] = this.laneOffset[s + 1];
                        this.laneColor[s] = this.laneColor[s + 1];
                        this.direction[s] = this.direction[s + 1];
                        this.laneType[s] = this.laneType[s + 1];
                        this.bulletKind[s] = this.bulletKind[s + 1];
                    }
                    this.bulletCount--;
                }
            }
        }

        // A jump starts only when not dashing, up is held, moveVertically() returned true and no
        // attack is running.
        if (this.frameCount == this.animationOrder.length) {
            if (this.dashTimer == 0 && upHeld && moving && this.attackPhase2 == -1) {
                this.frameCount = 0;
            }
        } else {
            playerY += this.animationOrder[this.frameCount];
            this.frameCount++;
        }

        if (this.dashTimer > 0) {
            // Dashing clears all bullets every tick.
            this.bulletCount = 0;

            if (this.dashTimer == 13) {
                GameData.sound.play(2);
            }

            // Ticks 1 to 12 cycle frames 33 to 36. Ticks 13 to 22 step through a 6-frame row
            // chosen by dashCount, two ticks per frame: dashCount 1 at tick 17 gives 7 + 6 + 2 =
            // 15. The row's last frame is then held until tick 30.
            if (this.dashTimer <= 12) {
                this.itemFrame = 33 + (this.dashTimer - 1) % 4;
            } else if (this.dashTimer <= 22) {
                this.itemFrame = 7 + 6 * this.dashCount + (this.dashTimer - 13) / 2;
            } else if (this.dashTimer < 30) {
                this.itemFrame = 7 + 6 * this.dashCount + 5;
            } else {
                finishLevel();
            }

            // The timer is re-read after finishLevel(), so it advances only if it is still
            // running.
            if (this.dashTimer != 0) {
                this.dashTimer++;
            }
        } else if ((this.levelType == 2 || this.levelType == 3) && !this.leftHeld && !this.rightHeld && this.downHeld && this.frameIndex == 1) {
            this.itemFrame = 24;
        } else if (this.attackPhase2 != -1) {
            // The phase is already at least 1 here, so frames 37 to 44 are used.
            this.itemFrame = 37 + this.attackPhase2 - 1;
        } else if (this.frameCount < this.animationOrder.length) {
            // frameCount is 0 only on the tick the jump started.
            if (this.frameCount == 0) {
                this.itemFrame = 28;
            } else if (this.frameCount < this.animationOrder.length - 1) {
                this.itemFrame = 29;
            } else {
                this.itemFrame = 30;
            }
        } else if (!moving) {
            // Frame 31 is shown while moveVertically() returns false. The first tick after that
            // shows frame 32.
            this.itemFrame = 31;
        } else if (this.itemFrame == 31) {
            this.itemFrame = 32;
        } else if (!this.leftHeld && !this.rightHeld) {
            // The idle cycle lasts 150 ticks. Ticks 70 to 77 show frames 19 to 22 at two ticks
            // each (75 gives 21), and ticks 78 to 94 hold frame 23.
            this.bossCount = (this.bossCount + 1) % 150;
            if (this.bossCount >= 70 && this.bossCount < 78) {
                this.itemFrame = 19 + (this.bossCount - 70) / 2;
            } else if (this.bossCount >= 78 && this.bossCount < 95) {
                this.itemFrame = 23;
            } else {
                this.itemFrame = 0;
            }
        } else {
            // Walking loops frames 0 to 6 and restarts the idle cycle.
            this.bossPhase = (this.bossPhase + 1) % 7;
            this.itemFrame = this.bossPhase;
            this.bossCount = 0;
        }

        updateCamera();
    }
}
