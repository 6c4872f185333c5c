package com.talbevan.ruthe;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Several fields share one name pattern but hold unrelated things: the playerX/rowY pair and the
 * playerX2/playerY pair are separate, and arrowWidth/arrowHeight are measured from the spdigits
 * sheet.
 */
public final class GameCanvas2 extends Canvas implements Runnable {
  private boolean gameOver = false;

  private long startTime;

  private Image introImage;

  private Image backgroundImage;

  private int levelType;

  private int combo;

  private int jumpHeight;

  private boolean continueRequested;

  private boolean flagB;

  public static boolean hintPending;

  public static boolean bonusEnabled;

  private Image buttonImage;

  private int effectStep = 0;

  private Image playerImage;

  private Image actorImage;

  private Image bulletImage;

  private Image[] explosionImages;

  private Image coinImage;

  private Image bombImage;

  private Image spriteSheet;

  private Image backImage;

  private Image addBullet;

  private Image buttonImage2;

  private Image buffer;

  private Image auxImage;

  private Image dustImage;

  private Image bridgeImage;

  private Image carImage;

  private Image level4Image;

  private Image level3Image;

  private Image bearImage;

  private Image bearBlinkImage;

  private Image gateImage;

  private Image coinImage2;

  private Image[] digitImages;

  private Image devilImage;

  private Image boneImage;

  private Image coinImage3;

  private Image arrowImage;

  private Image loadingImage;

  private Image hintImage;

  private Image digitImage;

  private Image bannerImage;

  private int ceilingGap;

  private int hitCount;

  private int digitWidth;

  private int digitHeight;

  private int bannerWidth;

  private int bannerHeight;

  private int coinWidth2;

  private int coinHeight2;

  private int boneFrameWidth;

  private int baseY;

  private int arrowWidth;

  private int arrowHeight;

  private int enemyWidth;

  private int enemyHeight;

  private int bulletX2;

  private int fireCooldown;

  private int bonusCount;

  private int comboCount;

  private int coinWidth;

  private int coinHeight;

  private int[] obstacleWidths;

  private int[] obstacleHeights;

  /**
   * Nine entries, frame 0 first and then 8 down to 1. The length (9) is also the starting value of
   * frameCount and of each enemy's column 4.
   */
  private final int[] animationOrder = {0, 8, 7, 6, 5, 4, 3, 2, 1};

  /**
   * This must stay below animationOrder. Instance initializers run in textual order, so placed
   * above it this would read a null array and throw.
   */
  private int frameCount = this.animationOrder.length;

  private int frameIndex = 0;

  private int comboCount2 = 0;

  private Image cloudImage;

  private Image bushImage;

  private int[][] itemPositions;

  private final int[][] bushes;

  private final int[][] obstacles;

  private final int[][][] coinSets;

  // Qualified access: the referenced static array is declared further down the class.
  private static int buttonHeight =
      GameCanvas2.buttonRects[4][3] * 3 / 4 - 2;

  /**
   * Column 2 is cleared on every level-1 load and then set to 2 on exactly one random entry. The
   * array is static, so that mark is shared across instances.
   */
  public static int[][] anchorPoints = {{580, buttonHeight, 0, 0}, {150, 400, 0, 0},
      {150, 560, 0, 0}, {726, 400, 0, 0}, {726, 560, 0, 0}, {438, 720, 0, 0},
      {443, 880, 1, 0}};

  private int areaStart;

  private int areaLength;

  private int levelWidth;

  private int rowHeight;

  private int playerX;

  private int rowY;

  private int playerFacing;

  private int attackPhase;

  private int bonusStars;

  private int bonusCoins;

  private int bonus;

  private int enemyCount;

  private int enemyMax;

  private int bonusTimer;

  private int attackPhase2;

  private int bonusCount2;

  private int bonusX;

  private int bonusCount3;

  private int[][] movers;

  private int movingCount;

  private int[][] enemies;

  private int bearFrameWidth;

  private int bearFrameHeight;

  private int bearBlinkWidth;

  private int bearBlinkHeight;

  private int lastTrap;

  private int selectedSlot;

  private int bulletCount;

  private int[] slotCounts;

  private int[][] bombs;

  private int bombCount;

  private int slotCount;

  private int[][] enemies2;

  private int spawnCount;

  private int enemyCount2;

  private int playerWidth;

  private int playerHeight;

  private int effectFrameWidth;

  private int effectFrameHeight;

  private int fenceHeight;

  private int groundLevel;

  public int screenState;

  private int currentLevel;

  private int cooldown;

  private int score;

  private int playerX2;

  private int playerY;

  private int cameraY;

  private int itemCount;

  private int bushCount;

  private int fuelMax;

  private int impactX;

  private int colOffset;

  private int dashTimer;

  private int blinkMode;

  private int bonusPoints2;

  private int screenWidth;

  private int screenHeight;




  public final void loadLevelAssets() {
    try {
      // For example, level 0 loads "/img/l1f.png". A failed load is ignored and leaves the field
      // null.
      backgroundImage = Image
          .createImage(new StringBuffer().append("/img/l").append(currentLevel + 1).append("f.png")
              .toString());
      loadingImage = Image.createImage("/img/loading.png");
    } catch (Exception ex) {
    }
    screenState = 12;
  }

  // After the last level the saved game is cleared; otherwise the next level is loaded and saved.
  public final void advanceLevel() {
    if (currentLevel == 3) {
      screenState = 0;
      GameCanvas.saveSettings(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

      if (GameCanvas.highScore < score) {
        GameCanvas.highScore = score;
      }

      GameCanvas.musicController.stop();
      GameMidlet.menuCanvas.show();
    } else {
      currentLevel++;
      loadLevel();
      // This runs after loadLevel, so the saved position is the new level's starting one.
      GameCanvas.saveSettings(currentLevel, cooldown, score, comboCount2, playerX2, playerY,
          attackPhase, spawnCount, bonusStars, bonusCoins, bonus);
      screenState = 7;
    }

    // Both images are dropped in either branch.
    backgroundImage = null;
    loadingImage = null;
  }

  /**
   * Array elements are cleared before the arrays are dropped, so the images are released even
   * where another reference to an array remains.
   */
  public final void releaseImages() {
    int i;
    if (explosionImages != null) {
      for (i = 0; i < explosionImages.length; i++) {
        explosionImages[i] = null;
      }
    }
    explosionImages = null;
    if (digitImages != null) {
      for (i = 0; i < digitImages.length; i++) {
        digitImages[i] = null;
      }
    }
    digitImages = null;
    introImage = null;
    backgroundImage = null;
    buttonImage = null;
    level4Image = null;
    carImage = null;
    bridgeImage = null;
    dustImage = null;
    auxImage = null;
    buffer = null;
    buttonImage2 = null;
    addBullet = null;
    backImage = null;
    spriteSheet = null;
    bombImage = null;
    coinImage = null;
    bulletImage = null;
    actorImage = null;
    playerImage = null;
    level3Image = null;
    coinImage3 = null;
    boneImage = null;
    devilImage = null;
    coinImage2 = null;
    gateImage = null;
    bearBlinkImage = null;
    bearImage = null;
    loadingImage = null;
    arrowImage = null;
    bannerImage = null;
    digitImage = null;
    hintImage = null;
    bushImage = null;
    cloudImage = null;

    System.gc();
  }

  public final void initSlots() {
    slotCount = 0;
    slotCounts = new int[10];
    // Slots start at half of areaStart+areaLength. The limit is checked before the step, so the
    // last slot can lie past that end. At most 10 are made, matching the array size.
    int x = (areaStart + areaLength) / 2;
    while (x < areaStart + areaLength && slotCount < 10) {
      x += randomInt(600);
      slotCounts[slotCount] = x;
      slotCount++;
    }
  }

  public final void loadLevel() {
    // Every image is dropped here, so each one a level draws must be loaded again below.
    releaseImages();
    try {
      actorImage = Image.createImage("/img/rabbit.png");
      hintImage = Image.createImage("/img/stuffs.png");
      digitImage = Image.createImage("/img/digits.png");
      bannerImage = Image.createImage("/img/gamesaved.png");
      coinImage3 = Image.createImage("/img/flower.png");
      bulletImage = Image.createImage("/img/effect.png");
      coinImage2 = Image.createImage("/img/egg.png");
    } catch (Exception ex) {
    }

    // Sheets are split into equal frames by width: flower 5, egg 8, effect 2, digits 10.
    coinWidth = coinImage3.getWidth() / 5;
    coinHeight = coinImage3.getHeight();

    coinWidth2 = coinImage2.getWidth() / 8;
    coinHeight2 = coinImage2.getHeight();

    effectFrameWidth = bulletImage.getWidth() / 2;
    effectFrameHeight = bulletImage.getHeight();
    ceilingGap = 18;

    hitCount = hintImage.getHeight();
    digitWidth = digitImage.getWidth() / 10;
    digitHeight = digitImage.getHeight();
    bannerWidth = bannerImage.getWidth();
    bannerHeight = bannerImage.getHeight();
    attackPhase2 = -1;
    bonusCount = 11;
    comboCount = 12;
    frameIndex = 0;
    comboCount2 = 0;
    bulletCount = 0;
    dashTimer = 0;
    frameCount = animationOrder.length;
    fireCooldown = 0;

    if (currentLevel == 0) {
      selectedSlot = 0;
      lastTrap = -1;
      groundLevel = 25;
      playerX2 = 70;
      playerY = screenHeight;
      bonusPoints2 = 0;
      bombs = new int[10][11];
      bombCount = 0;
      explosionImages = new Image[7];
      obstacleWidths = new int[7];
      obstacleHeights = new int[7];

      try {
        cloudImage = Image.createImage("/img/l1c.png");
        arrowImage = Image.createImage("/img/ground.png");
        bushImage = Image.createImage("/img/l1g.png");
        bearImage = Image.createImage("/img/bear.png");
        bearBlinkImage = Image.createImage("/img/bearb.png");
        gateImage = Image.createImage("/img/vulture.png");
        boneImage = Image.createImage("/img/bone.png");

        for (int i = 0; i < 7; i++) {
          explosionImages[i] = Image
              .createImage(new StringBuffer().append("/img/tree").append(i + 1).append(".png")
                  .toString());
          obstacleWidths[i] = explosionImages[i].getWidth();
          obstacleHeights[i] = explosionImages[i].getHeight();
        }

        coinImage = Image.createImage("/img/fence.png");
        bridgeImage = Image.createImage("/img/l1hv.png");
        carImage = Image.createImage("/img/l1h.png");
      } catch (Exception ex) {
      }

      fenceHeight = coinImage.getHeight();
      bearFrameWidth = bearImage.getWidth() / 4;
      bearFrameHeight = bearImage.getHeight();
      bearBlinkWidth = bearBlinkImage.getWidth() / 5;
      bearBlinkHeight = bearBlinkImage.getHeight();
      boneFrameWidth = boneImage.getWidth() / 4;
      baseY = boneImage.getHeight();

      // Collection flags for this level are reset on every load.
      for (int i = 0; i < coinSets[currentLevel].length; i++) {
        coinSets[currentLevel][i][2] = 0;
      }

      bushCount = bushes.length;
      fuelMax = obstacles.length;
      itemCount = 50;
      itemPositions = new int[itemCount][4];

      int offset = 0;
      for (int n = 0; n < itemCount; n++) {
        // x positions accumulate, so items run left to right. y stays between groundLevel+50 and
        // the screen height.
        offset += randomInt(screenWidth);

        itemPositions[n][0] = offset;
        itemPositions[n][1] =
            groundLevel + 50
                + randomInt(screenHeight - groundLevel - 50);

        itemPositions[n][2] = randomInt(3);
        // Column 3 is always one more than the kind in column 2.
        itemPositions[n][3] = 1 + itemPositions[n][2];
      }
      initSlots();
      movingCount = 0;
      // Holds 50 movers with no bound check in the loop below, so the level extent must end the
      // loop before index 50 is reached.
      movers = new int[50][8];

      int x = 300;
      while (x < areaStart + areaLength) {

        movers[movingCount][0] = x;
        movers[movingCount][1] = 0;
        movers[movingCount][2] = x;
        movers[movingCount][3] = x + 150 + randomInt(60);
        movers[movingCount][4] = 2 + randomInt(2);
        // Trim the end point so the travelled distance is a multiple of the step.
        movers[movingCount][3] =
            movers[movingCount][3]
                - (movers[movingCount][3] - x) % movers[movingCount][4];

        movers[movingCount][5] = 5 * randomInt(72);

        movers[movingCount][6] = randomInt(5);
        movers[movingCount][7] = 0;

        movingCount++;
        // Movers get denser further into the level.
        if (x < areaStart / 2) {
          x += 350 + randomInt(100);
        } else if (x < areaStart) {
          x += 250 + randomInt(100);
        } else {
          x += 150 + randomInt(100);
        }
      }

      layoutText(GameMidlet.getText(19), screenWidth / 2 - 75,
          screenHeight - groundLevel - frameRects[0][3], 150);
    } else if (currentLevel == 1) {
      flagB = true;

      // There are 20 rows but only 10 are filled here. The spare rows are for addEnemy.
      enemies = new int[20][8];

      enemyCount2 = 10;
      int kindZeroCount = 0;
      int kindOneCount = 0;

      for (int k = 0; k < enemyCount2; k++) {

        // Both locals alias enemies[k], so the three writes below clear columns 5 to 7 of one row.
        int[] enemy = enemies[k];
        int[] enemyAlias = enemies[k];
        enemies[k][7] = 0;
        enemyAlias[6] = 0;
        enemy[5] = 0;

        // This always yields exactly 4 kind-0 and 6 kind-1 enemies out of 10. Kind 0 is capped at
        // 4, and once six kind-1 enemies exist the rest are forced to kind 0.
        if ((randomInt(2) == 0 && kindZeroCount < 4) || kindOneCount == 6) {
          enemies[k][3] = 0;
          kindZeroCount++;
        } else {
          enemies[k][3] = 1;
          kindOneCount++;
        }

        enemies[k][2] = randomInt(2);
        enemies[k][0] = 30 + randomInt(874);
        enemies[k][1] = screenHeight + randomInt(500);

        enemies[k][4] = animationOrder.length;
      }

      hintPending = true;
      bonusEnabled = false;
      for (int k = 0; k < anchorPoints.length; k++) {
        anchorPoints[k][2] = 0;
      }

      anchorPoints[randomInt(anchorPoints.length)][2] = 2;

      digitImages = new Image[2];

      try {
        bombImage = Image.createImage("/img/l2s.png");
        spriteSheet = Image.createImage("/img/l2sd.png");
        digitImages[0] = Image.createImage("/img/mouse0.png");
        digitImages[1] = Image.createImage("/img/mouse1.png");
        backImage = Image.createImage("/img/walldrt.png");
        addBullet = Image.createImage("/img/spdigits.png");
        buttonImage2 = Image.createImage("/img/spicons.png");
        dustImage = Image.createImage("/img/l2d.png");
      } catch (Throwable ex) {
      }

      arrowWidth = addBullet.getWidth() / 10;
      arrowHeight = addBullet.getHeight();

      playerX2 = 300;
      playerY = buttonHeight;

      layoutText(GameMidlet.getText(20), screenWidth / 2 - 75,
          screenHeight - groundLevel - frameRects[0][3], 150);
    } else if (currentLevel == 2) {
      try {
        level3Image = Image.createImage("/img/l3.png");
        buttonImage = Image.createImage("/img/wf.png");
        effectStep = 0;
        playerImage = Image.createImage("/img/witch.png");
        buffer = Image.createImage("/img/frog.png");
        devilImage = Image.createImage("/img/devil.png");
        dustImage = Image.createImage("/img/l2d.png");
        addBullet = Image.createImage("/img/spdigits.png");
        buttonImage2 = Image.createImage("/img/spicons.png");
      } catch (Exception ex) {
      }

      arrowWidth = addBullet.getWidth() / 10;
      arrowHeight = addBullet.getHeight();

      playerWidth = playerImage.getWidth() / 4;
      playerHeight = playerImage.getHeight();
      enemyWidth = buffer.getWidth() / 4;
      enemyHeight = buffer.getHeight();
      comboCount2 = 0;
      playerY = 16 + rowHeight * 8;
      rowY = playerY;
      playerX2 = 45;
      spawnCount = 0;
      enemies2 = new int[10][9];

      bonus = 1000;
      bonusCoins = 1000;

      // This must come after enemies2 is allocated and rowY is set, because addSpawn writes into
      // enemies2 at rowY.
      setupPlayerRow();

      bonusStars = 17;
      bulletX2 = -1;
      enemyCount = playerX2 + 100;
      enemyMax = playerY;
      bonusTimer = 0;
      bonusX = -1;
      bonusCount3 = 10;
      layoutText(GameMidlet.getText(21), screenWidth / 2 - 75,
          screenHeight - groundLevel - frameRects[0][3], 150);
    } else if (currentLevel == 3) {
      comboCount2 = 1;
      bonusCount2 = 0;
      playerX2 = 20;
      playerY = 60;
      cameraY = 0;

      try {
        level4Image = Image.createImage("/img/l4.png");
        playerImage = Image.createImage("/img/witch.png");
        buttonImage = Image.createImage("/img/wf.png");
        effectStep = 0;
        buffer = Image.createImage("/img/frog.png");
        devilImage = Image.createImage("/img/devil.png");
        introImage = Image.createImage("/img/intro.png");
      } catch (Exception ex) {
      }

      playerWidth = playerImage.getWidth() / 4;
      playerHeight = playerImage.getHeight();
      enemyWidth = buffer.getWidth() / 4;
      enemyHeight = buffer.getHeight();
      spawnCount = 0;
      enemies2 = new int[20][8];

      itemCount = 40;
      itemPositions = new int[itemCount][4];

      int offset = 0;
      for (int n = 0; n < itemCount; n++) {
        offset += randomInt(100);

        itemPositions[n][0] = offset;
        itemPositions[n][1] = randomInt(screenHeight);

        itemPositions[n][2] = randomInt(2);
      }

      playerX = 400;
      playerFacing = randomInt(2);
      rowY = 10;
      attackPhase = 0;
      bonusStars = 25;
      bulletX2 = -1;
      layoutText(GameMidlet.getText(22), screenWidth / 2 - 75,
          screenHeight - groundLevel - frameRects[0][3], 150);
    }

    // The position left here becomes the respawn point. retryLevel restores it for levels 0 and 3.
    updateCamera();
    impactX = playerX2;
    colOffset = playerY;
  }

  /**
   * This uses the next free row of enemies. Only 20 rows exist, so at most 10 calls follow a
   * level-1 load.
   */
  public final void addEnemy(int kind) {
    int[] enemy = enemies[enemyCount2];
    int[] enemyAlias = enemies[enemyCount2];
    enemies[enemyCount2][7] = 0;
    enemyAlias[6] = 0;
    enemy[5] = 0;
    enemies[enemyCount2][3] = kind;
    enemies[enemyCount2][2] = randomInt(2);
    // Column 2 picks the side: 0 places the enemy 50 right of the player, 1 places it 50 left.
    enemies[enemyCount2][0] = playerX2 + 50 - 100 * enemies[enemyCount2][2];
    enemies[enemyCount2][1] = playerY + 70;
    enemies[enemyCount2][4] = animationOrder.length;
    enemyCount2++;
  }

  // Moves up by a few rows, possibly placing spawns on the skipped rows,
  // then places the player on the left or right quarter by row parity.
  public final void setupPlayerRow() {
    // Up to two spawns go on an intermediate row in the middle half of the level. The final rowY
    // does not depend on that intermediate value.
    int rowSkip = randomInt(3);
    int oldRowY = rowY;
    if (rowSkip > 0) {
      rowY -= rowHeight * (2 + randomInt(rowSkip));

      playerX = levelWidth / 4 + randomInt(levelWidth / 2);
      addSpawn();

      if (randomInt(2) == 0) {
        playerX = levelWidth / 4 + randomInt(levelWidth / 2);
        addSpawn();
      }
    }

    rowY = oldRowY - rowHeight * (2 + rowSkip);

    playerFacing = randomInt(2);
    attackPhase = 0;

    // For a negative rowY the index is taken from -rowY, so rowIndex+1 stays non-negative for the
    // parity test.
    int rowIndex = rowY / rowHeight + 1;
    if (rowY < 0) {
      rowIndex = -rowY / rowHeight;
    }

    // Odd rowIndex gives levelWidth/4 and even gives 3*levelWidth/4. For example, with width 400
    // that is 100 or 300.
    playerX = levelWidth / 4 * (1 + (rowIndex + 1) % 2 * 2);
  }

  // Uses up one life and restarts the level, or ends the game when none are left.
  public final void retryLevel() {
    // cooldown counts remaining lives. Levels 1 and 2 keep the current position, while levels 0
    // and 3 return to the start stored by loadLevel.
    if (cooldown > 0) {
      cooldown--;
      if (currentLevel != 2 && currentLevel != 1) {
        playerX2 = impactX;
        playerY = colOffset;
      }

      if (currentLevel == 0) {
        initSlots();
      }

      bombCount = 0;
      lastTrap = -1;
      dashTimer = 0;
      blinkMode = 60;
      frameCount = animationOrder.length;

      if (currentLevel == 2) {
        setupPlayerRow();
      }

      if (currentLevel == 3) {
        playerX = 150;
        playerFacing = 0;
      }

      GameCanvas.saveSettings(currentLevel, cooldown, score, comboCount2, playerX2, playerY,
          attackPhase, spawnCount, bonusStars, bonusCoins, bonus);
    } else {
      continueRequested = false;
      layoutText(GameMidlet.getText(40), screenWidth / 2 - 50,
          screenHeight / 2 + 30, 100);
      screenState = 10;

      if (GameCanvas.highScore < score) {
        GameCanvas.highScore = score;
      }

      // All zeros clears the saved game, so the next start begins at level 0.
      GameCanvas.saveSettings(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }
  }

  /**
   * Reads playerX and rowY as its position, so callers set them first. Each call takes one row of
   * enemies2, and spawnCount is reset only by loadLevel.
   */
  public final void addSpawn() {
    enemies2[spawnCount][0] = playerX;
    enemies2[spawnCount][1] = rowY;
    enemies2[spawnCount][2] = 0;
    enemies2[spawnCount][3] = randomInt(2);
    enemies2[spawnCount][4] = playerX;
    enemies2[spawnCount][5] = rowY + 50;
    enemies2[spawnCount][6] = 10;
    spawnCount++;
  }
}
