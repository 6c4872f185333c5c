package com.talbevan.ruthe;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Canvas that drives itself: the constructor starts a thread that runs this object's run().
 * <p>
 * Canvas that also serves as its own game-loop Runnable. It holds the screen state, the wrapped
 * dialog text, the HUD and the status panel, and draws them all by clipping cells out of sprite
 * strips.
 * <p>
 * Canvas that renders the level scene. World y grows upward, and every draw converts it with
 * screenHeight - (worldY - cameraY), so a sprite whose bottom rests at world y is placed at that
 * value minus its height.
 * <p>
 * Sprites come from sheets, where each rect is {srcX, srcY, width, height}. The clip is set to the
 * destination rectangle, and the sheet is drawn offset by -srcX, -srcY so only that frame shows.
 * In horizontal strips, frame n is picked by shifting the sheet left n widths.
 * <p>
 * Two pairs of positions are kept apart: the witchX/witchY pair and the
 * playerX/playerY pair are separate, and quizDigitWidth/quizDigitHeight are measured from the spdigits
 * sheet.
 * <p>
 * The full-screen canvas. Every fill spans 0..screenWidth across and 0..screenHeight down, and
 * paint chooses the scene from screenState.
 */
public final class GameCanvas2 extends Canvas implements Runnable 
{
	private static final int LEVEL_VERSUS = 3;
	private static final int LEVEL_SIDESCROLLER = 1;
	private boolean loaded=false;
	private boolean running = false;
	private boolean suspended=false;
	private boolean pendingRefresh = false;
	private long hiddenTime;
	private long shownTime;
	
	private Image bufferImage;
	private Image sceneryImage;
	
	private Image splashImage;
	private Image backgroundImage;
	
	private long pauseTime=0L;
	private long lastSelectPressTime = 0L;
	
	private Vector messages;
	// wrapped lines of the current dialog text
	private Vector dialogLines;
	// dialog box left edge
	private int dialogX;
	// dialog box bottom edge
	private int dialogBottom;
	// dialog box width
	private int dialogWidth;
	// dialog box text height
	private int dialogHeight;
	
	private boolean gameOver;
	private boolean continueRequested;
	private boolean levelComplete;
	private boolean toughMouseHintPending;
	private boolean showMenu;
	private boolean loading;
	
	/**
	 * Static, so the value is shared by every instance of this class.
	 */
	public static boolean hintPending;
	public static boolean bonusEnabled = false;	
	
	private Image heroSheet;
	private Image witchEffectImage;
	/**
	 * Rectangles are {x, y, width, height} laid side by side on one strip: each x is the previous
	 * x plus the previous width, e.g. 40+43 = 83.
	 * Effect frames in witchEffectImage as {x, y, width, height}, all on the top row at y 0, so the
	 * mirrored draw can pass a source y of 0. The array is indexed by effectStep - 1, so
	 * effectStep is 1 to 4 while the effect shows and 0 when it is off.
	 */
	private final int[][] witchEffectRects = {{0, 0, 40, 44}, {40, 0, 43, 44}, {83, 0, 47, 44}, {130, 0, 46, 44}};
	
	private int heroFrame=0;
	private int effectStep = 0;
	private Image witchImage;
	
	private Image groundImage;
	private Image playerImage;
	
	private Image skyImage;
	private Image flashImage;

	private Image[] treeImages;
	
	private Image panelImage;

	private Image fenceSheet;
	private Image tileImage;
	
	private Image enemyImage;
	private Image hillImage;
	
	private Image bossImage;
	private Image backImage;
	
	private Image itemImage;
	private Image quizDigitImage;
	
	private Image explosionImage;
	private Image quizIconImage;
	
	private Image smokeImage;
	private Image frogImage;
	
	private Image treeImage;
	private Image pauseImage;
	
	private Image houseImage;
	private Image doorImage;
	
	private Image fenceImage;
	private Image buildingImage;
	
	private Image grassImage;
	private Image areaImage;
	private Image level4Image;
	
	private Image sunImage;
	private Image level3Image;
	
	private Image birdImage;

	private Image bearImage;
	
	private Image signImage;

	private Image starSheet;

	private Image vultureImage;
	
	private Image cursorImage;
	private Image eggImage;
	
	private Image[] iconImages;
	private Image[] mouseImages;
	
	private Image logoImage;
	private Image devilImage;
	
	private Image frameImage;

	private Image boneImage;

	private Image flowerImage;
	
	private Image dialogImage;
	private Image groundSheet;
	
	private Image starImage;
	private Image loadingImage;
	
	private Image heartImage;
	private Image hudImage;
	private Image digitImage;
	
	private Image markerImage;
	private Image bannerImage;
	private int lifeIconWidth;
	private int hudIconHeight;

	private int viewWidth;
	private int digitWidth;
	
	private int viewHeight;
	private int digitHeight;
	
	private int scrollX;
	private int bannerWidth;
	
	private int scrollY;
	private int bannerHeight;
	
	private int targetX;
	private int bulletWidth;
	private int bulletHeight;
	
	private int heroX;
	private int boneWidth;
	
	private int heroY;
	private int boneHeight;
	
	private int heroSpeedX;
	private int quizDigitWidth;
	
	private int heroSpeedY;
	private int quizDigitHeight;
	
	private int heroDirection;
	private int progress;
	
	private int heroState;
	private int frogWidth;
	
	private int heroTimer;
	private int frogHeight;
	private int frogX;
	
	private int jumpPhase;
	private int frogY;
	
	private int animTick;
	private int frogSpeed;

	private int animDelay;
	private int fireCooldown;
	
	private int blinkTimer;
	private int modeIconWidth;
	private int modeIconHeight;
	
	private int shakeOffset;
	private int flowerWidth;
	
	private int fadeLevel;
	private int flowerHeight;
	
	private boolean jumping;
	private boolean frogReflected;
	
	private int[] xPositions;
	private int[] treeWidths;
	
	private int[] yPositions;
	private int[] treeHeights;
	// cosine of 0..90 degrees in 5 degree steps, scaled by 1000
	private final int[] cosTable = {
			1000, 996, 984, 965, 939, 906, 866, 819, 766, 707, 642, 573, 500, 422, 342, 258, 173, 87, 0
	};
	/**
	 * These are y offsets for a jump. The array length doubles as the marker for "no jump running"
	 * in mice[..][4].
	 * Nine entries, frame 0 first and then 8 down to 1. The length (9) is also the starting value of
	 * jumpStep and of each enemy's column 4.
	 * These are per-tick offsets added to playerY during a jump, 36 px in all over 9 ticks. A
	 * jumpStep equal to the length means no jump is running.
	 */
	private final int[] jumpOffsets = {0, 8, 7, 6, 5, 4, 3, 2, 1};

	/**
	 * jumpStep starts equal to jumpOffsets.length (9), the value that lets gravity act in
	 * moveVertically.
	 * This must stay below jumpOffsets. Instance initializers run in textual order, so placed
	 * above it this would read a null array and throw.
	 */
	private int jumpStep = this.jumpOffsets.length;
	
	private int sequenceIndex=0;
	private int selectedMode = 0;

	private int sequenceTick=0;
	private int unlockedModes = 0;

	private int sequenceStep=0;

	/** Vertical fall speed of the player. */
	private int fallSpeed = 0;
	
	private Image propsImage;
	private Image cloudImage;
	
	private Image decorImage;
	private Image bushImage;	
	
	private int[][] activeRects;
	/**
	 * Each entry is {world x, height above screen bottom, index into cloudRects, parallax factor in
	 * fifths}.
	 */
	private int[][] cloudPositions;	
	
	private final int[][] frameRects={{0,0,18,38},{18,0,18,38},{36,0,23,38},{59,0,18,38},{77,0,18,38},{95,0,23,38},{118,0,18,38},
							 {0,38,21,38},{21,38,28,38},{49,38,19,42},{68,38,18,46},{86,38,18,37},{104,38,18,38},{122,38,18,38},
							 {0,76,22,36},{22,80,35,30},{57,84,39,23},{96,76,44,21},{93,97,47,16},{0,112,20,32},{20,110,22,32},{42,110,21,32},{85,113,20,32},
							 {63,118,22,32},{105,113,23,38},{73,107,8,9},
							 {140,0,20,36},{140,36,20,35},{160,0,19,33},{160,33,18,35},{140,71,18,35},{128,115,23,36},{158,71,18,31},{179,0,23,46},{177,56,25,46}, 
							 {151,106,23,45},{174,107,23,44},{0,144,19,38},{19,142,25,38},{44,150,30,37},{74,151,24,38},{98,151,27,36},{125,152,30,35},{155,151,31,41},{186,151,27,36}};
	/**
	 * Cloud frame rects in cloudImage.
	 */
	private final int[][] cloudRects = {{0, 65, 65, 21}, {0, 34, 108, 31}, {0, 0, 119, 34}};
	private final int[][] bushSprites = {{141, 51, 21, 14}, {126, 65, 30, 22}, {141, 0, 26, 51}, {95, 61, 31, 25},
			{95, 0, 46, 61}, {61, 0, 34, 69}, {0, 0, 61, 77}};

	/**
	 * Frame rectangles, the third value being the width.
	 */
	private static int[][] tileRects = {
		{ 0, 0, 16, 46 },
			{ 16, 0, 16, 46 },
			{ 32, 0, 8, 30 },
			{ 40, 0, 8, 30 },
			{ 48, 0, 16, 24 },
			{ 32, 30, 16, 16 },
			{ 48, 30, 16, 16 }
	};

	// tile map handling
	/**
	 * Each row holds an x offset inside the 288-pixel tile pattern, a height subtracted from
	 * rowNumber*80 to get the surface y, and an index into tileRects.
	 */
	private final int groundTiles[][];
	private final int[][] hillRects;
	private final int[][] hillSlots;
	private final int[][] backRects;
	/**
	 * Each entry is {world x, index into bushSprites}.
	 */
	private final int[][] bushes;
	private final int[][] trees;
	/**
	 * Per levelType, each entry is {world x, height above ground, counter}; the counter picks the
	 * frame and shows the banner.
	 */
	private final int[][][] flowerSets;
	
	/**
	 * Static fields initialize in textual order, so tileRects must stay above this line and this
	 * line above anchorPoints. With tileRects[4][3] = 24 this gives 24*3/4-2 = 16, which becomes
	 * anchorPoints[0][1].
	 */
	// height of the strip along the bottom of the map
	/** Lowest y position; objects that fall this far stop here. */
	private static int floorY=tileRects[4][3]*3/4-2;

	// anchor positions
	/**
	 * Column 2 is cleared on every level-1 load and then set to 2 on exactly one random entry. The
	 * array is static, so that mark is shared across instances.
	 * This array is static, so anchor states outlive a single canvas. The last anchor starts in
	 * state 1.
	 */
	public static int[][] anchorPoints = new int[][] {
		{ 580, floorY, 0, 0 },
			{ 150, 400, 0, 0 },
			{ 150, 560, 0, 0 },
			{ 726, 400, 0, 0 },
			{ 726, 560, 0, 0 },
			{ 438, 720, 0, 0 },
			{ 443, 880, 1, 0 }
	};
	
	private int anchorIndex;
	private int currentAnchor;
	private final int[][] buildingSprites;
	
	private int zoneStart;
	private int areaStart;
	
	private int zoneLength;
	private int areaLength;
	private final int[][] areaSprites;
	/**
	 * Each entry is {world x, height above ground, index into areaSprites}.
	 */
	private final int[][] areaObjects;
	private final int[][] vultureRects;
	private final int[][] doorRects;

	// ======================================================
	// Animation table
	// ======================================================
	private final int[][][] mouseFrames;

	/**
	 * Only row 0's width [2] and height [3] and row 8's height are read here.
	 */
	private final int[][] level3Rects;
	private int levelWidth;
	
	private int tileCount;

	/** Number of platform rows available in the current level. */
	private int rowCount;
	
	private int tileSpan;

	/** Vertical distance (in pixels) between platform rows. */
	private int rowHeight;
	
	private int stageX;
	private int witchX;
	
	private int stageY;
	private int witchY;
	
	private int stageWidth;
	private int witchFacing;
	
	private int stageHeight;
	private int witchPhase;
	
	private int stageTimer;
	private int witchHealth;
	private final int[][] devilRects;
	
	private int effectX;
	private int exitX;
	
	private int effectY;
	private int exitY;
	
	private int effectFrame;
	private int pickupX;
	
	private int effectTimer;
	private int pickupY;
	
	private int bossX;
	private int pickupMessageTimer;
	
	private int bossY;
	private int throwPhase;
	
	private int bossFrame;
	private int hitTimer;
	
	private int bossHealth;
	private int bonusX;
	
	private int bossTimer;
	private int bonusY;
	
	private int bossState;
	private int bonusStep;
	
	private int bossDirection;
	private int bonusesLeft;
	private final int[][] level4Rects;

	/**
	 * Rows are [x, top y, width], and moveVertically reads the first four.
	 */
	private final int[][] bridgeTable;
	
	private int gapIndex;
	private int leftBound;
	
	private boolean falling;
	private boolean onBridge;
	private int answer;
	
	private int fallDistance;
	private int pressedDigit;

	int cellWidth;
	int hudHeight;

	int cellHeight;
	int barHeight;
	
	private int[][] cellLayout;
	private int[][] bears;	
	
	private int cellCount;
	private int bearCount;
	
	private int[][] cellStates;

	// enemy system
	/** Collection of enemy descriptors. */
	private int[][] mice;
	
	private boolean keyLeft;
	private boolean collided;
	
	private boolean keyRight;

	private boolean hitThisFrame;	
	
	private boolean keyUp;
	private boolean anyHit;

	private boolean keyDown;
	private boolean dodged;

	private long lastKeyTime;
	private long lastHitTime;
	
	private int menuIndex;
	private int bearWidth;
	
	private int menuCount;
	private int bearHeight;
	
	private int menuOffset;
	private int starWidth;
	
	private int dialogIndex;
	private int starHeight;	

	private int dialogTimer;
	private int starX;
	
	private int textScroll;
	private int starY;	
	
	private int textLine;
	private int starSpeedX;
	
	private int textLength;
	private int starSpeedY;
	
	private int textDelay;
	private int starFrame;
	
	private int[] particleX;

	// Path fields: current position, target, step count and direction per entry
	private int[] bulletX;
	
	private int[] particleY;
	private int[] bulletY;

	private int[] particleSpeedX;
	private int[] bulletTargetX;
	
	private int[] particleSpeedY;
	private int[] bulletTargetY;
	
	private int[] particleLife;
	private int[] bulletSteps;
	
	private int[] particleType;
	private int[] bulletKind;
	
	private int particleIndex;
	private int alternateShot;
	
	private int[] particleFrame;
	private int[] bulletDirection;
	
	private int particleCount;
	private int bulletCount;
	
	private int maxBullets;
	
	private int[] bonusValues;
	private int[] vultureTriggers;
	
	private int[][] bonusRects;
	private int[][] vultures;
	private int vultureCount;

	private int vultureTriggerCount;
	
	private int[][] pickupRects;

	// Additional enemy fields
	private int[][] devils;
	
	private int pickupCount;

	private int devilCount;
	
	private int pickupTimer;
	private int mouseCount;

	private int devilMinX;	

	private int comboTimer;
	private int devilMaxX;
	private int witchWidth;
	
	private int missCount;
	private int witchHeight;
	
	private int streak;
	private int flashWidth;
	
	private int bestStreak;
	private int flashHeight;
	
	private int maxStreak;
	private int fenceTile;
	
	private int timeLeft;
	private int fenceHeight;
	
	private int goalStart;
	private int fenceStart;
	
	private int goalEnd;
	private int fenceLength;
	
	private int goalX;
	private int groundLevel;
	
	private int goalY;
	private int introFrame;
	private int frameCounter;
	private Font smallFont;
	
	private Font smallBoldFont;
	private Font boldFont;
	
	private Font largeBoldFont;
	private Font largeFont;

	public int selectedOption;
	public int screenState;
	
	private int menuState;
	private int resumeState;
	
	private int menuX;
	private int walkerX;
	
	private int menuY;
	private int walkerStep;
	
	private boolean soundOn;
	private boolean leftHeld;

	private boolean vibrationOn;
	private boolean rightHeld;	

	private boolean helpShown;
	private boolean upHeld;

	private boolean confirmExit;
	private boolean fireHeld;
	private int levelType;

	private int tickCounter;
	private int lives;

	private int elapsedSeconds;
	private int score;	
	
	private int loadStep;


	// Player position and state
	/** Player X coordinate in world space. */
	private int playerX;	
	
	private int loadTotal;

	/** Player Y coordinate in world space. */
	private int playerY;

	private int progressWidth;

	/** Camera offset along X axis (scrolls with player). */
	private int cameraX;

	private int progressX;

	/** Camera offset along Y axis. */
	private int cameraY;
	
	private int progressY;

	private int cloudCount;
	
	private int popupX;
	private int bushCount;

	private int popupY;

	private int treeCount;	
	
	private int lineSpacing;
	private int playerLeftStep;
	
	private int margin;
	private int playerRightStep;
	
	private int textWidth;

	private int mouseLeftStep;
	
	private int textHeight;
	private int mouseRightStep;
	
	private int softKeyLeft;
	private int respawnX;
	
	private int softKeyRight;
	private int respawnY;
	
	private int pressedKey;
	private int deathTimer;
	
	private int releasedKey;
	private int deathRow;
	
	private int repeatCount;
	private int invulnerableTicks;
	
	private int repeatDelay;
	private int facing;
	
	private int pointerX;
	private int playerFrame;
	
	private int pointerY;
	private int walkFrame;
	
	private int dragDistance;
	private int idleTicks;

	/** Screen width. */
	private int screenWidth;

	/** Screen height. */
	private int screenHeight;
	Thread gameThread;
	private Random random;
	public GameMidlet midlet;

	public GameCanvas2()
	{
		int[][] iconRects={{74,31,16,14},{26,0,48,41},{0,0,26,50},{0,57,16,14},{58,41,16,14},
				{90,0,14,37},{74,45,13,28},{90,37,13,14},{90,51,14,5},{0,50,25,7},{25,55,46,23},
				{29,41,16,14},{45,41,13,14},{104,0,45,46},{104,46,30,30}};
		// Each entry is {x, y, value}; y falls from 64 to 0 as x goes from 0 to 64, stays at 0 up
		// to x 128, then climbs back to 64 at x 192.
		groundTiles=new int[][]{{0,64,0},{16,48,0},{32,32,0},{48,16,0},{64,0,0},{80,0,2},{88,0,4},{104,0,4},{120,0,3},{128,0,1},
			  {144,16,1},{160,32,1},{176,48,1},{192,64,1}};
		// Roughly three-quarter-size versions of the first five tileRects entries; for example
		// 16x46 becomes 12x35.
		hillRects=new int[][]{{0,0,12,35},{12,0,12,35},{24,0,7,23},{31,0,7,23},{38,0,12,19}};
		// Follows groundTiles at roughly three-quarter scale, with the same third-column values: x
		// steps of 16 become 12 and the starting y of 64 becomes 48.
		hillSlots=new int[][]{{0,48,0},{12,36,0},{24,24,0},{36,12,0},{48,0,0},{60,0,2},{67,0,4},{79,0,4},{91,0,3},{98,0,1},{110,12,1},{122,24,1},{134,36,1},{146,48,1}};
		backRects=new int[][]{{0,0,6,27},{6,0,14,13},{6,13,3,11}};
		bushes=new int[][]{{30,6},{200,5},{450,5},{700,5},{900,5},{1050,5},{150,4},{550,4},{1070,4},{1360,4},
			{70,3},{410,3},{830,3},{150,2},{450,2},{750,2},{300,1},{600,1},{900,1},{200,0},{500,0},{800,0}};
		trees=new int[][]{{1400,6},{1650,6},{1900,6},{2300,6},{2600,6},{3000,6},{3400,6},{3700,6},
			{1520,5},{1700,5},{1950,5},{2200,5},{2500,5},{2900,5},{3200,5},{3560,5},{3900,5},
			{1400,4},{1600,4},{2000,4},{2150,4},{1450,3},{1750,3},{1950,3},{2100,3},{2400,3},
			{1500,2},{1800,2},{1900,2},{2200,2},{1000,1},{1300,1},{1600,1},{1100,0},{1400,0},{1500,0}};
		flowerSets=new int[][][]{{{1000,0,0},{2000,0,0},{3000,0,0},{4000,0,0},{4600,0,0},{5000,0,0}}};
		currentAnchor=0;
		buildingSprites=new int[][]{{0,0,5,79},{5,0,3,76},{8,0,5,79},{13,0,3,76},{16,0,7,57},{23,0,3,77},{26,0,3,79},{29,0,2,79},{31,0,3,70},
				  {34,0,3,70}};
		areaStart=4200;
		areaLength=992;
		areaSprites=new int[][]{{0,0,41,55},{41,0,9,13},{50,0,9,13},{41,13,16,14},{59,0,24,32},{83,0,42,53},{40,32,42,25},{146,30,9,29},
			  {125,0,30,30},{125,30,21,39},{70,57,55,19}};
		// Positions are built from areaStart and areaLength, so those two must be assigned first;
		// for example areaStart+areaLength-20 is 4200+992-20 = 5172, and areaStart-100 is 4100.
		// The third values lie within 0..10, the index range of areaSprites.
		areaObjects=new int[][]{{areaStart+320,15,4},{areaStart+395,0,5},{areaStart+areaLength-20,0,5},{areaStart+areaLength-150,29,6},
							   {areaStart+areaLength-150-16,0,7},{areaStart-50,0,8},{areaStart-100,0,10}};
		vultureRects=new int[][]{{0,0,38,32},{38,0,40,20},{40,20,38,26},{0,32,40,18}};
		doorRects=new int[][]{{0,0,45,46},{45,0,45,46},{90,0,45,46},{135,0,30,30}};
		// Two frame sets of 15 entries each. In the second set, entries 8 to 11 are empty arrays,
		// so reading x, y, width or height from them throws ArrayIndexOutOfBoundsException.
		mouseFrames=new int[][][]{{{0,0,24,45},{24,0,23,45},{49,0,23,45},{73,0,23,45},{0,45,23,45},{23,45,25,49},{48,45,25,49},{73,45,23,45},
			{96,0,36,45},{132,0,36,45},{96,45,36,45},{132,0,36,45},{168,0,37,39},{168,39,57,21},{205,0,14,21}},
			{{0,0,35,38},{35,0,32,38},{67,0,35,36},{102,0,30,37},{0,38,31,35},{31,38,30,38},{61,38,31,39},
			{92,37,32,31},new int[0],new int[0],new int[0],new int[0],{132,0,34,43},{124,43,47,15},{124,58,16,22}}};
		// Entries 1 to 7 are seven 10x82 cells placed side by side from x 80 to x 140.
		level3Rects=new int[][]{{0,0,16,16},{80,0,10,82},{90,0,10,82},{100,0,10,82},{110,0,10,82},{120,0,10,82},{130,0,10,82},{140,0,10,82},{80,82,74,20},
			{154,64,82,22},{154,86,78,22},{260,0,22,39},{236,49,40,60},{0,0,80,103},{150,0,60,64},{210,0,50,49},{210,49,14,9},{210,58,13,6},{266,39,10,17},
			{224,49,8,14},{232,49,5,8}};
		levelWidth=400;
		rowCount=7;
		// 16 times rowCount, so 112 with rowCount 7; it is computed once here and does not
		// follow later changes to rowCount.
		rowHeight=16*rowCount;
		devilRects=new int[][]{{0,0,52,44},{52,0,48,44},{0,44,43,44},{43,44,48,44},{100,0,49,42},{91,42,30,34},{121,42,19,29},{140,42,12,18},{140,60,6,9}};
		level4Rects=new int[][]{{0,0,45,30},{45,0,30,51},{22,30,7,30},{29,30,10,30},{0,60,7,30},{67,34,5,14},{44,62,57,11},{66,51,35,11},{0,34,18,27},{18,34,15,32},{33,34,19,28},{101,0,70,49},{101,49,50,57},{151,49,30,33},{0,30,22,30}};
		bridgeTable=new int[][]{{142,40,25},{203,32,88},{340,33,22},{420,30,60}};
		leftBound=0;
		hudHeight=20;
		barHeight=13;
		// bears[0] has length zero, so indexing into it throws
		// ArrayIndexOutOfBoundsException.
		bears=new int[][]{new int[0]};
		collided=false;
		hitThisFrame=false;
		anyHit=false;
		dodged=false;
		lastHitTime=0L;
		bulletCount=0;
		maxBullets=5;
		vultureCount=0;
		vultureTriggerCount=0;
		devilCount=0;
		mouseCount=0;
		fenceTile=9;
		fenceStart=1400;
		fenceLength=2376;
		frameCounter=0;
		smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		boldFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
		largeFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
		screenState=0;
		resumeState=0;
		leftHeld=false;
		rightHeld=false;
		upHeld=false;
		fireHeld=false;
		levelType=0;
		lives=0;
		score=0;
		playerLeftStep=5;
		playerRightStep=5;
		respawnX=0;
		respawnY=0;
		deathTimer=0;
		deathRow=0;
		invulnerableTicks=0;
		facing=0;
		playerFrame=0;
		walkFrame=0;
		idleTicks=0;
		random=new Random();
		// Switched to full-screen before reading the size, so screenWidth and screenHeight hold
		// the full-screen area rather than the normal-mode area.
		setFullScreenMode(true);
		screenWidth=getWidth();
		screenHeight=getHeight();
		// Particle arrays are sized from maxBullets, so it must be set first (5 here); changing
		// maxBullets later does not resize these arrays.
		bulletX=new int[maxBullets];
		bulletY=new int[maxBullets];
		bulletTargetX=new int[maxBullets];
		bulletTargetY=new int[maxBullets];
		bulletSteps=new int[maxBullets];
		bulletKind=new int[maxBullets];
		bulletDirection=new int[maxBullets];
		// Started only after every field is set, because run() executes on the new thread and may
		// read any of them; starting it earlier could let it see default zeros and nulls.
		gameThread=new Thread(this);
		gameThread.start();
	}


	// Wraps the text into lines no wider than the given width and centers the box vertically
	private void layoutText(String text, int x, int y, int width) {
		this.dialogWidth = width;
		this.dialogX = x;
		this.dialogBottom = y;
		String line = "";
		String word = "";
		int index = 0;
		int length = text.length();
		this.dialogLines = null;
		this.dialogLines = new Vector();
		for (; index < length; index++) {
			char ch;
			if ((ch = text.charAt(index)) == '\n') {
				// On an overflowing '\n', line and word go in as separate entries. If line is
				// empty, that adds an empty line.
				if (this.smallFont.stringWidth(new StringBuffer().append(line).append(word).toString()) > this.dialogWidth) {
					this.dialogLines.addElement(line);
					this.dialogLines.addElement(word);
				} else {
					this.dialogLines.addElement(new StringBuffer().append(line).append(word).toString());
				}
				line = "";
				word = "";
			} else if (ch == ' ' || ch == ',' || ch == ';' || ch == '!' || ch == '?') {
				String candidate = new StringBuffer().append(word).append(ch).toString();
				if (this.smallFont.stringWidth(new StringBuffer().append(line).append(candidate).toString()) <= this.dialogWidth) {
					line = new StringBuffer().append(line).append(candidate).toString();
				} else {
					// When the first word is already too wide, line is still empty here, so an
					// empty entry is added before it.
					this.dialogLines.addElement(line);
					line = candidate;
				}
				word = "";
			} else {
				word = new StringBuffer().append(word).append(ch).toString();
			}
		}
		if (this.smallFont.stringWidth(new StringBuffer().append(line).append(word).toString()) <= this.dialogWidth) {
			this.dialogLines.addElement(new StringBuffer().append(line).append(word).toString());
		} else {
			this.dialogLines.addElement(line);
			this.dialogLines.addElement(word);
		}
		// Empty text still yields one (empty) line, so the box is never zero-height.
		this.dialogHeight = this.dialogLines.size() * this.smallFont.getHeight();
		// Bottom edge of the box, centred on screen. Example: 3 lines of 12 px give dialogHeight 36;
		// with screenHeight 320, dialogBottom = 178 and the box top is 178 - 36 - 6 = 136.
		this.dialogBottom = (this.screenHeight + this.dialogHeight) / 2;
	}

	public final void showLevelDoneText() {
		if (this.levelType == 3) {
			// Level type 3 uses a narrower 80 px box, centred by starting 40 px left of the screen
			// middle.
			layoutText(GameMidlet.getText(34), this.screenWidth / 2 - 40, this.screenHeight / 2 + 30, 80);
		} else {
			layoutText(GameMidlet.getText(36), this.screenWidth / 2 - 50, this.screenHeight / 2 + 30, 100);
		}
	}

	/**
	 * Precondition: layoutText must have run first, or dialogLines is null. The box runs from dialogBottom -
	 * dialogHeight - 6 up to dialogBottom, and lines are drawn top-down with anchor 20 (TOP|LEFT).
	 */
	public final void drawDialog(Graphics graphics) {
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		if (this.screenState == 1) {
			graphics.setColor(0xFFFFFF);
		} else {
			// setColor uses only the low 24 bits of this value.
			graphics.setColor(-523317629);
		}
		graphics.fillRoundRect(this.dialogX - 3, this.dialogBottom - this.dialogHeight - 6, this.dialogWidth + 6, this.dialogHeight + 6, 5, 5);
		graphics.setColor(0);
		graphics.drawRoundRect(this.dialogX - 3, this.dialogBottom - this.dialogHeight - 6, this.dialogWidth + 6, this.dialogHeight + 6, 5, 5);
		graphics.setFont(this.smallFont);
		for (int i = 0; i < this.dialogLines.size(); i++) {
			graphics.drawString(this.dialogLines.elementAt(i).toString(), this.dialogX, (this.dialogBottom - this.dialogHeight) - 1 + (i * this.smallFont.getHeight()), 20);
		}
	}

	/**
	 * max must be non-zero, since % 0 throws ArithmeticException.
	 */
	public final int randomInt(int max) {
		return Math.abs(random.nextInt()) % max;
	}

	/**
	 * With a saved game in screen state 8, only the screen state from resumeState is restored and
	 * nothing is reset. Otherwise -1 starts the intro as type 0, and other types reset and either
	 * begin fresh (state 7) or reload the saved fields.
	 */
	public final void startLevel(int levelType) {
		if (GameCanvas.savedLives > 0 && this.screenState == 8) {
			this.screenState = this.resumeState;
		} else {
			this.levelType = levelType;
			this.lives = 3;
			this.score = 0;
			this.invulnerableTicks = 60;
			if (levelType == -1) {
				// The parameter is reassigned too, so saveSettings records 0, not -1.
				levelType = 0;
				this.levelType = 0;
				startIntro();
			} else {
				loadLevel();
				if (GameCanvas.savedLives == 0) {
					this.screenState = 7;
				} else {
					// restore the saved game
					this.lives = GameCanvas.savedLives;
					this.score = GameCanvas.savedScore;
					this.respawnX = this.playerX = GameCanvas.savedPlayerX;
					this.respawnY = this.playerY = GameCanvas.savedPlayerY;
					this.unlockedModes = GameCanvas.savedModes;
					this.witchPhase = GameCanvas.savedWitchPhase;
					this.witchHealth = GameCanvas.savedWitchHealth;
					this.exitX = GameCanvas.savedExitX;
					this.exitY = GameCanvas.savedExitY;
					if (levelType == 0) {
						for (int i = 0; i < this.flowerSets[0].length; i++) {
							if (this.flowerSets[0][i][0] < this.playerX + 20) {
								this.flowerSets[0][i][2] = 30;
							}
						}
					}
					if (levelType == 2) {
						moveWitchUp();
					}
					if (levelType == 2 || levelType == 3) {
						// Ends only if addDevil keeps raising devilCount up to the saved value.
						while (this.devilCount < GameCanvas.savedDevilCount) {
							addDevil();
						}
					}
					if (levelType == 1) {
						bonusEnabled = GameCanvas.savedBonusEnabled == 1;
						for (int i = 0; i < 7; i++) {
							// anchorPoints is static, so these restored scores outlive this
							// canvas. savedAnchorStates needs at least 7 entries.
							anchorPoints[i][2] = GameCanvas.savedAnchorStates[i];
						}
					}
					updateCamera();
					this.screenState = 2;
				}
			}
			// Runs for fresh and restored levels alike, storing the state just set up.
			GameCanvas.saveSettings(
					levelType,
					this.lives,
					this.score,
					this.unlockedModes,
					this.playerX,
					this.playerY,
					this.witchPhase,
					this.devilCount,
					this.witchHealth,
					this.exitX,
					this.exitY
			);
		}
		GameCanvas.musicController.stopTitle();
		// Restarts the frame clock, so time spent setting up here is not counted as elapsed game
		// time.
		this.shownTime = System.currentTimeMillis();
	}

	/**
	 * Load failures are swallowed, so either image may stay null. The intro state is entered
	 * regardless.
	 */
	public final void startIntro() {
		try {
			this.sceneryImage = Image.createImage("/img/intro.png");
			this.loadingImage = Image.createImage("/img/loading.png");
		} catch (Exception e) {
		}
		this.loading = false;
		this.introFrame = 0;
		this.screenState = 1;
	}

	/**
	 * Every icon and digit is drawn by clipping to one cell and shifting a sprite strip left so
	 * that the wanted cell lands in the clip.
	 */
	public final void drawHud(Graphics graphics) {
		int comboOffset;
		graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, this.screenWidth - 1, this.hudHeight);
		graphics.setColor(0xFFFFFF);
		graphics.drawRect(0, 0, this.screenWidth - 1, this.hudHeight);
		if (this.levelType == 2) {
			graphics.setColor(0);
			graphics.fillRect(0, this.hudHeight, this.screenWidth, 22);
			graphics.setColor(0xFFFFFF);
			graphics.drawRect(0, this.hudHeight, this.screenWidth, 22);
			for (int i = 0; i < 10; i++) {
				boolean collected;
				// The first 10 - bonusesLeft slots show the frame 10 px further along the strip;
				// the rest show the other frame.
				if (i < 10 - this.bonusesLeft) {
					collected = true;
				} else {
					collected = false;
				}
				graphics.setClip((((this.screenWidth * i) / 10) + (this.screenWidth / 10 / 2)) - 5, this.hudHeight + 1, 10, 20);
				graphics.drawImage(this.hudImage, ((((this.screenWidth * i) / 10) + (this.screenWidth / 10 / 2)) - 5) - 11 - ((collected ? 1 : 0) * 10), this.hudHeight + 1, 0);
			}
		}
		// six score digits
		int x = 10;
		// d is divided before each draw, so it runs 100000..1. Example: score 1234 shows 001234.
		// Higher digits of scores above 999999 are dropped.
		int place = 1000000;
		while (place != 1) {
			place /= 10;
			graphics.setClip(x, (this.hudHeight - this.digitHeight) / 2, this.digitWidth, this.digitHeight);
			graphics.drawImage(this.digitImage, x - ((this.score / place) % 10) * this.digitWidth, (this.hudHeight - this.digitHeight) / 2, 0);
			x += this.digitWidth + 1;
		}
		// One icon per remaining lives count, laid out leftwards from the right edge. The
		// source is shifted two extra cells.
		for (int life = 0; life < this.lives; life++) {
			graphics.setClip((this.screenWidth - 3) - (this.lifeIconWidth * (life + 1)), ((this.hudHeight - this.hudIconHeight) / 2) + 1, this.lifeIconWidth, this.hudIconHeight);
			graphics.drawImage(this.hudImage, (this.screenWidth - 3) - (this.lifeIconWidth * ((life + 1) + 2)), ((this.hudHeight - this.hudIconHeight) / 2) + 1, 0);
		}
		if (this.levelType == 1 && bonusEnabled) {
			// Level 1 with the bonus on picks a cell 54 px further right in the strip.
			comboOffset = 54;
		} else {
			comboOffset = 0;
		}
		graphics.setClip((this.screenWidth / 2) - (this.modeIconWidth / 2), (this.hudHeight / 2) - (this.modeIconHeight / 2), this.modeIconWidth, this.modeIconHeight);
		graphics.drawImage(this.hudImage, ((this.screenWidth / 2) - (this.modeIconWidth / 2)) - (this.modeIconWidth * this.selectedMode) - (this.lifeIconWidth * 3) + comboOffset, (this.hudHeight / 2) - (this.modeIconHeight / 2), 0);
		if (this.levelType == 3) {
			// witchHealth counts out of 25. Example: 10 stars on a 240 px screen fill 96 px and
			// show "40%".
			int startX = this.screenWidth * this.witchHealth / 25;
			graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
			graphics.setColor(12089785);
			graphics.fillRect(0, this.hudHeight + 1, startX, this.barHeight);
			graphics.setColor(0);
			graphics.fillRect(0 + startX, this.hudHeight + 1, this.screenWidth - startX, this.barHeight);
			graphics.setColor(0xFFFFFF);
			graphics.setFont(this.smallFont);
			String percent = new StringBuffer().append(Integer.toString((this.witchHealth * 100) / 25)).append("%").toString();
			graphics.drawString(percent, (this.screenWidth - this.smallFont.stringWidth(percent)) / 2, (this.hudHeight + 1) + (this.barHeight / 2) - (this.smallFont.getHeight() / 2) + 1, 20);
		}
	}

	/**
	 * false releases pauseImage; true loads it. If loading fails, the previous image is left in
	 * place.
	 */
	public final void loadIngameImage(boolean load) {
		if (load) {
			try {
				this.pauseImage = Image.createImage("/img/ingamem.png");
				return;
			} catch (Exception e) {
				return;
			}
		}
		this.pauseImage = null;
	}

	/**
	 * Three 40 px bands starting at y 30, or at 50 on level type 2, below the extra HUD row.
	 */
	public final void drawQuizPanel(Graphics graphics) {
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

		// Full progress overrides the answer result; pressedDigit -1 means nothing has been chosen
		// yet.
		if (this.progress == 100) {
			statusText = GameMidlet.getText(12);
		} else if (this.pressedDigit != -1) {
			if (this.pressedDigit == this.answer) {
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
		graphics.drawString(statusText, panelX + 10, (centerY + 20) - (graphics.getFont().getHeight() / 2), 20);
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
		if (this.pressedDigit == -1 && this.progress != 100) {
			graphics.setClip(panelX + panelWidth - 5 - this.quizDigitWidth, centerY + 20 - this.quizDigitHeight / 2, this.quizDigitWidth, this.quizDigitHeight);
			graphics.drawImage(this.quizDigitImage, panelX + panelWidth - 5 - this.quizDigitWidth * (1 + this.answer), centerY + 20 - this.quizDigitHeight / 2, 0);
		}
		// Level type 1 uses different cells and clip widths of quizIconImage for both buttons.
		if (this.levelType == 1) {
			graphics.setClip(panelX + 5, centerY + 80 + 20 - 12, 23, 24);
			graphics.drawImage(this.quizIconImage, panelX + 5 - 124, centerY + 80 + 20 - 12, 0);
		} else {
			graphics.setClip(panelX + 5, centerY + 80 + 20 - 12, 24, 24);
			graphics.drawImage(this.quizIconImage, panelX + 5, centerY + 80 + 20 - 12, 0);
		}
		if (this.levelType == 1) {
			graphics.setClip(panelX + panelWidth - 10 - 48, centerY + 80 + 20 - 12, 48, 24);
			graphics.drawImage(this.quizIconImage, panelX + panelWidth - 10 - 72, centerY + 80 + 20 - 12, 0);
			return;
		}
		graphics.setClip(panelX + panelWidth - 10 - 52, centerY + 80 + 20 - 12, 52, 24);
		graphics.drawImage(this.quizIconImage, panelX + panelWidth - 10 - 52 - 72, centerY + 80 + 20 - 12, 0);
	}

	// draws the image region mirrored horizontally
	public final void drawMirrored(Graphics graphics, Image image, int destX, int destY, int width, int height, int srcX, int srcY) {
		graphics.drawRegion(image, srcX, srcY, width, height, 2, destX, destY, 0);
	}

	/**
	 * Draws back to front: background, rows, walls, hint images, enemies, effects, pickups,
	 * message box, the playerImage sprite, bullets, then the status panel. Each sprite clips to
	 * its destination rectangle and then draws the whole sheet shifted by the frame's {x, y}, so
	 * only that cell shows. The clip is left changed on return. effectStep and pickupMessageTimer advance
	 * here, so they count repaints rather than time.
	 */
	public final void drawLevel2(Graphics graphics) {
		// The full fill clears the previous frame, because all later drawing is clipped per
		// sprite.
		graphics.setColor(10784377);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// rowIndex * rowHeight is the world y of a row's top. The loop starts two rows above the
		// screen's top edge and steps down until a row top reaches cameraY, so partly visible rows
		// at both edges are drawn.
		for (int rowIndex = (cameraY + screenHeight) / rowHeight + 2; rowIndex * rowHeight > cameraY; rowIndex--) {
			// pseudo-random wall decorations, seeded by the cell position
			for (int colIndex = 0; colIndex + level3Rects[1][2] < levelWidth - level3Rects[11][2] * 2;
					colIndex += level3Rects[1][2] + 1) {
				int seed;
				// There is one seed per cell of width level3Rects[1][2], so a cell keeps the same
				// decoration as the camera moves.
				if ((seed = rowIndex * (levelWidth / level3Rects[1][2]) + colIndex / level3Rects[1][2]) < 0) {
					// Java's % keeps the dividend's sign, and making the seed non-negative keeps
					// the remainder tests below meaningful for negative rows.
					seed = -seed;
				}
				if (level3Rects[11][2] + colIndex < cameraX + screenWidth
						&& level3Rects[11][2] + colIndex + level3Rects[1][2] > cameraX
						&& (seed % 13 == 3 || seed % 13 == 9 || seed % 11 == 5)) {
					// Picks frame 1 to 7. For example, seed 3 gives 51 % 7 = 2, which selects
					// frame 3. The y offset (rowIndex + colIndex) * 7 % 30 + 3 falls between 3 and
					// 32 px below the row top.
					int tileFrame = seed * 17 % 7 + 1;
					graphics.setClip(level3Rects[11][2] + colIndex - cameraX,
							screenHeight - (rowIndex * rowHeight - cameraY) + 3 + (rowIndex + colIndex) * 7 % 30,
							level3Rects[tileFrame][2], level3Rects[tileFrame][3]);
					graphics.drawImage(level3Image, level3Rects[11][2] + colIndex - cameraX - level3Rects[tileFrame][0],
							screenHeight - (rowIndex * rowHeight - cameraY) + 3 + (rowIndex + colIndex) * 7 % 30
							- level3Rects[tileFrame][1], 0);
				}
				// Larger pieces use frames 12 to 15. They are tested without a visibility check
				// because a placed piece widens the column step, and the layout must not shift
				// while scrolling.
				if (seed % 137 == 9 || seed % 157 == 87 || seed % 169 == 119 || seed % 115 == 97
						|| seed % 83 == 47) {
					int tileFrame = seed * 11 % 4 + 12;
					// A piece is placed only if it ends before the right wall.
					if (level3Rects[11][2] + colIndex + level3Rects[tileFrame][2] < levelWidth - level3Rects[11][2]) {
						// The divisor must stay above zero. The piece's bottom stays at least 13
						// px above the next row's top.
						int topY = 3 + (rowIndex + colIndex) * 7 % (rowHeight - 15 - level3Rects[tileFrame][3]);
						// Frame 15 is pinned to the row's top edge.
						if (tileFrame == 15) {
							topY = 0;
						}
						// Frame 15 keeps its centre 5 px clear of the floor openings. On odd rows
						// it must be right of 8 floor-tile widths, and on even rows left of
						// levelWidth minus 8 tile widths. Other frames always pass this test.
						if (tileFrame == 15 && (rowIndex % 2 == 1
								&& level3Rects[11][2] + colIndex + level3Rects[tileFrame][2] / 2 - 5 > level3Rects[0][2] * 8
								|| rowIndex % 2 == 0
								&& level3Rects[11][2] + colIndex + level3Rects[tileFrame][2] / 2 + 5
								< levelWidth - level3Rects[0][2] * 8) || tileFrame != 15) {
							graphics.setClip(level3Rects[11][2] + colIndex - cameraX,
									screenHeight - (rowIndex * rowHeight - cameraY) + topY, level3Rects[tileFrame][2],
									level3Rects[tileFrame][3]);
							graphics.drawImage(level3Image,
									level3Rects[11][2] + colIndex - cameraX - level3Rects[tileFrame][0],
									screenHeight - (rowIndex * rowHeight - cameraY) + topY - level3Rects[tileFrame][1], 0);
							// Skipping the piece's width stops the next cell from overlapping it.
							colIndex += level3Rects[tileFrame][2];
						}
					}
				}
			}
			// floor of the row, laid from the left on even rows and from the right on odd rows
			int floorRow = rowCount - 1;
			// Even rows lay tiles rightward from 8 * level3Rects[0][2], which leaves that span
			// open at the left. Odd rows lay them leftward from the mirrored point, which leaves
			// the opening at the right.
			if (rowIndex % 2 == 0) {
				int tileX = level3Rects[0][2] * 8;
				int tileFrame = 9;
				int shiftY = -2;
				// floorRow * level3Rects[0][3] is the floor's depth below the row top. The row
				// whose floor lies at world y exitY is laid full width with plain tiles and no
				// opening.
				if (rowIndex * rowHeight - floorRow * level3Rects[0][3] == exitY) {
					tileFrame = 8;
					shiftY = 0;
					tileX = 0;
				}
				// Only the first tile uses edge frame 9 and its -2 px shift. After each tile the
				// frame reverts to 8 and shiftY to 0.
				while (tileX < levelWidth) {
					if (tileX < cameraX + screenWidth && tileX + level3Rects[tileFrame][2] > cameraX) {
						graphics.setClip(tileX - cameraX,
								screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3] + shiftY,
								level3Rects[tileFrame][2], level3Rects[tileFrame][3]);
						graphics.drawImage(level3Image, tileX - cameraX - level3Rects[tileFrame][0],
								screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3]
								- level3Rects[tileFrame][1] + shiftY, 0);
						int seed;
						// The per-tile seed divides by the current tile's width, so the first tile
						// divides by the edge frame's width.
						if ((seed = rowIndex * 5 + (tileX - level3Rects[0][2] * 2) / level3Rects[tileFrame][2]) < 0) {
							seed = -seed;
						}
						if (seed % 17 == 9 || seed % 21 == 5 || seed % 13 == 8) {
							// The seed's parity picks frame 16 or 17.
							int decoFrame = 16 + seed % 2;
							int clipOffset = 0;
							int clipHeight = level3Rects[decoFrame][3];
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
									clipOffset = clipHeight = level3Rects[decoFrame][3] / 2;
								}
							}
							// x is 10 px into the tile plus a remainder of (tile width - 20 -
							// decoration width), which keeps a 10 px margin on both sides. That
							// span must be above zero.
							graphics.setClip(tileX - cameraX + 10
									+ (seed * 17 + 3) % (level3Rects[tileFrame][2] - 20 - level3Rects[decoFrame][2]),
									screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3] + shiftY
									+ level3Rects[tileFrame][3] / 2 - level3Rects[decoFrame][3] / 2 - 3 + clipOffset,
									level3Rects[decoFrame][2], clipHeight);
							graphics.drawImage(level3Image,
									tileX - cameraX + 10
									+ (seed * 17 + 3) % (level3Rects[tileFrame][2] - 20 - level3Rects[decoFrame][2])
									- level3Rects[decoFrame][0],
									screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3] + shiftY
									+ level3Rects[tileFrame][3] / 2 - level3Rects[decoFrame][3] / 2 - 3
									- level3Rects[decoFrame][1], 0);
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
								graphics.fillRect(tileX - cameraX + 10
										+ (seed * 17 + 3) % (level3Rects[tileFrame][2] - 20 - level3Rects[decoFrame][2])
										+ 4 + lookX,
										screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3]
										+ shiftY + level3Rects[tileFrame][3] / 2 - level3Rects[decoFrame][3] / 2 - 3
										+ 2 + lookY, 1, 1);
								graphics.fillRect(tileX - cameraX + 10
										+ (seed * 17 + 3) % (level3Rects[tileFrame][2] - 20 - level3Rects[decoFrame][2])
										+ 8 + lookX,
										screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3]
										+ shiftY + level3Rects[tileFrame][3] / 2 - level3Rects[decoFrame][3] / 2 - 3
										+ 2 + lookY, 1, 1);
							} else {
								graphics.fillRect(tileX - cameraX + 10
										+ (seed * 17 + 3) % (level3Rects[tileFrame][2] - 20 - level3Rects[decoFrame][2])
										+ 3 + lookX,
										screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3]
										+ shiftY + level3Rects[tileFrame][3] / 2 - level3Rects[decoFrame][3] / 2 - 3
										+ 3 + lookY, 2, 2);
								graphics.fillRect(tileX - cameraX + 10
										+ (seed * 17 + 3) % (level3Rects[tileFrame][2] - 20 - level3Rects[decoFrame][2])
										+ 8 + lookX,
										screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3]
										+ shiftY + level3Rects[tileFrame][3] / 2 - level3Rects[decoFrame][3] / 2 - 3
										+ 3 + lookY, 2, 2);
							}
						}
					}
					tileX += level3Rects[tileFrame][2];
					tileFrame = 8;
					shiftY = 0;
				}
			} else {
				// tileX is the right edge of the next tile, so each tile is drawn at tileX
				// minus its width. The first tile uses edge frame 10 with a -1 px shift.
				int tileX = levelWidth - level3Rects[0][2] * 8;
				int tileFrame = 10;
				int shiftY = -1;
				if (rowIndex * rowHeight - floorRow * level3Rects[0][3] == exitY) {
					tileFrame = 8;
					shiftY = 0;
					tileX = levelWidth;
				}
				while (tileX > 0) {
					if (tileX - level3Rects[tileFrame][2] < cameraX + screenWidth && tileX > cameraX) {
						graphics.setClip(tileX - cameraX - level3Rects[tileFrame][2],
								screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3] + shiftY,
								level3Rects[tileFrame][2], level3Rects[tileFrame][3]);
						graphics.drawImage(level3Image, tileX - cameraX - level3Rects[tileFrame][2] - level3Rects[tileFrame][0],
								screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3]
								- level3Rects[tileFrame][1] + shiftY, 0);
						int seed;
						// Same seed formula as on even rows, but tileX is a right edge here.
						if ((seed = rowIndex * 5 + (tileX - level3Rects[0][2] * 2) / level3Rects[tileFrame][2]) < 0) {
							seed = -seed;
						}
						if (seed % 17 == 9 || seed % 21 == 5 || seed % 13 == 8) {
							int decoFrame = 16 + seed % 2;
							int clipOffset = 0;
							int clipHeight = level3Rects[decoFrame][3];
							if (decoFrame == 17) {
								if (frameCounter / 2 % 30 != 0 && frameCounter / 2 % 30 != 2) {
									if (frameCounter / 2 % 30 == 1) {
										clipHeight = 0;
									}
								} else {
									clipOffset = clipHeight = level3Rects[decoFrame][3] / 2;
								}
							}
							graphics.setClip(tileX - cameraX - level3Rects[tileFrame][2] + 10
									+ (seed * 17 + 3) % (level3Rects[tileFrame][2] - 20 - level3Rects[decoFrame][2]),
									screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3] + shiftY
									+ level3Rects[tileFrame][3] / 2 - level3Rects[decoFrame][3] / 2 - 3 + clipOffset,
									level3Rects[decoFrame][2], clipHeight);
							graphics.drawImage(level3Image,
									tileX - cameraX - level3Rects[tileFrame][2] + 10
									+ (seed * 17 + 3) % (level3Rects[tileFrame][2] - 20 - level3Rects[decoFrame][2])
									- level3Rects[decoFrame][0],
									screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3] + shiftY
									+ level3Rects[tileFrame][3] / 2 - level3Rects[decoFrame][3] / 2 - 3
									- level3Rects[decoFrame][1], 0);
							int lookY = frameCounter / 6 % 11 < 2 ? 1 : 0;
							int lookX = frameCounter / 6 % 8 < 3 ? -1 + frameCounter / 6 % 8 : 0;
							graphics.setColor(0);
							if (decoFrame == 16) {
								graphics.fillRect(tileX - cameraX - level3Rects[tileFrame][2] + 10
										+ (seed * 17 + 3) % (level3Rects[tileFrame][2] - 20 - level3Rects[decoFrame][2])
										+ 4 + lookX,
										screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3]
										+ shiftY + level3Rects[tileFrame][3] / 2 - level3Rects[decoFrame][3] / 2 - 3
										+ 2 + lookY, 1, 1);
								graphics.fillRect(tileX - cameraX - level3Rects[tileFrame][2] + 10
										+ (seed * 17 + 3) % (level3Rects[tileFrame][2] - 20 - level3Rects[decoFrame][2])
										+ 8 + lookX,
										screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3]
										+ shiftY + level3Rects[tileFrame][3] / 2 - level3Rects[decoFrame][3] / 2 - 3
										+ 2 + lookY, 1, 1);
							} else {
								graphics.fillRect(tileX - cameraX - level3Rects[tileFrame][2] + 10
										+ (seed * 17 + 3) % (level3Rects[tileFrame][2] - 20 - level3Rects[decoFrame][2])
										+ 3 + lookX,
										screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3]
										+ shiftY + level3Rects[tileFrame][3] / 2 - level3Rects[decoFrame][3] / 2 - 3
										+ 3 + lookY, 2, 2);
								graphics.fillRect(tileX - cameraX - level3Rects[tileFrame][2] + 10
										+ (seed * 17 + 3) % (level3Rects[tileFrame][2] - 20 - level3Rects[decoFrame][2])
										+ 8 + lookX,
										screenHeight - (rowIndex * rowHeight - cameraY) + floorRow * level3Rects[0][3]
										+ shiftY + level3Rects[tileFrame][3] / 2 - level3Rects[decoFrame][3] / 2 - 3
										+ 3 + lookY, 2, 2);
							}
						}
					}
					tileX -= level3Rects[tileFrame][2];
					tileFrame = 8;
					shiftY = 0;
				}
			}
		}

		// side walls, tiled vertically; the right one is drawn mirrored
		for (int wallY = screenHeight + (cameraY + 100000) % level3Rects[11][3] - level3Rects[11][3];
				wallY + level3Rects[11][3] > 0; wallY -= level3Rects[11][3]) {
			// The loop start adds 100000 to cameraY so the remainder stays non-negative for
			// cameraY down to -100000. For example, cameraY -5 with a 32 px tile gives 27, keeping
			// tiles fixed to the world. Only one wall is drawn per frame: the left one when in
			// view, otherwise the right one.
			if (cameraX < level3Rects[11][2]) {
				graphics.setClip(-cameraX, wallY, level3Rects[11][2], level3Rects[11][3]);
				graphics.drawImage(level3Image, -cameraX - level3Rects[11][0], wallY - level3Rects[11][1], 0);
			} else if (levelWidth - level3Rects[11][2] < cameraX + screenWidth) {
				graphics.setClip(levelWidth - level3Rects[11][2] - cameraX, wallY, level3Rects[11][2],
						level3Rects[11][3]);
				drawMirrored(graphics, level3Image, levelWidth - level3Rects[11][2] - cameraX, wallY,
						level3Rects[11][2], level3Rects[11][3], level3Rects[11][0], level3Rects[11][1]);
			}
		}

		// The first hint sits at world x 30 with its bottom 16 px above row 8. The second sits at
		// (exitX, exitY).
		int entranceY = 16 + rowHeight * 8;
		if (cameraX < 30 + doorRects[0][2] && cameraY + screenHeight > entranceY) {
			graphics.setClip(30 - cameraX, screenHeight - (entranceY - cameraY) - doorRects[0][3], doorRects[0][2],
					doorRects[0][3]);
			graphics.drawImage(doorImage, 30 - cameraX - doorRects[0][0],
					screenHeight - (entranceY - cameraY) - doorRects[0][3] - doorRects[0][1], 0);
		}
		if (cameraX < exitX + doorRects[1][2] && cameraY + screenHeight > exitY) {
			graphics.setClip(exitX - cameraX, screenHeight - (exitY - cameraY) - doorRects[1][3], doorRects[1][2],
					doorRects[1][3]);
			graphics.drawImage(doorImage, exitX - cameraX - doorRects[1][0],
					screenHeight - (exitY - cameraY) - doorRects[1][3] - doorRects[1][1], 0);
		}

		// Only the first devilCount entries are drawn. In each entry, [0] is the centre x, [1]
		// the bottom y and [7] the devilRects frame, and a [3] value of 0 selects the mirrored
		// draw.
		for (int devilIndex = 0; devilIndex < devilCount; devilIndex++) {
			if (cameraX < devils[devilIndex][0] + devilRects[devils[devilIndex][7]][2] / 2
					&& devils[devilIndex][0] - devilRects[devils[devilIndex][7]][2] / 2 < cameraX + screenWidth
					&& cameraY < devils[devilIndex][1] + devilRects[devils[devilIndex][7]][3]
					&& devils[devilIndex][1] < cameraY + screenHeight) {
				graphics.setClip(devils[devilIndex][0] - cameraX - devilRects[devils[devilIndex][7]][2] / 2,
						screenHeight - (devils[devilIndex][1] - cameraY) - devilRects[devils[devilIndex][7]][3],
						devilRects[devils[devilIndex][7]][2], devilRects[devils[devilIndex][7]][3]);
				if (devils[devilIndex][3] == 0) {
					graphics.clipRect(devils[devilIndex][0] - cameraX - devilRects[devils[devilIndex][7]][2] / 2,
							screenHeight - (devils[devilIndex][1] - cameraY) - devilRects[devils[devilIndex][7]][3],
							devilRects[devils[devilIndex][7]][2], devilRects[devils[devilIndex][7]][3]);
					drawMirrored(graphics, devilImage,
							devils[devilIndex][0] - cameraX - devilRects[devils[devilIndex][7]][2] / 2,
							screenHeight - (devils[devilIndex][1] - cameraY) - devilRects[devils[devilIndex][7]][3],
							devilRects[devils[devilIndex][7]][2], devilRects[devils[devilIndex][7]][3],
							devilRects[devils[devilIndex][7]][0], devilRects[devils[devilIndex][7]][1]);
				} else {
					graphics.drawImage(devilImage,
							devils[devilIndex][0] - cameraX - devilRects[devils[devilIndex][7]][2] / 2
							- devilRects[devils[devilIndex][7]][0],
							screenHeight - (devils[devilIndex][1] - cameraY) - devilRects[devils[devilIndex][7]][3]
							- devilRects[devils[devilIndex][7]][1], 0);
				}
			}
		}

		// The sprite is drawn while witchPhase is below 16 and it is in view. A running effect
		// draws regardless of visibility.
		if (witchPhase < 16 && cameraX < witchX + witchWidth / 2
				&& witchX - witchWidth / 2 < cameraX + screenWidth && cameraY < witchY + witchHeight
				&& witchY < cameraY + screenHeight || effectStep > 0) {
			if (effectStep > 0) {
				if (witchFacing == 1) {
					// The effect frames differ in width (40 to 47 px). Facing 1 aligns the frame's
					// left edge with the sprite's left, and the other facing aligns its right edge
					// with the sprite's right.
					graphics.setClip(witchX - cameraX - witchWidth / 2,
							screenHeight - (witchY - cameraY) - witchEffectRects[effectStep - 1][3],
							witchEffectRects[effectStep - 1][2], witchEffectRects[effectStep - 1][3]);
					graphics.drawImage(witchEffectImage, witchX - cameraX - witchWidth / 2 - witchEffectRects[effectStep - 1][0],
							screenHeight - (witchY - cameraY) - witchEffectRects[effectStep - 1][3]
							- witchEffectRects[effectStep - 1][1], 0);
				} else {
					graphics.setClip(witchX - cameraX - (witchEffectRects[effectStep - 1][2] - witchWidth / 2),
							screenHeight - (witchY - cameraY) - witchEffectRects[effectStep - 1][3],
							witchEffectRects[effectStep - 1][2], witchEffectRects[effectStep - 1][3]);
					graphics.clipRect(witchX - cameraX - (witchEffectRects[effectStep - 1][2] - witchWidth / 2),
							screenHeight - (witchY - cameraY) - witchEffectRects[effectStep - 1][3],
							witchEffectRects[effectStep - 1][2], witchEffectRects[effectStep - 1][3]);
					drawMirrored(graphics, witchEffectImage,
							witchX - cameraX - (witchEffectRects[effectStep - 1][2] - witchWidth / 2),
							screenHeight - (witchY - cameraY) - witchEffectRects[effectStep - 1][3],
							witchEffectRects[effectStep - 1][2], witchEffectRects[effectStep - 1][3],
							witchEffectRects[effectStep - 1][0], 0);
				}
			} else {
				graphics.setClip(witchX - cameraX - witchWidth / 2, screenHeight - (witchY - cameraY) - witchHeight,
						witchWidth, witchHeight);
				if (witchFacing == 1) {
					// The walk cycle has four frames of witchWidth side by side, advancing every
					// 2 ticks.
					graphics.drawImage(witchImage,
							witchX - cameraX - witchWidth / 2 - frameCounter / 2 % 4 * witchWidth,
							screenHeight - (witchY - cameraY) - witchHeight, 0);
				} else {
					graphics.clipRect(witchX - cameraX - witchWidth / 2,
							screenHeight - (witchY - cameraY) - witchHeight, witchWidth, witchHeight);
					drawMirrored(graphics, witchImage, witchX - cameraX - witchWidth / 2,
							screenHeight - (witchY - cameraY) - witchHeight, witchWidth, witchHeight,
							frameCounter / 2 % 4 * witchWidth, 0);
				}
			}
			if (effectStep > 0) {
				// Runs 1, 2, 3, 4 and then wraps to 0, so the effect lasts four repaints.
				effectStep = (effectStep + 1) % 5;
			}
		}

		// For witchPhase 1 to 19 the flash alternates two frames of width flashWidth each tick.
		if (witchPhase > 0 && witchPhase < 20) {
			graphics.setClip(witchX - cameraX - flashWidth / 2,
					screenHeight - (witchY - cameraY) - flashHeight, flashWidth, flashHeight);
			graphics.drawImage(flashImage, witchX - cameraX - flashWidth / 2 - flashWidth * (frameCounter % 2),
					screenHeight - (witchY - cameraY) - flashHeight, 0);
		}

		// A frogX of -1 means absent. Unlike most sprites here, the position is the centre on
		// both axes.
		if (frogX != -1 && cameraX < frogX + frogWidth / 2 && frogX - frogWidth / 2 < cameraX + screenWidth
				&& cameraY < frogY + frogHeight / 2 && frogY - frogHeight / 2 < cameraY + screenHeight) {
			graphics.setClip(frogX - cameraX - frogWidth / 2, screenHeight - (frogY - cameraY) - frogHeight / 2,
					frogWidth, frogHeight);
			// Hidden while the effect plays.
			if (effectStep == 0) {
				graphics.drawImage(frogImage,
						frogX - cameraX - frogWidth / 2 - frogWidth * (frameCounter / 2 % 4),
						screenHeight - (frogY - cameraY) - frogHeight / 2, 0);
			}
		}

		// An pickupX of -1 means absent. The 16x9 cell sits at x 76 in hudImage, and pickupY
		// is its bottom y.
		if (pickupX != -1) {
			graphics.setClip(pickupX - cameraX - 8, screenHeight - (pickupY - cameraY) - 9, 16, 9);
			graphics.drawImage(hudImage, pickupX - cameraX - 8 - 76, screenHeight - (pickupY - cameraY) - 9, 0);
		}

		// Steps 0 to 2 use frames 18 to 20, rising 4 px per step. From step 3 on only the message
		// remains.
		if (bonusX != -1 && bonusStep < 3) {
			int bonusFrame = 18 + bonusStep;
			int lift = bonusStep * 4;
			graphics.setClip(bonusX - cameraX - level3Rects[bonusFrame][2] / 2,
					screenHeight - (bonusY - cameraY) - level3Rects[bonusFrame][3] - lift, level3Rects[bonusFrame][2],
					level3Rects[bonusFrame][3]);
			graphics.drawImage(level3Image,
					bonusX - cameraX - level3Rects[bonusFrame][2] / 2 - level3Rects[bonusFrame][0],
					screenHeight - (bonusY - cameraY) - level3Rects[bonusFrame][3] - lift - level3Rects[bonusFrame][1],
					0);
		}

		// message box
		if (pickupMessageTimer > 0 || bonusX != -1 && bonusStep > 0) {
			// The box drops 20 px when levelType is 2.
			int messageOffset = levelType == 2 ? 20 : 0;
			// The flash over the playerImage sprite shows while pickupMessageTimer is above 35 or during
			// the first 15 pickup steps.
			if (pickupMessageTimer > 35 || bonusX != -1 && bonusStep < 15) {
				graphics.setClip(playerX - cameraX - flashWidth / 2,
						screenHeight - (playerY - cameraY) - flashHeight, flashWidth, flashHeight);
				graphics.drawImage(flashImage, playerX - cameraX - flashWidth / 2 - flashWidth * (frameCounter % 2),
						screenHeight - (playerY - cameraY) - flashHeight, 0);
			}
			// The full-screen clip stops the last sprite's clip from cutting the box.
			graphics.setClip(0, 0, screenWidth, screenHeight);
			graphics.setColor(13553283);
			graphics.fillRoundRect(5, 25 + messageOffset, screenWidth - 10, 16, 5, 5);
			graphics.setColor(0);
			graphics.drawRoundRect(5, 25 + messageOffset, screenWidth - 10, 16, 5, 5);
			graphics.setFont(smallFont);
			String infoMessage = GameMidlet.getText(10);
			// Text 10 shows while the timer runs. Afterwards the box shows text 37 if bonusesLeft
			// is 0, otherwise text 38, the count, then text 39.
			if (pickupMessageTimer <= 0) {
				if (bonusesLeft == 0) {
					infoMessage = GameMidlet.getText(37);
				} else {
					infoMessage = new StringBuffer().append(GameMidlet.getText(38)).append(" ").append(bonusesLeft)
							.append(" ").append(GameMidlet.getText(39)).toString();
				}
			}
			// Anchor 20 is TOP | LEFT. The string is centred horizontally, and the font height is
			// centred in the 16 px box plus 1 px.
			graphics.drawString(infoMessage, (screenWidth - smallFont.stringWidth(infoMessage)) / 2,
					25 + messageOffset + 8 - smallFont.getHeight() / 2 + 1, 20);
			if (pickupMessageTimer > 0) {
				// Counts down once per repaint and never goes below 0.
				pickupMessageTimer--;
			}
		}

		// With invulnerableTicks set, the sprite is hidden on 3 of every 10 ticks.
		if (invulnerableTicks == 0 || frameCounter % 10 < 7) {
			if (facing == 1) {
				graphics.setClip(playerX - cameraX - frameRects[playerFrame][2] / 2,
						screenHeight - (playerY - cameraY) - frameRects[playerFrame][3], frameRects[playerFrame][2],
						frameRects[playerFrame][3]);
				graphics.drawImage(playerImage, playerX - cameraX - frameRects[playerFrame][2] / 2 - frameRects[playerFrame][0],
						screenHeight - (playerY - cameraY) - frameRects[playerFrame][3] - frameRects[playerFrame][1], 0);
			} else {
				graphics.setClip(playerX - cameraX - frameRects[playerFrame][2] / 2,
						screenHeight - (playerY - cameraY) - frameRects[playerFrame][3], frameRects[playerFrame][2],
						frameRects[playerFrame][3]);
				graphics.clipRect(playerX - cameraX - frameRects[playerFrame][2] / 2,
						screenHeight - (playerY - cameraY) - frameRects[playerFrame][3], frameRects[playerFrame][2],
						frameRects[playerFrame][3]);
				drawMirrored(graphics, playerImage, playerX - cameraX - frameRects[playerFrame][2] / 2,
						screenHeight - (playerY - cameraY) - frameRects[playerFrame][3], frameRects[playerFrame][2],
						frameRects[playerFrame][3], frameRects[playerFrame][0], frameRects[playerFrame][1]);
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
				graphics.drawImage(eggImage, bulletX[bulletIdx] - cameraX - bulletWidth / 2 - bulletWidth * bulletFrame,
						screenHeight - (bulletY[bulletIdx] - cameraY) - clipHeight, 0);
			}
		}

		// Drawn last so it covers the scene.
		if (screenState == 9) {
			drawQuizPanel(graphics);
		}
	}

	/**
	 * Draws one frame with world y pointing up: a world point at height y lands at screen row
	 * screenHeight - (y - cameraY), and the sprite's height is subtracted so that point is its
	 * bottom edge. Every layer leaves the Graphics clip set to the last rectangle it drew, so a
	 * caller drawing after this must reset the clip first.
	 */
	public final void drawLevel1(Graphics g) {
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

				// --- Exact clip box from backRects ---
				int cloudW = backRects[sheetIdx][2];
				int cloudH = backRects[sheetIdx][3];

				g.setClip(drawX, drawY, cloudW, cloudH);

				// exact drawImage anchor
				int anchorX = drawX - backRects[sheetIdx][0];
				int anchorY = drawY - backRects[sheetIdx][1];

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

				// --- single doorRects[3] prop per tile ---
				int dustX = b + 67;
				int dustY = screenHeight - (j * 60 - 2 * cameraY / 3) - doorRects[3][3];

				int dustW = doorRects[3][2];
				int dustH = doorRects[3][3];

				if (dustX + dustW > 0 && dustX < screenWidth
						&& dustY < screenHeight && dustY + dustH > 0) {

					g.setClip(dustX, dustY, dustW, dustH);

					int dustDrawX = dustX - doorRects[3][0];
					int dustDrawY = dustY - doorRects[3][1];

					g.drawImage(doorImage, dustDrawX, dustDrawY, 0);
				}

				// --- Hill / middle-ground tiles ---
				if (j * 60 >= 2 * cameraY / 3) {
					for (int l = 0; l < hillSlots.length; ++l) {

						int hillId = hillSlots[l][2];

						int hillX = b + hillSlots[l][0];
						int hillY = screenHeight
								- (j * 60 - 2 * cameraY / 3)
								+ hillSlots[l][1];

						int hillW = hillRects[hillId][2];
						int hillH = hillRects[hillId][3];

						if (hillX + hillW > 0 && hillX < screenWidth
								&& hillY < screenHeight && hillY + hillH > 0) {

							g.setClip(hillX, hillY, hillW, hillH);

							int drawX = hillX - hillRects[hillId][0];
							int drawY = hillY - hillRects[hillId][1];

							g.drawImage(hillImage, drawX, drawY, 0);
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

					int tileW = tileRects[tileId][2];
					int tileH = tileRects[tileId][3];

					// no world content outside x = 0 … 934
					if (cameraX + drawX >= 934 || cameraX + drawX + tileW <= 0)
						continue;

					if (drawX >= screenWidth
							|| drawY >= screenHeight
							|| drawY + tileH <= 0)
						continue;

					g.setClip(drawX, drawY, tileW, tileH);

					int anchorX = drawX - tileRects[tileId][0];
					int anchorY = drawY - tileRects[tileId][1];

					g.drawImage(tileImage, anchorX, anchorY, 0);
				}
			}
		}

		// ======================================================
		// FIXED PROPS
		// using anchorPoints + doorRects
		// ======================================================
		for (int i = 0; i < anchorPoints.length; ++i) {

			// Each entry holds x, y (the bottom edge) and the frame in doorRects. The first entry's
			// y equals floorY, so it rests on the top of the bottom strip.
			int x1 = anchorPoints[i][0];
			int y1 = anchorPoints[i][1];
			int frameId = anchorPoints[i][2];

			int w = doorRects[frameId][2];
			int h = doorRects[frameId][3];

			// permit drawing only if visible in camera block
			if (x1 + w > cameraX && x1 < cameraX + screenWidth
					&& y1 + h > cameraY && y1 < cameraY + screenHeight) {

				int drawY = screenHeight - (y1 - cameraY) - h;

				g.setClip(x1 - cameraX, drawY, w, h);

				int anchorX = x1 - cameraX - doorRects[frameId][0];
				int anchorY = drawY - doorRects[frameId][1];

				g.drawImage(doorImage, anchorX, anchorY, 0);
			}
		}

		// ======================================================
		// GRID PLATFORMS / GROUND STRIPS
		// ======================================================

		// Lower strip
		if (cameraY < floorY) {
			int stripW = tileRects[4][2];

			for (int x2 = -cameraX % stripW; x2 < screenWidth; x2 += stripW) {
				g.setClip(x2, screenHeight + cameraY - floorY,
						stripW, floorY);

				int gx = x2 - tileRects[4][0];
				int gy = screenHeight + cameraY - floorY - tileRects[4][1];

				g.drawImage(tileImage, gx, gy, 0);
			}
		}

		// Left / right edge walls
		if (cameraX < tileRects[5][2] || cameraX + screenWidth > 934 - tileRects[5][2]) {

			int wallH = tileRects[5][3];

			// Wall tiles are stacked every 16 px, starting one tile past the screen so the top row
			// is covered while scrolling.
			for (int y2 = -cameraY % wallH; y2 < screenHeight + wallH; y2 += wallH) {

				if (cameraX < tileRects[5][2]) {

					int x2 = -cameraX;
					int y3 = screenHeight - y2;

					g.setClip(x2, y3, tileRects[6][2], tileRects[6][3]);

					int gx = x2 - tileRects[6][0];
					int gy = y3 - tileRects[6][1];

					g.drawImage(tileImage, gx, gy, 0);
				} else {

					int x2 = 934 - tileRects[5][2] - cameraX;
					int y3 = screenHeight - y2;

					g.setClip(x2, y3, tileRects[5][2], tileRects[5][3]);

					int gx = x2 - tileRects[5][0];
					int gy = y3 - tileRects[5][1];

					g.drawImage(tileImage, gx, gy, 0);
				}
			}
		}

		// ======================================================
		// ENEMIES / PLAYER / PROJECTILES
		// ======================================================
		if (screenState != 5) {

			// --- ENEMIES ---
			for (int i = 0; i < mouseCount; ++i) {

				int spriteId = mice[i][3];
				int animId = mice[i][6];

				int eX = mice[i][0];
				int eY = mice[i][1];
				int eW = mouseFrames[spriteId][animId][2];
				int eH = mouseFrames[spriteId][animId][3];

				// visibility check
				if (eX + eW / 2 > cameraX
						&& eX - eW / 2 < cameraX + screenWidth
						&& eY + eH > cameraY
						&& eY < cameraY + screenHeight) {

					// drawn straight from the sheet
					if (mice[i][2] == 1) {

						int drawY = screenHeight - (eY - cameraY) - eH;

						g.setClip(eX - cameraX - eW / 2, drawY, eW, eH);

						int ax = eX - cameraX - eW / 2 -
								mouseFrames[spriteId][animId][0];
						int ay = drawY -
								mouseFrames[spriteId][animId][1];

						g.drawImage(mouseImages[spriteId], ax, ay, 0);

						// frame 14, raised by mice[i][7]
						if (mice[i][7] > 5) {

							int sparkW = mouseFrames[spriteId][14][2];
							int sparkH = mouseFrames[spriteId][14][3];

							int splY = screenHeight - (eY - cameraY)
									- sparkH - mice[i][7] * 3;

							g.setClip(eX - cameraX - sparkW / 2, splY, sparkW, sparkH);

							int sx = eX - cameraX - sparkW / 2 -
									mouseFrames[spriteId][14][0];
							int sy = splY -
									mouseFrames[spriteId][14][1];

							g.drawImage(mouseImages[spriteId], sx, sy, 0);
						}

					} else {

						// drawn through drawMirrored
						int drawY = screenHeight - (eY - cameraY) - eH;

						g.setClip(eX - cameraX - eW / 2, drawY, eW, eH);
						g.clipRect(eX - cameraX - eW / 2, drawY, eW, eH);

						drawMirrored(g, mouseImages[spriteId],
								eX - cameraX - eW / 2,
								drawY,
								eW,
								eH,
								mouseFrames[spriteId][animId][0],
								mouseFrames[spriteId][animId][1]);

						// frame 14, raised by mice[i][7]
						if (mice[i][7] > 5) {
							int sparkW = mouseFrames[spriteId][14][2];
							int sparkH = mouseFrames[spriteId][14][3];

							int splY = screenHeight - (eY - cameraY)
									- sparkH - mice[i][7] * 3;

							g.setClip(eX - cameraX - sparkW / 2,
									splY,
									sparkW,
									sparkH);

							g.clipRect(eX - cameraX - sparkW / 2,
									splY,
									sparkW,
									sparkH);

							drawMirrored(g,
									mouseImages[spriteId],
									eX - cameraX - sparkW / 2,
									splY,
									sparkW,
									sparkH,
									mouseFrames[spriteId][14][0],
									mouseFrames[spriteId][14][1]);
						}
					}
				}
			}

			// --- PLAYER ---
			if (invulnerableTicks == 0 || frameCounter % 10 < 7) {

				int pw = frameRects[playerFrame][2];
				int ph = frameRects[playerFrame][3];

				int drawY = screenHeight - (playerY - cameraY) - ph;

				if (facing == 1) {

					// drawn straight from the sheet
					g.setClip(playerX - cameraX - pw / 2, drawY, pw, ph);

					int px = playerX - cameraX - pw / 2 -
							frameRects[playerFrame][0];
					int py = drawY -
							frameRects[playerFrame][1];

					g.drawImage(playerImage, px, py, 0);

				} else {

					// drawn through drawMirrored
					g.setClip(playerX - cameraX - pw / 2, drawY, pw, ph);
					g.clipRect(playerX - cameraX - pw / 2, drawY, pw, ph);

					drawMirrored(g,
							playerImage,
							playerX - cameraX - pw / 2,
							drawY,
							pw,
							ph,
							frameRects[playerFrame][0],
							frameRects[playerFrame][1]);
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
				int h = bulletHeight / 2;
				int offsetY = 0;

				// kinds other than -1 use full-height frames after the first three
				if (bulletKind[i] != -1) {
					// Other kinds show the fixed frame 3 + kind at full height.
					frame = 3 + bulletKind[i];
					h = bulletHeight;
				} else if (bonusEnabled) {
					offsetY = bulletHeight / 2;
				}

				int drawY = screenHeight - (bulletY[i] - cameraY) - h;

				// clip region for coin/bullet icon
				g.setClip(bulletX[i] - cameraX - bulletWidth / 2,
						drawY,
						bulletWidth,
						h);

				// The sheet is shifted left by one frame width per frame index. With bulletWidth =
				// 10, frame 2 shifts it by 20 px.
				int cx = bulletX[i] - cameraX - bulletWidth / 2 -
						bulletWidth * frame;

				int cy = drawY - offsetY;

				g.drawImage(eggImage, cx, cy, 0);
			}

		} else {
			// state 5 has its own screen
			drawQuizPanel(g);
		}
	}

	// The scene is drawn mirrored: world x grows from the right edge of the screen to the left.
	public final void drawLevel0(Graphics graphics) {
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
				if (cloudPositions[i][0] - cloudRects[cloudPositions[i][2]][2] / 2
						< cloudPositions[i][3] * cameraX / 5 + this.screenWidth
						&& cloudPositions[i][0] + cloudRects[cloudPositions[i][2]][2] / 2
						> cloudPositions[i][3] * cameraX / 5) {
					graphics.setClip(this.screenWidth - (cloudPositions[i][0] - cloudPositions[i][3] * cameraX / 5)
							- cloudRects[cloudPositions[i][2]][2] / 2, screenHeight - cloudPositions[i][1],
							cloudRects[cloudPositions[i][2]][2], cloudRects[cloudPositions[i][2]][3]);
					graphics.drawImage(cloudImage,
							this.screenWidth - (cloudPositions[i][0] - cloudPositions[i][3] * cameraX / 5)
							- cloudRects[cloudPositions[i][2]][2] / 2 - cloudRects[cloudPositions[i][2]][0],
							screenHeight - cloudPositions[i][1] - cloudRects[cloudPositions[i][2]][1], 0);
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
			for (int i = treeCount - 1; i >= 0; i--) {
				int layer = 0;
				// Item types 0-1, 2-4 and 5+ scroll at 1/3, 2/3 and 3/3 of the camera speed. For
				// example, type 6 at cameraX 90 shifts 90 px.
				if (trees[i][1] >= 2 && trees[i][1] <= 4) {
					layer = 1;
				} else if (trees[i][1] >= 5) {
					layer = 2;
				}
				int offset = (1 + layer) * cameraX / 3;
				if (trees[i][0] - treeWidths[trees[i][1]] / 2 < offset + this.screenWidth
						&& trees[i][0] + treeWidths[trees[i][1]] / 2 > offset) {
					graphics.setClip(this.screenWidth - (trees[i][0] - offset) - treeWidths[trees[i][1]] / 2,
							screenHeight - groundLevel - treeHeights[trees[i][1]] + 2,
							treeWidths[trees[i][1]], treeHeights[trees[i][1]]);
					graphics.drawImage(treeImages[trees[i][1]],
							this.screenWidth - (trees[i][0] - offset) - treeWidths[trees[i][1]] / 2,
							screenHeight - groundLevel - treeHeights[trees[i][1]] + 2, 0);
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
				graphics.drawImage(fenceSheet, this.screenWidth - (fenceStart - cameraX) - 2,
						screenHeight - groundLevel - fenceHeight + 2, 0);
				x = fenceStart - cameraX + 2;
			}
			// A tile is started only if it begins inside the fence. The last one is drawn whole
			// and may reach past fenceStart + fenceLength.
			for (; x < this.screenWidth && cameraX + x < fenceStart + fenceLength; x += fenceTile * 6) {
				graphics.setClip(this.screenWidth - x - fenceTile * 6, screenHeight - groundLevel - fenceHeight + 2,
						fenceTile * 6, fenceHeight);
				graphics.drawImage(fenceSheet, this.screenWidth - x - fenceTile * 6,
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
			for (int wx = areaStart + 40; wx < areaStart + areaLength && wx - areaSprites[0][2] < cameraX + this.screenWidth;
					wx += 30) {
				int height = 60 + (wx / 37 + wx * 11) % 10;
				// Only slots whose index wx / 30 ends in 1, 3 or 7 get a piece, three of every ten
				// 30 px slots, each 60 to 69 px above the ground. Example: wx 40 is slot 1 and is
				// drawn, while wx 70 is slot 2 and is skipped.
				if (wx >= cameraX && (wx / 30 % 10 == 1 || wx / 30 % 10 == 3 || wx / 30 % 10 == 7)) {
					graphics.setClip(this.screenWidth - (wx - cameraX), screenHeight - groundLevel - height - areaSprites[0][3],
							areaSprites[0][2], areaSprites[0][3]);
					graphics.drawImage(areaImage, this.screenWidth - (wx - cameraX) - areaSprites[0][0],
							screenHeight - groundLevel - height - areaSprites[0][3] - areaSprites[0][1], 0);
				}
			}
			// The strip along hudHeight is tiled on a grid anchored at areaStart. If the area starts
			// on screen, the remainder is 0 and tiling begins at left. Otherwise, for example,
			// tile width 16 and cameraX = areaStart + 40 start it at -8.
			for (int x = left - (cameraX + left - areaStart) % areaSprites[3][2];
					x < this.screenWidth && cameraX + x < areaStart + areaLength; x += areaSprites[3][2]) {
				graphics.setClip(this.screenWidth - x - areaSprites[3][2], hudHeight, areaSprites[3][2], areaSprites[3][3]);
				graphics.drawImage(areaImage, this.screenWidth - x - areaSprites[3][2] - areaSprites[3][0],
						hudHeight - areaSprites[3][1], 0);
			}
		}
		// The entrance sits just outside areaStart: piece 2 on the ground with piece 3 stacked
		// directly on it.
		if (areaStart - buildingSprites[2][2] < cameraX + this.screenWidth && areaStart > cameraX) {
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
		// These are the end caps of the hudHeight strip: areaSprites[2] before areaStart and [1] past
		// the far end, both 1 px below hudHeight.
		if (areaStart - areaSprites[2][2] < cameraX + this.screenWidth && areaStart > cameraX) {
			graphics.setClip(this.screenWidth - (areaStart - cameraX), hudHeight + 1, areaSprites[2][2], areaSprites[2][3]);
			graphics.drawImage(areaImage, this.screenWidth - (areaStart - cameraX) - areaSprites[2][0],
					hudHeight + 1 - areaSprites[2][1], 0);
		}
		if (areaStart + areaLength < cameraX + this.screenWidth && areaStart + areaLength + areaSprites[1][2] > cameraX) {
			graphics.setClip(this.screenWidth - (areaStart + areaLength - cameraX) - areaSprites[1][2], hudHeight + 1,
					areaSprites[1][2], areaSprites[1][3]);
			graphics.drawImage(areaImage,
					this.screenWidth - (areaStart + areaLength - cameraX) - areaSprites[1][2] - areaSprites[1][0],
					hudHeight + 1 - areaSprites[1][1], 0);
		}
		// The platform sits 280 px into the area. It has a filled body, buildingSprites[9] and [8]
		// as its two ends, and a cap row on top made of areaSprites[2], tiles of [3], and [1].
		int platformX = areaStart + 280;
		// The width is rounded down to whole tiles so the tile loop below ends exactly at the
		// platform's far edge. Example: tile width 16 gives 144, nine tiles. A zero tile width
		// throws ArithmeticException here.
		int platformWidth = 150 - 150 % areaSprites[3][2];
		int platformHeight = buildingSprites[8][3];
		if (platformX - areaSprites[1][2] < cameraX + this.screenWidth
				&& platformX + platformWidth + areaSprites[1][2] > cameraX) {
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
					screenHeight - groundLevel - platformHeight - areaSprites[2][3], areaSprites[2][2],
					areaSprites[2][3]);
			graphics.drawImage(areaImage, this.screenWidth - (platformX - cameraX) - areaSprites[2][0],
					screenHeight - groundLevel - platformHeight - areaSprites[2][3] - areaSprites[2][1], 0);
			graphics.setClip(this.screenWidth - (platformX + platformWidth - cameraX) - areaSprites[1][2],
					screenHeight - groundLevel - platformHeight - areaSprites[2][3], areaSprites[1][2],
					areaSprites[1][3]);
			graphics.drawImage(areaImage,
					this.screenWidth - (platformX + platformWidth - cameraX) - areaSprites[1][2] - areaSprites[1][0],
					screenHeight - groundLevel - platformHeight - areaSprites[2][3] - areaSprites[1][1], 0);
			for (int tileX = platformX; tileX < platformX + platformWidth; tileX += areaSprites[3][2]) {
				graphics.setClip(this.screenWidth - (tileX - cameraX) - areaSprites[3][2],
						screenHeight - groundLevel - platformHeight - areaSprites[3][3], areaSprites[3][2],
						areaSprites[3][3]);
				graphics.drawImage(areaImage, this.screenWidth - (tileX - cameraX) - areaSprites[3][2] - areaSprites[3][0],
						screenHeight - groundLevel - platformHeight - areaSprites[3][3] - areaSprites[3][1], 0);
			}
		}
		// An obstacle is drawn only while its x is strictly past cameraX.
		for (int j = 0; j < areaObjects.length; j++) {
			if (areaObjects[j][0] > cameraX
					&& areaObjects[j][0] - areaSprites[areaObjects[j][2]][2] < cameraX + this.screenWidth) {
				graphics.setClip(this.screenWidth - (areaObjects[j][0] - cameraX),
						screenHeight - groundLevel - areaObjects[j][1] - areaSprites[areaObjects[j][2]][3],
						areaSprites[areaObjects[j][2]][2], areaSprites[areaObjects[j][2]][3]);
				graphics.drawImage(areaImage, this.screenWidth - (areaObjects[j][0] - cameraX) - areaSprites[areaObjects[j][2]][0],
						screenHeight - groundLevel - areaObjects[j][1] - areaSprites[areaObjects[j][2]][3]
						- areaSprites[areaObjects[j][2]][1], 0);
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
				graphics.drawImage(groundSheet, this.screenWidth - groundX - 60,
						screenHeight - groundLevel - (4 - groundRow) * 12 - 2, 0);
			}
			// The row advances for skipped tiles too. Moving it inside the test would shift the
			// pattern whenever the camera scrolls.
			groundRow = (groundRow + 1) % 5;
		}
		int drawn = 0;
		for (int j = 0; j < flowerSets[levelType].length; j++) {
			if (flowerSets[levelType][j][0] + flowerWidth > cameraX && flowerSets[levelType][j][0] < cameraX + this.screenWidth) {
				int frame;
				// The frame advances every 2 counts and holds at the last frame, 4, from 8 on.
				if ((frame = flowerSets[levelType][j][2] / 2) > 4) {
					frame = 4;
				}
				graphics.setClip(this.screenWidth - (flowerSets[levelType][j][0] - cameraX) - flowerWidth,
						screenHeight - groundLevel - flowerSets[levelType][j][1] - flowerHeight, flowerWidth, flowerHeight);
				graphics.drawImage(flowerImage, this.screenWidth - (flowerSets[levelType][j][0] - cameraX) - flowerWidth * (frame + 1),
						screenHeight - groundLevel - flowerSets[levelType][j][1] - flowerHeight, 0);
				// The banner shows, centred at y 25, while any visible coin's counter is between 5
				// and 29.
				if (flowerSets[levelType][j][2] < 30 && flowerSets[levelType][j][2] >= 5) {
					graphics.setClip((this.screenWidth - bannerWidth) / 2, 25, bannerWidth, bannerHeight);
					graphics.drawImage(bannerImage, (this.screenWidth - bannerWidth) / 2, 25, 0);
				}
			}
		}
		// In state 3, bears, the star, vultures, blasts and bullets are hidden; the scenery and the
		// player still draw.
		if (screenState != 3) {
			for (int j = 0; j < bearCount; j++) {
				if (bears[j][0] + this.screenWidth / 2 > cameraX && bears[j][0] - this.screenWidth / 2 < cameraX + this.screenWidth) {
					int sparkFrame = 0;
					int angleStep = 0;
					int sparkCount = 0;
					// When bears[j][7] is 0, a ring of 8 sparks is drawn, radius 18 px, 45
					// degrees apart and rotated by bears[j][5].
					if (bears[j][7] == 0) {
						// sparks circling the mover
						while (angleStep < 360) {
							int angle;
							int dx;
							int dy;
							// Angles are folded into 0-90 so the quarter-wave table is enough;
							// sine is read as cosTable[18 - a/5], that is cos(90 - a). Example:
							// angle 30 gives dx = 18*866/1000 = 15 and dy = 18*500/1000 = 9.
							// bears[j][5] must be non-negative, because a negative remainder
							// falls into the second branch and indexes past the table.
							if ((angle = (bears[j][5] + angleStep) % 360) >= 0 && angle <= 90) {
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
								graphics.setClip(this.screenWidth - (bears[j][0] - cameraX) + dx - 1,
										screenHeight - groundLevel - bearHeight + 2 - dy, starWidth, starHeight);
								graphics.drawImage(starSheet, this.screenWidth - (bears[j][0] - cameraX) + dx - 1 - sparkFrame * starWidth,
										screenHeight - groundLevel - bearHeight + 2 - dy, 0);
							}
							angleStep += 45;
							// Eight sparks share five frames, so sparks 5 to 7 reuse frames 0 to
							// 2.
							sparkFrame = (sparkFrame + 1) % 5;
						}
					}
					graphics.setClip(this.screenWidth - (bears[j][0] - cameraX) - bearWidth / 2,
							screenHeight - groundLevel - bearHeight + 2, bearWidth, bearHeight);
					// When bears[j][1] is 0 the sheet is drawn as is; any other value mirrors it.
					// With bears[j][7] above 0, the frame alternates between 1 and 3; otherwise
					// it cycles 0 to 3, changing every 2 ticks.
					if (bears[j][1] == 0) {
						graphics.drawImage(bearImage,
								this.screenWidth - (bears[j][0] - cameraX) - bearWidth / 2
								- (bears[j][7] > 0 ? 1 + frameCounter / 2 % 2 * 2 : frameCounter / 2 % 4) * bearWidth,
								screenHeight - groundLevel - bearHeight + 2, 0);
					} else {
						graphics.clipRect(this.screenWidth - (bears[j][0] - cameraX) - bearWidth / 2,
								screenHeight - groundLevel - bearHeight + 2, bearWidth, bearHeight);
						drawMirrored(graphics, bearImage, this.screenWidth - (bears[j][0] - cameraX) - bearWidth / 2,
								screenHeight - groundLevel - bearHeight + 2, bearWidth, bearHeight,
								(bears[j][7] > 0 ? 1 + frameCounter / 2 % 2 * 2 : frameCounter / 2 % 4) * bearWidth, 0);
					}
				}
			}
			// A starX of -1 means there is no star.
			if (starX != -1 && starX + starWidth / 2 > cameraX && starX - starWidth / 2 < cameraX + this.screenWidth) {
				graphics.setClip(this.screenWidth - (starX - cameraX) - starWidth / 2, screenHeight - groundLevel - starY,
						starWidth, starHeight);
				graphics.drawImage(starSheet, this.screenWidth - (starX - cameraX) - starWidth / 2 - starWidth * starFrame,
						screenHeight - groundLevel - starY, 0);
			}
			// vultures[j][9] picks the vultureRects rect, and the sprite is centred on vultures[j][0],
			// vultures[j][1]. A vultures[j][3] of 0 draws it unmirrored.
			for (int j = 0; j < vultureCount; j++) {
				if (vultures[j][0] + vultureRects[vultures[j][9]][2] / 2 > cameraX
						&& vultures[j][0] - vultureRects[vultures[j][9]][2] / 2 < cameraX + this.screenWidth) {
					if (vultures[j][3] == 0) {
						graphics.setClip(this.screenWidth - (vultures[j][0] - cameraX) - vultureRects[vultures[j][9]][2] / 2,
								screenHeight - groundLevel - vultures[j][1] - vultureRects[vultures[j][9]][3] / 2,
								vultureRects[vultures[j][9]][2], vultureRects[vultures[j][9]][3]);
						graphics.drawImage(vultureImage, this.screenWidth - (vultures[j][0] - cameraX)
								- vultureRects[vultures[j][9]][2] / 2 - vultureRects[vultures[j][9]][0],
								screenHeight - groundLevel - vultures[j][1] - vultureRects[vultures[j][9]][3] / 2
								- vultureRects[vultures[j][9]][1], 0);
					} else {
						graphics.setClip(this.screenWidth - (vultures[j][0] - cameraX) - vultureRects[vultures[j][9]][2] / 2,
								screenHeight - groundLevel - vultures[j][1] - vultureRects[vultures[j][9]][3] / 2,
								vultureRects[vultures[j][9]][2], vultureRects[vultures[j][9]][3]);
						graphics.clipRect(this.screenWidth - (vultures[j][0] - cameraX) - vultureRects[vultures[j][9]][2] / 2,
								screenHeight - groundLevel - vultures[j][1] - vultureRects[vultures[j][9]][3] / 2,
								vultureRects[vultures[j][9]][2], vultureRects[vultures[j][9]][3]);
						drawMirrored(graphics, vultureImage,
								this.screenWidth - (vultures[j][0] - cameraX) - vultureRects[vultures[j][9]][2] / 2,
								screenHeight - groundLevel - vultures[j][1] - vultureRects[vultures[j][9]][3] / 2,
								vultureRects[vultures[j][9]][2], vultureRects[vultures[j][9]][3],
								vultureRects[vultures[j][9]][0], vultureRects[vultures[j][9]][1]);
					}
				}
			}
			// Blasts are drawn in a second pass so that every blast lands over every bomb. A
			// vultures[j][6] of -1 means no blast, and the frames cycle 0 to 3 every 3 ticks.
			for (int j = 0; j < vultureCount; j++) {
				if (vultures[j][6] != -1 && vultures[j][6] + boneWidth / 2 > cameraX
						&& vultures[j][6] - boneWidth / 2 < cameraX + this.screenWidth) {
					graphics.setClip(this.screenWidth - (vultures[j][6] - cameraX) - boneWidth / 2,
							screenHeight - groundLevel - vultures[j][7], boneWidth, boneHeight);
					graphics.drawImage(boneImage,
							this.screenWidth - (vultures[j][6] - cameraX) - boneWidth / 2 - boneWidth * (frameCounter / 3 % 4),
							screenHeight - groundLevel - vultures[j][7], 0);
				}
			}
		}
		// Any exception while drawing the player is discarded so the rest of the frame still
		// draws. The overlay below is outside this guard.
		try {
			// With invulnerableTicks set, the player is hidden on frames where frameCounter % 10 is 7, 8
			// or 9.
			if (invulnerableTicks == 0 || frameCounter % 10 < 7) {
				// facing 1 draws frames as stored; any other value mirrors them.
				if (facing == 1) {
					graphics.setClip(this.screenWidth - (playerX - cameraX) - frameRects[playerFrame][2] / 2,
							screenHeight - groundLevel + 2 - (playerY - cameraY) - frameRects[playerFrame][3],
							frameRects[playerFrame][2], frameRects[playerFrame][3]);
					graphics.drawImage(playerImage,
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
					drawMirrored(graphics, playerImage, this.screenWidth - (playerX - cameraX) - frameRects[playerFrame][2] / 2,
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
			graphics.drawImage(playerImage, this.screenWidth - (playerX - cameraX) - frameRects[25][2] / 2 - frameRects[25][0],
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
					graphics.drawImage(eggImage, this.screenWidth - (bulletX[j] - cameraX) - bulletWidth / 2 - bulletWidth * frame,
							screenHeight - groundLevel - bulletY[j] - height + 2, 0);
				}
			}
		}
	}




	public final void showLevelPicture() {
		try {
			// For example, level 0 loads "/img/l1f.png". A failed load is ignored and leaves the field
			// null.
			backgroundImage = Image
					.createImage(new StringBuffer().append("/img/l").append(levelType + 1).append("f.png")
							.toString());
			loadingImage = Image.createImage("/img/loading.png");
		} catch (Exception ex) {
		}
		screenState = 12;
	}

	// After the last level the saved game is cleared; otherwise the next level is loaded and saved.
	public final void advanceLevel() {
		if (levelType == 3) {
			screenState = 0;

			if (GameCanvas.highScore < score) {
				GameCanvas.highScore = score;
			}
			GameCanvas.saveSettings(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);

			GameCanvas.musicController.rewindTitle();
			GameMidlet.menuCanvas.showMainMenu();
		} else {
			levelType++;
			loadLevel();
			// This runs after loadLevel, so the saved position is the new level's starting one.
			GameCanvas.saveSettings(levelType, lives, score, unlockedModes, playerX, playerY,
					witchPhase, devilCount, witchHealth, exitX, exitY);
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
		if (treeImages != null) {
			for (i = 0; i < treeImages.length; i++) {
				treeImages[i] = null;
			}
		}
		treeImages = null;
		if (mouseImages != null) {
			for (i = 0; i < mouseImages.length; i++) {
				mouseImages[i] = null;
			}
		}
		mouseImages = null;
		sceneryImage = null;
		backgroundImage = null;
		witchEffectImage = null;
		level4Image = null;
		areaImage = null;
		buildingImage = null;
		doorImage = null;
		pauseImage = null;
		frogImage = null;
		quizIconImage = null;
		quizDigitImage = null;
		backImage = null;
		hillImage = null;
		tileImage = null;
		fenceSheet = null;
		flashImage = null;
		playerImage = null;
		witchImage = null;
		level3Image = null;
		flowerImage = null;
		boneImage = null;
		devilImage = null;
		eggImage = null;
		vultureImage = null;
		starSheet = null;
		bearImage = null;
		loadingImage = null;
		groundSheet = null;
		bannerImage = null;
		digitImage = null;
		hudImage = null;
		bushImage = null;
		cloudImage = null;

		System.gc();
	}

	public final void initVultureTriggers() {
		vultureTriggerCount = 0;
		vultureTriggers = new int[10];
		// Slots start at half of areaStart+areaLength. The limit is checked before the step, so the
		// last slot can lie past that end. At most 10 are made, matching the array size.
		int x = (areaStart + areaLength) / 2;
		while (x < areaStart + areaLength && vultureTriggerCount < 10) {
			x += randomInt(600);
			vultureTriggers[vultureTriggerCount] = x;
			vultureTriggerCount++;
		}
	}

	public final void loadLevel() {
		// Every image is dropped here, so each one a level draws must be loaded again below.
		releaseImages();
		try {
			playerImage = Image.createImage("/img/rabbit.png");
			hudImage = Image.createImage("/img/stuffs.png");
			digitImage = Image.createImage("/img/digits.png");
			bannerImage = Image.createImage("/img/gamesaved.png");
			flowerImage = Image.createImage("/img/flower.png");
			flashImage = Image.createImage("/img/effect.png");
			eggImage = Image.createImage("/img/egg.png");
		} catch (Exception ex) {
		}

		// Sheets are split into equal frames by width: flower 5, egg 8, effect 2, digits 10.
		flowerWidth = flowerImage.getWidth() / 5;
		flowerHeight = flowerImage.getHeight();

		bulletWidth = eggImage.getWidth() / 8;
		bulletHeight = eggImage.getHeight();

		flashWidth = flashImage.getWidth() / 2;
		flashHeight = flashImage.getHeight();
		lifeIconWidth = 18;

		hudIconHeight = hudImage.getHeight();
		digitWidth = digitImage.getWidth() / 10;
		digitHeight = digitImage.getHeight();
		bannerWidth = bannerImage.getWidth();
		bannerHeight = bannerImage.getHeight();
		throwPhase = -1;
		modeIconWidth = 11;
		modeIconHeight = 12;
		selectedMode = 0;
		unlockedModes = 0;
		bulletCount = 0;
		deathTimer = 0;
		jumpStep = jumpOffsets.length;
		fireCooldown = 0;

		if (levelType == 0) {
			alternateShot = 0;
			starX = -1;
			groundLevel = 25;
			playerX = 70;
			playerY = screenHeight;
			playerFrame = 0;
			vultures = new int[10][11];
			vultureCount = 0;
			treeImages = new Image[7];
			treeWidths = new int[7];
			treeHeights = new int[7];

			try {
				cloudImage = Image.createImage("/img/l1c.png");
				groundSheet = Image.createImage("/img/ground.png");
				bushImage = Image.createImage("/img/l1g.png");
				bearImage = Image.createImage("/img/bear.png");
				starSheet = Image.createImage("/img/bearb.png");
				vultureImage = Image.createImage("/img/vulture.png");
				boneImage = Image.createImage("/img/bone.png");

				for (int i = 0; i < 7; i++) {
					treeImages[i] = Image
							.createImage(new StringBuffer().append("/img/tree").append(i + 1).append(".png")
									.toString());
					treeWidths[i] = treeImages[i].getWidth();
					treeHeights[i] = treeImages[i].getHeight();
				}

				fenceSheet = Image.createImage("/img/fence.png");
				buildingImage = Image.createImage("/img/l1hv.png");
				areaImage = Image.createImage("/img/l1h.png");
			} catch (Exception ex) {
			}

			fenceHeight = fenceSheet.getHeight();
			bearWidth = bearImage.getWidth() / 4;
			bearHeight = bearImage.getHeight();
			starWidth = starSheet.getWidth() / 5;
			starHeight = starSheet.getHeight();
			boneWidth = boneImage.getWidth() / 4;
			boneHeight = boneImage.getHeight();

			// Collection flags for this level are reset on every load.
			for (int i = 0; i < flowerSets[levelType].length; i++) {
				flowerSets[levelType][i][2] = 0;
			}

			bushCount = bushes.length;
			treeCount = trees.length;
			cloudCount = 50;
			cloudPositions = new int[cloudCount][4];

			int offset = 0;
			for (int n = 0; n < cloudCount; n++) {
				// x positions accumulate, so items run left to right. y stays between groundLevel+50 and
				// the screen height.
				offset += randomInt(screenWidth);

				cloudPositions[n][0] = offset;
				cloudPositions[n][1] =
						groundLevel + 50
								+ randomInt(screenHeight - groundLevel - 50);

				cloudPositions[n][2] = randomInt(3);
				// Column 3 is always one more than the kind in column 2.
				cloudPositions[n][3] = 1 + cloudPositions[n][2];
			}
			initVultureTriggers();
			bearCount = 0;
			// Holds 50 bears with no bound check in the loop below, so the level extent must end the
			// loop before index 50 is reached.
			bears = new int[50][8];

			int x = 300;
			while (x < areaStart + areaLength) {

				bears[bearCount][0] = x;
				bears[bearCount][1] = 0;
				bears[bearCount][2] = x;
				bears[bearCount][3] = x + 150 + randomInt(60);
				bears[bearCount][4] = 2 + randomInt(2);
				// Trim the end point so the travelled distance is a multiple of the step.
				bears[bearCount][3] =
						bears[bearCount][3]
								- (bears[bearCount][3] - x) % bears[bearCount][4];

				bears[bearCount][5] = 5 * randomInt(72);

				bears[bearCount][6] = randomInt(5);
				bears[bearCount][7] = 0;

				bearCount++;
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
		} else if (levelType == 1) {
			toughMouseHintPending = true;

			// There are 20 rows but only 10 are filled here. The spare rows are for addMouse.
			mice = new int[20][8];

			mouseCount = 10;
			int kindZeroCount = 0;
			int kindOneCount = 0;

			for (int k = 0; k < mouseCount; k++) {

				// Both locals alias mice[k], so the three writes below clear columns 5 to 7 of one row.
				int[] enemy = mice[k];
				int[] enemyAlias = mice[k];
				mice[k][7] = 0;
				enemyAlias[6] = 0;
				enemy[5] = 0;

				// This always yields exactly 4 kind-0 and 6 kind-1 enemies out of 10. Kind 0 is capped at
				// 4, and once six kind-1 enemies exist the rest are forced to kind 0.
				if ((randomInt(2) == 0 && kindZeroCount < 4) || kindOneCount == 6) {
					mice[k][3] = 0;
					kindZeroCount++;
				} else {
					mice[k][3] = 1;
					kindOneCount++;
				}

				mice[k][2] = randomInt(2);
				mice[k][0] = 30 + randomInt(874);
				mice[k][1] = screenHeight + randomInt(500);

				mice[k][4] = jumpOffsets.length;
			}

			hintPending = true;
			bonusEnabled = false;
			for (int k = 0; k < anchorPoints.length; k++) {
				anchorPoints[k][2] = 0;
			}

			anchorPoints[randomInt(anchorPoints.length)][2] = 2;

			mouseImages = new Image[2];

			try {
				tileImage = Image.createImage("/img/l2s.png");
				hillImage = Image.createImage("/img/l2sd.png");
				mouseImages[0] = Image.createImage("/img/mouse0.png");
				mouseImages[1] = Image.createImage("/img/mouse1.png");
				backImage = Image.createImage("/img/walldrt.png");
				quizDigitImage = Image.createImage("/img/spdigits.png");
				quizIconImage = Image.createImage("/img/spicons.png");
				doorImage = Image.createImage("/img/l2d.png");
			} catch (Throwable ex) {
			}

			quizDigitWidth = quizDigitImage.getWidth() / 10;
			quizDigitHeight = quizDigitImage.getHeight();

			playerX = 300;
			playerY = floorY;

			layoutText(GameMidlet.getText(20), screenWidth / 2 - 75,
					screenHeight - groundLevel - frameRects[0][3], 150);
		} else if (levelType == 2) {
			try {
				level3Image = Image.createImage("/img/l3.png");
				witchEffectImage = Image.createImage("/img/wf.png");
				effectStep = 0;
				witchImage = Image.createImage("/img/witch.png");
				frogImage = Image.createImage("/img/frog.png");
				devilImage = Image.createImage("/img/devil.png");
				doorImage = Image.createImage("/img/l2d.png");
				quizDigitImage = Image.createImage("/img/spdigits.png");
				quizIconImage = Image.createImage("/img/spicons.png");
			} catch (Exception ex) {
			}

			quizDigitWidth = quizDigitImage.getWidth() / 10;
			quizDigitHeight = quizDigitImage.getHeight();

			witchWidth = witchImage.getWidth() / 4;
			witchHeight = witchImage.getHeight();
			frogWidth = frogImage.getWidth() / 4;
			frogHeight = frogImage.getHeight();
			unlockedModes = 0;
			playerY = 16 + rowHeight * 8;
			witchY = playerY;
			playerX = 45;
			devilCount = 0;
			devils = new int[10][9];

			exitY = 1000;
			exitX = 1000;

			// This must come after devils are allocated and witchY is set, because addDevil writes into
			// devils at witchY.
			moveWitchUp();

			witchHealth = 17;
			frogX = -1;
			pickupX = playerX + 100;
			pickupY = playerY;
			pickupMessageTimer = 0;
			bonusX = -1;
			bonusesLeft = 10;
			layoutText(GameMidlet.getText(21), screenWidth / 2 - 75,
					screenHeight - groundLevel - frameRects[0][3], 150);
		} else if (levelType == 3) {
			unlockedModes = 1;
			hitTimer = 0;
			playerX = 20;
			playerY = 60;
			cameraY = 0;

			try {
				level4Image = Image.createImage("/img/l4.png");
				witchImage = Image.createImage("/img/witch.png");
				witchEffectImage = Image.createImage("/img/wf.png");
				effectStep = 0;
				frogImage = Image.createImage("/img/frog.png");
				devilImage = Image.createImage("/img/devil.png");
				sceneryImage = Image.createImage("/img/intro.png");
			} catch (Exception ex) {
			}

			witchWidth = witchImage.getWidth() / 4;
			witchHeight = witchImage.getHeight();
			frogWidth = frogImage.getWidth() / 4;
			frogHeight = frogImage.getHeight();
			devilCount = 0;
			devils = new int[20][8];

			cloudCount = 40;
			cloudPositions = new int[cloudCount][4];

			int offset = 0;
			for (int n = 0; n < cloudCount; n++) {
				offset += randomInt(100);

				cloudPositions[n][0] = offset;
				cloudPositions[n][1] = randomInt(screenHeight);

				cloudPositions[n][2] = randomInt(2);
			}

			witchX = 400;
			witchFacing = randomInt(2);
			witchY = 10;
			witchPhase = 0;
			witchHealth = 25;
			frogX = -1;
			layoutText(GameMidlet.getText(22), screenWidth / 2 - 75,
					screenHeight - groundLevel - frameRects[0][3], 150);
		}

		// The position left here becomes the respawn point. retryLevel restores it for levels 0 and 3.
		updateCamera();
		respawnX = playerX;
		respawnY = playerY;
	}

	/**
	 * This uses the next free row of mice. Only 20 rows exist, so at most 10 calls follow a
	 * level-1 load.
	 */
	public final void addMouse(int kind) {
		int[] enemy = mice[mouseCount];
		int[] enemyAlias = mice[mouseCount];
		mice[mouseCount][7] = 0;
		enemyAlias[6] = 0;
		enemy[5] = 0;
		mice[mouseCount][3] = kind;
		mice[mouseCount][2] = randomInt(2);
		// Column 2 picks the side: 0 places the enemy 50 right of the player, 1 places it 50 left.
		mice[mouseCount][0] = playerX + 50 - 100 * mice[mouseCount][2];
		mice[mouseCount][1] = playerY + 70;
		mice[mouseCount][4] = jumpOffsets.length;
		mouseCount++;
	}

	// Moves up by a few rows, possibly placing spawns on the skipped rows,
	// then places the witch on the left or right quarter by row parity.
	public final void moveWitchUp() {
		// Up to two spawns go on an intermediate row in the middle half of the level. The final witchY
		// does not depend on that intermediate value.
		int rowSkip = randomInt(3);
		int oldRowY = witchY;
		if (rowSkip > 0) {
			witchY -= rowHeight * (2 + randomInt(rowSkip));

			witchX = levelWidth / 4 + randomInt(levelWidth / 2);
			addDevil();

			if (randomInt(2) == 0) {
				witchX = levelWidth / 4 + randomInt(levelWidth / 2);
				addDevil();
			}
		}

		witchY = oldRowY - rowHeight * (2 + rowSkip);

		witchFacing = randomInt(2);
		witchPhase = 0;

		// For a negative witchY the index is taken from -witchY, so rowIndex+1 stays non-negative for the
		// parity test.
		int rowIndex = witchY / rowHeight + 1;
		if (witchY < 0) {
			rowIndex = -witchY / rowHeight;
		}

		// Odd rowIndex gives levelWidth/4 and even gives 3*levelWidth/4. For example, with width 400
		// that is 100 or 300.
		witchX = levelWidth / 4 * (1 + (rowIndex + 1) % 2 * 2);
	}

	// Uses up one life and restarts the level, or ends the game when none are left.
	public final void retryLevel() {
		// lives counts remaining lives. Levels 1 and 2 keep the current position, while levels 0
		// and 3 return to the start stored by loadLevel.
		if (lives > 0) {
			lives--;
			if (levelType != 2 && levelType != 1) {
				playerX = respawnX;
				playerY = respawnY;
			}

			if (levelType == 0) {
				initVultureTriggers();
			}

			vultureCount = 0;
			starX = -1;
			deathTimer = 0;
			invulnerableTicks = 60;
			jumpStep = jumpOffsets.length;

			if (levelType == 2) {
				moveWitchUp();
			}

			if (levelType == 3) {
				witchX = 150;
				witchFacing = 0;
			}

			GameCanvas.saveSettings(levelType, lives, score, unlockedModes, playerX, playerY,
					witchPhase, devilCount, witchHealth, exitX, exitY);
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
	 * Reads witchX and witchY as its position, so callers set them first. Each call takes one row of
	 * devils, and devilCount is reset only by loadLevel.
	 */
	public final void addDevil() {
		devils[devilCount][0] = witchX;
		devils[devilCount][1] = witchY;
		devils[devilCount][2] = 0;
		devils[devilCount][3] = randomInt(2);
		devils[devilCount][4] = witchX;
		devils[devilCount][5] = witchY + 50;
		devils[devilCount][6] = 10;
		devilCount++;
	}



	// Advances projectiles, enemies and collisions of the current level type by one frame.
	public final void updateGame() {
		if (levelType == 0) {
			if (starX != -1) {
				// The projectile is compared with the vertical centre of the player (playerY plus
				// half of frameRects[0][3]). It is used up on contact even when invulnerableTicks blocks
				// the damage.
				if (starX - playerX < 15 && starX - playerX > -15 && starY - playerY - frameRects[0][3] / 2 < 15 && starY - playerY - frameRects[0][3] / 2 > -15) {
					if (invulnerableTicks == 0) {
						deathTimer = 1;
						deathRow = 1;
					}
					starX = -1;
				} else if (starSpeedY == -10) {
					if ((starFrame == 2 || starFrame == 3) && vultureCount == 0) {
						vultures[vultureCount][0] = starX;
						vultures[vultureCount][1] = starY;
						vultures[vultureCount][2] = 3 - starFrame;
						vultures[vultureCount][3] = facing;
						vultures[vultureCount][4] = starX;
						vultures[vultureCount][5] = starY + 100;
						vultures[vultureCount][6] = -1;
						vultures[vultureCount][9] = randomInt(4);
						vultures[vultureCount][10] = 40;
						vultureCount++;
					}
					starX = -1;
				} else if (frameCounter % 2 == 0) {
					starX += starSpeedX;
					starY += starSpeedY;
					starSpeedY--;
				}
			}
			for (int vultureIndex = 0; vultureIndex < vultureCount; vultureIndex++) {
				vultures[vultureIndex][10]--;
				if (vultures[vultureIndex][6] != -1) {
					// A dropped item is cleared once its y has come down to the player's frame
					// height. It damages the player only while deathTimer is 0, and otherwise keeps
					// falling.
					if (vultures[vultureIndex][7] <= frameRects[0][3]) {
						vultures[vultureIndex][6] = -1;
					} else {
						vultures[vultureIndex][7] -= vultures[vultureIndex][8];
						if (vultures[vultureIndex][7] - boneHeight < playerY + frameRects[0][3] && vultures[vultureIndex][6] - playerX < 15 && vultures[vultureIndex][6] - playerX > -15) {
							if (deathTimer == 0) {
								vultures[vultureIndex][6] = -1;
								if (invulnerableTicks == 0) {
									deathTimer = 1;
									deathRow = 1;
								}
							}
						}
					}
				}
				// A bomb's y equals 10 only after it has been shot and has climbed to its retreat
				// target (column 5 = 10). Reaching it removes the bomb.
				if (vultures[vultureIndex][1] != 10) {
					int i = 0;
					while (i < bulletCount) {
						if (bulletX[i] != -1 && bulletKind[i] == -1 && bulletX[i] - vultures[vultureIndex][0] < 20 && bulletX[i] - vultures[vultureIndex][0] > -20 && bulletY[i] - vultures[vultureIndex][1] + vultureRects[vultures[vultureIndex][9]][3] / 2 < 15 && bulletY[i] - vultures[vultureIndex][1] + vultureRects[vultures[vultureIndex][9]][3] / 2 > -15) {
							vultures[vultureIndex][5] = 10;
							vultures[vultureIndex][4] = vultures[vultureIndex][0];
							score += 50;
							bulletKind[i] = 0;
							GameCanvas.musicController.playTrack(3);
							break;
						}
						i++;
					}
					// The bomb moves toward target (col 4, col 5) by 6 in x and 2 in y, or 6 in y
					// while retreating. It snaps onto the target when closer than one step so it
					// never overshoots. For example, x 100 with target 104 becomes 104, not 106.
					if (vultures[vultureIndex][0] != vultures[vultureIndex][4] || vultures[vultureIndex][5] == 10) {
						int stepY = 2;
						if (vultures[vultureIndex][5] == 10) {
							stepY = 6;
						}
						if (vultures[vultureIndex][0] < vultures[vultureIndex][4]) {
							if (vultures[vultureIndex][4] - vultures[vultureIndex][0] <= 6) {
								vultures[vultureIndex][0] = vultures[vultureIndex][4];
							} else {
								vultures[vultureIndex][0] += 6;
							}
						} else if (vultures[vultureIndex][0] - vultures[vultureIndex][4] <= 6) {
							vultures[vultureIndex][0] = vultures[vultureIndex][4];
						} else {
							vultures[vultureIndex][0] -= 6;
						}
						if (vultures[vultureIndex][1] < vultures[vultureIndex][5]) {
							if (vultures[vultureIndex][5] - vultures[vultureIndex][1] <= stepY) {
								vultures[vultureIndex][1] = vultures[vultureIndex][5];
							} else {
								vultures[vultureIndex][1] += stepY;
							}
						} else if (vultures[vultureIndex][1] - vultures[vultureIndex][5] <= stepY) {
							vultures[vultureIndex][1] = vultures[vultureIndex][5];
						} else {
							vultures[vultureIndex][1] -= stepY;
						}
						// A drop starts only when no drop is active, the 40-frame cooldown in
						// column 10 has expired, the bomb is not retreating, and it is within 7 of
						// the player in x. The drop's own x, y and speed live in columns 6, 7 and
						// 8.
						if (vultures[vultureIndex][6] == -1 && vultures[vultureIndex][10] <= 0 && vultures[vultureIndex][5] != 10 && vultures[vultureIndex][0] - playerX <= 7 && vultures[vultureIndex][0] - playerX >= -7 && deathTimer == 0) {
							vultures[vultureIndex][6] = vultures[vultureIndex][0];
							vultures[vultureIndex][7] = vultures[vultureIndex][1];
							vultures[vultureIndex][8] = 3 + randomInt(3);
							vultures[vultureIndex][10] = 40;
						}
					}
					// After reaching its target, the bomb picks a new one 30 to 99 beyond the
					// player on the far side. The new y lies at least 70 from the top and 30 clear
					// of the bottom. Column 3 records which side it was on.
					if (vultures[vultureIndex][0] == vultures[vultureIndex][4] && vultures[vultureIndex][5] != 10) {
						if (playerX > vultures[vultureIndex][0]) {
							vultures[vultureIndex][4] = playerX + 30 + randomInt(70);
							vultures[vultureIndex][5] = 70 + randomInt(screenHeight - 70 - 30);
							vultures[vultureIndex][3] = 0;
						} else {
							vultures[vultureIndex][4] = (playerX - 30) - randomInt(70);
							vultures[vultureIndex][5] = 70 + randomInt(screenHeight - 70 - 30);
							vultures[vultureIndex][3] = 1;
						}
					}
					// The frame index 0..3 also selects the vultureRects row used for the shot test
					// above, so vultureRects needs at least four rows.
					vultures[vultureIndex][9] = (frameCounter / 2) % 4;
				} else {
					for (int next = vultureIndex + 1; next < vultureCount; next++) {
						vultures[next - 1][0] = vultures[next][0];
						vultures[next - 1][1] = vultures[next][1];
						vultures[next - 1][2] = vultures[next][2];
						vultures[next - 1][3] = vultures[next][3];
						vultures[next - 1][4] = vultures[next][4];
						vultures[next - 1][5] = vultures[next][5];
					}
					// Stepping back keeps the bomb shifted into this slot from being skipped.
					vultureIndex--;
					vultureCount--;
				}
			}
			for (int bearIndex = 0; bearIndex < bearCount; bearIndex++) {
				// In column 7, 0 means active and a positive value means stunned. A stunned mover
				// moves at half speed and counts up to 100, which wraps back to 0 and revives it.
				if (bears[bearIndex][7] == 0) {
					bears[bearIndex][0] += bears[bearIndex][4];
				} else {
					bears[bearIndex][0] += bears[bearIndex][4] / 2;
				}
				// Reaching either bound (columns 2 and 3) reverses the speed and flips the facing
				// flag in column 1.
				if (bears[bearIndex][0] <= bears[bearIndex][2] || bears[bearIndex][0] >= bears[bearIndex][3]) {
					bears[bearIndex][4] = -bears[bearIndex][4];
					bears[bearIndex][1] = 1 - bears[bearIndex][1];
				}
				bears[bearIndex][5] = bears[bearIndex][5] + 5;
				int hit = 0;
				int bullet = 0;
				while (bullet < bulletCount) {
					// Shots are matched against bearHeight/2 as the mover's height, not
					// against any per-mover y.
					if (bears[bearIndex][7] != 0 || bulletX[bullet] == -1 || bulletKind[bullet] != -1 || bulletX[bullet] - bears[bearIndex][0] >= 20 || bulletX[bullet] - bears[bearIndex][0] <= -20 || bulletY[bullet] - bearHeight / 2 >= 15 || bulletY[bullet] - bearHeight / 2 <= -15) {
						bullet++;
					} else {
						bears[bearIndex][7] = 1;
						score += 30;
						bulletKind[bullet] = 0;
						GameCanvas.musicController.playTrack(3);
						hit = 1;
						break;
					}
				}
				if (hit == 0) {
					if (bears[bearIndex][7] == 0 && deathTimer == 0 && playerX - bears[bearIndex][0] < 15 && playerX - bears[bearIndex][0] > -15) {
						if (invulnerableTicks == 0) {
							deathTimer = 1;
							deathRow = 1;
						}
					} else if (bears[bearIndex][7] > 0) {
						bears[bearIndex][7] = (bears[bearIndex][7] + 1) % 100;
					} else if (starX == -1) {
						// A mover throws only when the player is 20 to 150 away on the side it
						// faces (bears[..][1] 0 means the player is to its right, 1 to its left).
						// A throw can only start while no other projectile exists (starX ==
						// -1).
						if ((bears[bearIndex][0] < playerX && playerX - bears[bearIndex][0] >= 20 && playerX - bears[bearIndex][0] <= 150 && bears[bearIndex][1] == 0) || (bears[bearIndex][0] > playerX && bears[bearIndex][0] - playerX >= 20 && bears[bearIndex][0] - playerX <= 150 && bears[bearIndex][1] == 1)) {
							starX = bears[bearIndex][0];
							starY = (bearHeight * 3) / 4;
							// The x step is spread over the whole flight. starSpeedY starts at 9
							// and drops by one per step until it reaches -10, so the flight takes
							// 19 steps and the rises cancel the falls, ending at launch height.
							// For example, with the player 100 ahead and randomInt(40) giving 20,
							// the step is (100-20+20)/19 = 5, so the projectile lands 95 further
							// on.
							starSpeedX = (playerX - bears[bearIndex][0] - 20 + randomInt(40)) / 19;
							starSpeedY = 9;
							starFrame = bears[bearIndex][6];
						}
					}
				}
			}
		} else if (levelType == LEVEL_SIDESCROLLER) {
			long currentTimeMillis = System.currentTimeMillis();
			anyHit = false;
			// Two passes handle all enemies with column 3 = 0 first, then those with column 3 = 1.
			// anyHit therefore reflects only enemies already processed in this frame.
			for (int pass = 0; pass < 2; pass++) {
				for (int mouseIndex = 0; mouseIndex < mouseCount; mouseIndex++) {
					if (mice[mouseIndex][3] == pass) {
						for (int bullet = 0; bullet < bulletCount; bullet++) {
							if (bulletX[bullet] != -1 && bulletKind[bullet] == -1 && bulletX[bullet] - mice[mouseIndex][0] < 10 && bulletX[bullet] - mice[mouseIndex][0] > -10 && bulletY[bullet] - (mice[mouseIndex][1] + 10) < 15 && bulletY[bullet] - (mice[mouseIndex][1] + 10) > -15 && mice[mouseIndex][7] == 0) {
								bulletKind[bullet] = 0;
								GameCanvas.musicController.playTrack(3);
								// A column 3 = 0 enemy dies only when bonusEnabled is set.
								// Otherwise the shot is restored to -1 and passes through. The
								// exception is while toughMouseHintPending is set: the text is then shown once and
								// screenState switches to 11. Kills score 175 in pass 0 and 100 in
								// pass 1.
								if (pass == 1 || bonusEnabled) {
									score += 100 + ((1 - pass) * 75);
									mice[mouseIndex][7] = 1;
								} else if (pass != 0 || !toughMouseHintPending) {
									bulletKind[bullet] = -1;
								} else {
									toughMouseHintPending = false;
									layoutText(GameMidlet.getText(33), (screenWidth / 2) - 60, (screenHeight - 50), 120);
									screenState = 11;
								}
							}
						}
						if (pass == 1 && mice[mouseIndex][7] == 0 && playerX - mice[mouseIndex][0] < 10 && playerX - mice[mouseIndex][0] > -10 && playerY - mice[mouseIndex][1] < 10 && playerY - mice[mouseIndex][1] > -10 && invulnerableTicks == 0 && deathTimer == 0) {
							deathTimer = 1;
							deathRow = 1;
						}
						// Column 7 counts the death from 1 to 25, showing frame 12 up to 4 and 13
						// after that. At 25 the entry is removed and all 8 columns are shifted
						// down.
						if (mice[mouseIndex][7] > 0 && mice[mouseIndex][7] < 25) {
							mice[mouseIndex][7] = mice[mouseIndex][7] + 1;
							if (mice[mouseIndex][7] <= 4) {
								mice[mouseIndex][6] = 12;
							} else {
								mice[mouseIndex][6] = 13;
							}
						} else if (mice[mouseIndex][7] == 25) {
							int row = mouseIndex;
							while (row < mouseCount - 1) {
								for (int column = 0; column < 8; column++) {
									mice[row][column] = mice[row + 1][column];
								}
								row++;
							}
							mouseCount--;
							mouseIndex--;
						} else {
							// A living second-pass enemy that is out of view on both axes is moved
							// near the player. This happens only after another enemy hit this
							// frame and more than 1000 ms since the last hit. The x lands about
							// 150 to either side, give or take 50, and is then clamped into the
							// 25..909 range.
							if (anyHit && currentTimeMillis - lastHitTime > 1000L && pass == 1 && mice[mouseIndex][7] == 0 && (mice[mouseIndex][0] + 30 < cameraX || mice[mouseIndex][0] > cameraX + screenWidth) && (mice[mouseIndex][1] + 30 < cameraY || mice[mouseIndex][1] > cameraY + screenHeight)) {
								mice[mouseIndex][0] = (playerX + 150) - (300 * randomInt(2)) + 50 - randomInt(100);
								mice[mouseIndex][1] = (playerY - 100) + randomInt(200);
								if (mice[mouseIndex][0] < 25) {
									mice[mouseIndex][0] = playerX + 100 + randomInt(30);
								}
								if (mice[mouseIndex][1] < 30) {
									mice[mouseIndex][1] = 30;
								}
								if (mice[mouseIndex][0] > 909) {
									mice[mouseIndex][0] = (playerX - 100) - randomInt(30);
								}
							}
							// A first-pass enemy passing an armed anchor point (column 2 = 1)
							// disarms it. If the enemy is within 40 of the view, the game state is
							// also saved, so each anchor can save at most once.
							if (pass == 0) {
								for (int anchor = 0; anchor < anchorPoints.length; anchor++) {
									if (anchorPoints[anchor][2] == 1) {
										if (anchorPoints[anchor][0] + (doorRects[0][2] / 2) - mice[mouseIndex][0] < 15 && anchorPoints[anchor][0] + (doorRects[0][2] / 2) - mice[mouseIndex][0] > -15 && anchorPoints[anchor][1] - mice[mouseIndex][1] < 2 && anchorPoints[anchor][1] - mice[mouseIndex][1] > -2) {
											anchorPoints[anchor][2] = 0;
											if (mice[mouseIndex][0] + 40 > cameraX && mice[mouseIndex][0] - 40 < cameraX + screenWidth && mice[mouseIndex][1] + 40 > cameraY && mice[mouseIndex][1] - 40 < cameraY + screenHeight) {
												GameCanvas.saveSettings(levelType, lives, score, unlockedModes, playerX, playerY, witchPhase, devilCount, witchHealth, exitX, exitY);
											}
										}
									}
								}
							}
							// These flags are cleared before updateMouse so they describe this
							// enemy alone. anyHit gathers them across the loop.
							hitThisFrame = false;
							dodged = false;
							boolean active = updateMouse(mouseIndex);
							anyHit |= hitThisFrame;
							if (active && hitThisFrame) {
								mice[mouseIndex][6] = 8 + (frameCounter / 2) % 4;
							} else {
								// Setting column 4 to 1 starts a jump through jumpOffsets. It
								// triggers after a collision (on a coin flip or a dodge) or when
								// the speed for its direction is below 4.
								if ((collided && (randomInt(2) == 0 || dodged)) || (mouseLeftStep < 4 && mice[mouseIndex][2] == 0) || (mouseRightStep < 4 && mice[mouseIndex][2] == 1)) {
									mice[mouseIndex][4] = 1;
								}
								collided = false;
								// The enemy walks only while active or mid-jump. Direction 0 moves
								// left by mouseLeftStep and turns below 20; direction 1 moves right by
								// mouseRightStep and turns above 914.
								if (active || mice[mouseIndex][4] != jumpOffsets.length) {
									if (mice[mouseIndex][2] == 0) {
										mice[mouseIndex][0] -= mouseLeftStep;
										if (mice[mouseIndex][0] < 20) {
											mice[mouseIndex][2] = 1;
										}
									} else {
										mice[mouseIndex][0] += mouseRightStep;
										if (mice[mouseIndex][0] > 914) {
											mice[mouseIndex][2] = 0;
										}
									}
								}
								// A column 4 value equal to jumpOffsets.length means no jump is
								// running. Starting at 1, the remaining offsets 8,7,...,1 add 36
								// to y over eight frames.
								if (mice[mouseIndex][4] != jumpOffsets.length) {
									if (mice[mouseIndex][4] == 0) {
										mice[mouseIndex][6] = 4;
									} else {
										mice[mouseIndex][6] = 5;
									}
									mice[mouseIndex][1] = mice[mouseIndex][1] + jumpOffsets[mice[mouseIndex][4]];
									mice[mouseIndex][4] = mice[mouseIndex][4] + 1;
								} else if (mice[mouseIndex][6] != 7) {
									if (active) {
										mice[mouseIndex][6] = frameCounter % 4;
									} else {
										mice[mouseIndex][6] = 6;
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
			int rowIndex;
			if (witchPhase == 0) {
				if (playerY + 2 * rowHeight < witchY) {
					moveWitchUp();
				}
				// Row parity sets where the walker turns: even rows near 8*level3Rects[0][2]+8 on
				// the left, odd rows near 24 and levelWidth-24.
				rowIndex = witchY / rowHeight + 1;
				if (witchY < 0) {
					rowIndex = (-witchY / rowHeight);
				}
				//смена курса
				if (witchFacing == 0 && (rowIndex % 2 == 0 && witchX <= 8 * level3Rects[0][2] + 8 || rowIndex % 2 == 1 && witchX <= 24)
						|| witchFacing == 1 && (rowIndex % 2 == 0 && witchX >= levelWidth - 24 || rowIndex % 2 == 1 && witchX >= levelWidth - 8 * level3Rects[0][2] + 8)) {
					witchFacing = 1 - witchFacing;
				} else if (playerY == witchY && (witchX - playerX > 20 && witchFacing == 1 || playerX - witchX > 20 && witchFacing == 0)) {
					witchFacing = 1 - witchFacing;
				}
				if (witchFacing == 0) {
					witchX -= 3;
				} else {
					witchX += 3;
				}

				if (witchX - playerX < 10 && witchX - playerX > -10 && witchY - playerY < 10 && witchY - playerY > -10 && deathTimer == 0 && invulnerableTicks == 0) {
					deathTimer = 1;
					deathRow = 1;
				}

			} else {
				// witchPhase counts 1..19 and wraps to 0. It fires at 15 while fewer than 10
				// devils exist, and on wrap it records the bonus position and resets the attack.
				if (witchPhase < 21) {
					witchPhase = (witchPhase + 1) % 20;
				}
				if (witchPhase == 15 && devilCount < 10) {
					addDevil();
				}
				if (witchPhase == 0) {
					bonusX = witchX;
					bonusY = witchY;
					bonusStep = 0;
					moveWitchUp();
				}
			}
			// A shot starts only when the walker faces the player on the same row (within 15) and
			// more than 20 away. It starts 10 ahead at speed 6.
			if (frogX == -1 && witchPhase == 0 && deathTimer == 0) {
				if (playerY - witchY < 15 && playerY - witchY > -15 && (playerX - witchX > 20 || playerX - witchX < -20) && (playerX < witchX && witchFacing == 0 || playerX > witchX && witchFacing == 1)) {
					frogY = witchY + (witchHeight / 2);
					frogReflected = false;
					effectStep = 1;
					if (playerX < witchX) {
						frogX = witchX - 10;
						frogSpeed = -6;
					} else {
						frogX = witchX + 10;
						frogSpeed = 6;
					}
				}
			} else if (frogX != -1) {
				frogX = (frogX + frogSpeed);
				if (frogX < 16 || frogX > levelWidth - 16) {
					frogX = -1;
				} else if (frogReflected || !(frogY - playerY - (frameRects[0][3] / 2) < 15 && frogY - playerY - (frameRects[0][3] / 2) > -15) || !(frogX - playerX < 10 && frogX - playerX > -10)) {
					if (frogReflected && frogY - witchY - (witchHeight / 2) < 15 && frogY - witchY - (witchHeight / 2) > -15 && frogX - witchX < 10 && frogX - witchX > -10) {
						GameCanvas.musicController.playTrack(3);
						frogX = -1;
						witchPhase = 1;
						score += 375;
						witchHealth--;
					}
				} else if (selectedMode == 1 && fireHeld && ((facing == 0 && frogSpeed > 0) || (facing == 1 && frogSpeed < 0))) {
					frogSpeed = -frogSpeed;
					frogReflected = true;
				} else {
					frogX = -1;
					if (invulnerableTicks == 0) {
						screenState = 9;
						pressedDigit = -1;
						answer = randomInt(10);
						progress = 0;
					}
				}
			}
		} else if (levelType == LEVEL_VERSUS) {
			if (witchPhase == 0) {
				// In this level, witchFacing 0 moves right, the opposite of level 2. The walker
				// turns at 490 and 20.
				if (witchFacing == 0 && witchX >= 490 || (witchFacing == 1 && witchX <= 20)) {
					witchFacing = 1 - witchFacing;
				}
				if (witchFacing == 0) {
					witchX += 3;
				} else {
					witchX -= 3;
				}

				if (witchX - playerX < 10 && witchX - playerX > -10 && witchY - playerY < 10 && witchY - playerY > -10 && deathTimer == 0 && invulnerableTicks == 0) {
					deathTimer = 1;
					deathRow = 1;
				}

			} else {
				// With witchHealth at 0, phase 14 jumps to 16. Since only phases below 15 advance,
				// the cycle then stops, and the firing test excludes 16.
				if (witchPhase == 14 && witchHealth == 0) {
					witchPhase = 16;
				} else if (witchPhase < 15) {
					witchPhase = (witchPhase + 1) % 15;
				}
				// Normally one shot is fired at phase 10. Once witchHealth is 0, a shot is fired at
				// every even phase from 2 to 14.
				if (((witchPhase == 10 && witchHealth != 0) || (witchHealth == 0 && witchPhase % 2 == 0 && witchPhase != 16)) && devilCount < 10) {
					addDevil();
				}
			}
			fireCooldown--;
			if (hitTimer > 0) {
				hitTimer--;
			}
			// The shooter waits until no devils remain and fireCooldown has run out. Each shot
			// sets a new cooldown of 40 plus randomInt(20) frames.
			if (devilCount == 0 && frogX == -1 && witchPhase == 0 && deathTimer == 0 && fireCooldown <= 0) {
				if (playerY - witchY < 15 && playerY - witchY > -15 && (playerX - witchX > 30 && witchFacing == 0 || playerX - witchX < -30 && witchFacing == 1)) {
					frogY = witchY + (witchHeight / 2);
					frogReflected = false;
					effectStep = 1;
					if (playerX < witchX) {
						frogX = witchX - 10;
						frogSpeed = -6;
					} else {
						frogX = witchX + 10;
						frogSpeed = 6;
					}
					fireCooldown = 40 + randomInt(20);
				}
			} else if (frogX != -1) {
				frogX = (frogX + frogSpeed);
				// Shots are dropped 30 beyond either edge of the view rather than at the level
				// bounds.
				if (frogX < cameraX - 30 || frogX > cameraX + screenWidth + 30) {
					frogX = -1;
				} else if (frogReflected || !(frogY - playerY - (frameRects[0][3] / 2) < 15 && frogY - playerY - (frameRects[0][3] / 2) > -15) || !(frogX - playerX < 10 && frogX - playerX > -10)) {
					if (frogReflected && frogY - witchY - (witchHeight / 2) < 15 && frogY - witchY - (witchHeight / 2) > -15 && frogX - witchX < 10 && frogX - witchX > -10) {
						GameCanvas.musicController.playTrack(3);
						frogX = -1;
						witchPhase = 1;
						score += 500;
						witchHealth--;
					}
				} else if (selectedMode == 1 && fireHeld && ((facing == 1 && frogSpeed > 0) || (facing == 0 && frogSpeed < 0))) {
					frogSpeed = -frogSpeed;
					frogReflected = true;
				} else {
					// A hit turns the walker around and sets hitTimer to 100 frames.
					frogX = -1;
					if (invulnerableTicks == 0) {
						deathTimer = 1;
						deathRow = 1;
						hitTimer = 100;
						witchFacing = 1 - witchFacing;
					}
				}
			}
		}
		if (levelType == 2 || levelType == 3) {
			for (int devilIndex = 0; devilIndex < devilCount; devilIndex++) {
				for (int bullet = 0; bullet < bulletCount; bullet++) {
					if (bulletX[bullet] != -1 && bulletKind[bullet] == -1 && bulletX[bullet] - devils[devilIndex][0] < 15 && bulletX[bullet] - devils[devilIndex][0] > -15 && bulletY[bullet] - (devils[devilIndex][1] + 10) < 15 && bulletY[bullet] - (devils[devilIndex][1] + 10) > -15 && devils[devilIndex][2] == 0) {
						GameCanvas.musicController.playTrack(3);
						bulletKind[bullet] = 0;
						score += 125;
						devils[devilIndex][2] = 1;
					}
				}
				updateDevil(devilIndex);
				if (devils[devilIndex][2] == 0) {
					// At or above the player's y, these enemies turn at devilMinX/devilMaxX.
					// Below it they turn 20 from the level edges.
					if (devils[devilIndex][1] <= playerY && (devils[devilIndex][0] < devilMinX && devils[devilIndex][3] == 0 || devils[devilIndex][0] > devilMaxX && devils[devilIndex][3] == 1) || devils[devilIndex][1] > playerY && (devils[devilIndex][0] < 20 || devils[devilIndex][0] > levelWidth - 20)) {
						devils[devilIndex][3] = 1 - devils[devilIndex][3];
					}
					if (devils[devilIndex][3] == 0) {
						devils[devilIndex][0] -= 5;
					} else {
						devils[devilIndex][0] += 5;
					}
					if (devils[devilIndex][0] - playerX < 10 && devils[devilIndex][0] - playerX > -10 && (devils[devilIndex][1] - playerY < 10 && devils[devilIndex][1] - playerY > -10) && deathTimer == 0) {
						if (invulnerableTicks == 0) {
							deathTimer = 1;
							deathRow = 1;
							hitTimer = 100;
						}
					}
				} else if (devils[devilIndex][2] < 10) {
					devils[devilIndex][2] = devils[devilIndex][2] + 1;
				} else {
					for (int next = devilIndex + 1; next < devilCount; next++) {
						devils[next - 1][0] = devils[next][0];
						devils[next - 1][1] = devils[next][1];
						devils[next - 1][2] = devils[next][2];
						devils[next - 1][3] = devils[next][3];
						devils[next - 1][4] = devils[next][4];
						devils[next - 1][5] = devils[next][5];
						devils[next - 1][6] = devils[next][6];
						devils[next - 1][7] = devils[next][7];
					}
					devilIndex--;
					devilCount--;
				}
				// After a removal the index has stepped back, so this guard prevents use of index
				// -1 when the first entry was removed.
				if (devilCount > 0 && devilIndex >= 0) {
					if (devils[devilIndex][2] == 0) {
						devils[devilIndex][7] = (frameCounter / 2) % 4;
					} else if (devils[devilIndex][2] <= 10) {
						// Death frames run 4..8 as the counter goes 1..10.
						devils[devilIndex][7] = 4 + ((devils[devilIndex][2] - 1) / 2);
					}
				}
			}
		}
		// Any damage in progress cancels the pending action.
		if (deathTimer > 0) {
			throwPhase = -1;
		}
		// deathTimer equals 1 only on the first frame of damage, so each hit vibrates once.
		if (GameCanvas.canVibrate && GameCanvas.settingFlags[1] && deathTimer == 1) {
			GameMidlet.display.vibrate(500);
		}
	}

	/**
	 * Lets the hazard fall and lands it on a row or on the floor.
	 * 
	 * @param enemyIndex hazard index to check
	 * @return true if the hazard stands on something, false while it is falling
	 */
	public final boolean updateDevil(int devilIndex) {
		if (levelType == 2) {
			// Integer division truncates toward zero, so negative y gets its own formula to keep
			// row numbers continuous below zero. With rowHeight 80, y=40 gives row 1, y=-40 gives
			// row 0 and y=-120 gives row -1.
			int rowNumber = (int) devils[devilIndex][1] / rowHeight + 1;
			if (devils[devilIndex][1] < 0)
				rowNumber = -(-devils[devilIndex][1] / (int) rowHeight);

			// Even and odd rows hold the hazard on opposite sides. Even rows need x beyond 8 frame
			// widths from the left; odd rows need x short of 8 frame widths from levelWidth.
			if (rowNumber % 2 == 0) {
				// Landing needs the height above the row surface to lie between 0 and the current
				// fall speed, so a hazard cannot pass through a surface in one step. The surface
				// is rowNumber*rowHeight minus (rowCount-1) frame heights.
				if (devils[devilIndex][0] > 8 * (int) (level3Rects[0][2])
						&& devils[devilIndex][1] - (int) (rowNumber * rowHeight - (rowCount - 1) * (int) level3Rects[0][3]) <= devils[devilIndex][8]
						&& devils[devilIndex][1] - (int) (rowNumber * rowHeight - (rowCount - 1) * (int) level3Rects[0][3]) >= 0) {
					devils[devilIndex][1] = rowNumber * rowHeight - (rowCount - 1) * (int) level3Rects[0][3];
					devils[devilIndex][8] = 0;
					// devilMinX and devilMaxX are rewritten on every call, so after a pass over
					// several hazards they hold the values for the last one checked.
					devilMinX = (8 * (int) (level3Rects[0][2]) + 6);
					devilMaxX = levelWidth - 20;
					return true;
				}
			} else {
				if (devils[devilIndex][0] < levelWidth - 8 * (int) (level3Rects[0][2])
						&& devils[devilIndex][1] - (int) (rowNumber * rowHeight - (rowCount - 1) * (int) level3Rects[0][3]) <= devils[devilIndex][8]
						&& devils[devilIndex][1] - (int) (rowNumber * rowHeight - (rowCount - 1) * (int) level3Rects[0][3]) >= 0) {
					devils[devilIndex][1] = rowNumber * rowHeight - (rowCount - 1) * (int) level3Rects[0][3];
					devils[devilIndex][8] = 0;
					devilMinX = 20;
					devilMaxX = levelWidth - 8 * (int) (level3Rects[0][2]) - 6;
					return true;
				}
			}
			devilMinX = 20;
			devilMaxX = levelWidth - 20;
			// The floor at y=exitY is tried only after the row surface, with the same 0..speed
			// window.
			if (devils[devilIndex][1] - (int) exitY >= 0
					&& devils[devilIndex][1] - (int) exitY <= devils[devilIndex][8]) {
				devils[devilIndex][1] = (int) exitY;
				devils[devilIndex][8] = 0;
				return true;
			}
			// Speed grows by one each frame and is subtracted from y, so y decreases while
			// falling: speeds 1, 2, 3 drop it by 1, 3 and 6 in total.
			devils[devilIndex][8] = devils[devilIndex][8] + 1;
			devils[devilIndex][1] = devils[devilIndex][1] - (int) devils[devilIndex][8];
			return false;
		} else {
			// Default logic for other level types
			devilMinX = 120;
			devilMaxX = 500;
			return true;
		}
	}

	/**
	 * Lets the enemy fall, lands it on a ground tile and updates its reaction to the player.
	 * 
	 * @param enemyIndex enemy index to check
	 * @return true if the enemy stands on something, false while it is falling
	 */
	public final boolean updateMouse(int mouseIndex) {
		// Columns of mice: [0] x, [1] y, [2] facing (0 or 1), [3] 0 or 1 selecting how hits and
		// turning points act, [4] must equal jumpOffsets.length for falling and tile landing,
		// [5] fall speed, [6] landing marker.
		int offset = 0;
		int offset2 = 0;
		// Rows are 80 pixels tall and numbered from 1, so y in 0..79 is row 1. Because the
		// division truncates, y from -159 to -1 all give row 0.
		int rowNumber = (mice[mouseIndex][1] + (int) 80) / (int) (80);
		int playerRowNumber = (playerY + (int) 80) / (int) (80);
		// mouseLeftStep and mouseRightStep restart at their upper bound of 4 on each call and only shrink near
		// tile edges below.
		mouseLeftStep = 4;
		mouseRightStep = 4;
		mice[mouseIndex][6] = 0;
		// floorY is 24*3/4-2 = 16, from tileRects[4]. An enemy within one fall step of it
		// snaps there.
		if (mice[mouseIndex][1] - (int) floorY <= mice[mouseIndex][5]) {
			// Landed while still moving down
			if (mice[mouseIndex][1] - (int) floorY > 0) {
				// 7 marks a landing that still had distance left, meaning the enemy was moving
				// down. Resting exactly on the floor leaves 0.
				mice[mouseIndex][6] = 7;
			}
			mice[mouseIndex][1] = (int) floorY;
			mice[mouseIndex][5] = 0;
		}
		// There are two passes: the enemy's own row, then the row below, after rowNumber-- at
		// the end of the pass.
		for (int i = 0; i < 2; i++) {
			// Tile groups repeat every 288 pixels, and odd rows start 144 pixels further left. For
			// example, row 1 starts at -214 and row 2 at -70.
			int j = 0 - 144 * (rowNumber % 2) - (int) 70;
			// Rows 12 and above have no tiles, so only the floor can catch an enemy there.
			if (rowNumber < 2 * 6) {
				while (j < mice[mouseIndex][0]) {
					for (int k = 0; k < groundTiles.length; k++) {
						// groundTiles[k][2] indexes tileRects, whose third value gives the tile
						// width, so it must stay within 0..6.
						if (j + groundTiles[k][0] <= mice[mouseIndex][0] - offset
								&& j + groundTiles[k][0] + (int) (tileRects[groundTiles[k][2]][2]) >= mice[mouseIndex][0]
										- offset) {
							// A hit registers only when [3] is 0, the tile is 6 or 7, and the
							// player is within 70 px horizontally and 50 px vertically.
							if (mice[mouseIndex][3] == 0 && (k == 6 || k == 7) && mice[mouseIndex][0] - playerX < (int) (70)
									&& mice[mouseIndex][0] - playerX > -(int) (70)
									&& mice[mouseIndex][1] - playerY < (int) (50)
									&& mice[mouseIndex][1] - playerY > -(int) (50)) {
								hitThisFrame = true;
							}
							// Turning points are tile 4 when facing 0 and tile 9 when facing 1.
							// The enemy must be within centre-2 < x <= centre+2 and on a row below
							// 11.
							if (rowNumber < 2 * 6 - 1 && ((k == 4 && mice[mouseIndex][2] == 0
									&& j + groundTiles[k][0]
											+ (int) (tileRects[groundTiles[k][2]][2]) / 2 - 2 < mice[mouseIndex][0]
									&& j + groundTiles[k][0]
											+ (int) (tileRects[groundTiles[k][2]][2]) / 2 + 2 >= mice[mouseIndex][0])
									|| (k == 9 && mice[mouseIndex][2] == 1
											&& j + groundTiles[k][0]
													+ (int) (tileRects[groundTiles[k][2]][2]) / 2 - 2 < mice[mouseIndex][0]
											&& j + groundTiles[k][0]
													+ (int) (tileRects[groundTiles[k][2]][2]) / 2 + 2 >= mice[mouseIndex][0]))) {
								if (mice[mouseIndex][3] == 1 && anyHit) {

									// The enemy turns toward the player unless x<80 while facing 1
									// or x>854 while facing 0. It turns only if the player is
									// within one row or at least 50 px away horizontally.
									if ((!(mice[mouseIndex][0] < (int) (80) && mice[mouseIndex][2] == 1)
											&& !(mice[mouseIndex][0] > 934 - (int) (80)
													&& mice[mouseIndex][2] == 0))
											&& ((mice[mouseIndex][1] / (int) 80 - playerY / (int) 80 < 2
													&& mice[mouseIndex][1] / (int) 80 - playerY / (int) 80 > -2)
													|| playerX - mice[mouseIndex][0] >= (int) 50
													|| playerX - mice[mouseIndex][0] <= -(int) 50)) {
										if (playerX < mice[mouseIndex][0]) {
											mice[mouseIndex][2] = 0;
										} else {
											mice[mouseIndex][2] = 1;
										}
									}
									// A player on a higher row marks both dodged and collided.
									if (playerRowNumber > rowNumber) {
										dodged = true;
										collided = true;
									}
								} else {
									collided = true;
								}

							}
							if (mice[mouseIndex][1] != (int) floorY) {
								// This applies only above the floor. Tiles 0..3 limit mouseRightStep to the
								// distance to the next tile's x, tiles 10 and up limit mouseLeftStep to
								// the distance from the tile's x, and both are clamped to 0..4.
								if (k < 4 && mice[mouseIndex][1] < rowNumber * (int) (80)
										- groundTiles[k + 1][1]
										&& mice[mouseIndex][1] >= rowNumber * (int) (80)
												- groundTiles[k][1]) {
									mouseRightStep = 0 + j + groundTiles[k + 1][0] - mice[mouseIndex][0];
								}
								if (k > 9 && mice[mouseIndex][1] < rowNumber * (int) (80)
										- groundTiles[k - 1][1]
										&& mice[mouseIndex][1] >= rowNumber * (int) (80)
												- groundTiles[k][1]) {
									mouseLeftStep = mice[mouseIndex][0] - offset - j
											- groundTiles[k][0];
								}
								if (mouseRightStep < 0) {
									mouseRightStep = 0;
								} else if (mouseRightStep > (int) 4) {
									mouseRightStep = 4;
								}
								if (mouseLeftStep < 0) {
									mouseLeftStep = 0;
								} else if (mouseLeftStep > (int) 4) {
									mouseLeftStep = 4;
								}
								// Landing on a tile allows one pixel more than the fall speed,
								// unlike the floor check above.
								if (mice[mouseIndex][4] == (int) jumpOffsets.length && mice[mouseIndex][1]
										- (rowNumber * (int) (80) - groundTiles[k][1]) >= 0
										&& mice[mouseIndex][1]
												- (rowNumber * (int) (80) - groundTiles[k][1]) <= mice[mouseIndex][5]
														+ 1) {
									if (mice[mouseIndex][1]
											- (rowNumber * (int) (80) - groundTiles[k][1]) > 0) {
										mice[mouseIndex][6] = 7;
									}
									mice[mouseIndex][1] = rowNumber * (int) (80) - groundTiles[k][1];
									mice[mouseIndex][5] = 0;
									return true;
								}
							}
						}
					}
					j += 2 * (int) (144);
				}
			}
			rowNumber--;
		}
		// Resting on the floor counts as standing even if no tile matched.
		if (mice[mouseIndex][1] == (int) floorY) {
			return true;
		} else {
			// While [4] differs from jumpOffsets.length the enemy hangs in place: neither speed
			// nor y changes.
			if (mice[mouseIndex][4] == (int) jumpOffsets.length) {
				mice[mouseIndex][5]++;
				mice[mouseIndex][1] = mice[mouseIndex][1] - mice[mouseIndex][5];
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
			int groundY = 0 + (int) 10;
			leftBound = 10;
			onBridge = false;
			for (int j = 0; j < 4; j++) {
				if (playerY >= bridgeTable[j][1] && playerX >= bridgeTable[j][0]
						&& playerX <= bridgeTable[j][0] + bridgeTable[j][2]) {
					groundY = bridgeTable[j][1];
					onBridge = true;
				}
			}
			// Gravity acts only while jumpStep equals jumpOffsets.length. Unlike types 2 and
			// 0, fallSpeed is kept otherwise.
			if (jumpStep == jumpOffsets.length) {
				if (playerY - groundY <= fallSpeed) {
					playerY = groundY;
					fallSpeed = 0;
					return true;
				} else {
					fallSpeed++;
					playerY -= fallSpeed;
				}
			}
			return false;
		} else if (levelType == 2) {
			int rowNumber = playerY / rowHeight + 1;
			if (playerY < 0)
				rowNumber = -(-playerY / (int) rowHeight);
			if (jumpStep == jumpOffsets.length) {
				if (rowNumber % 2 == 0) {
					if (playerX > 8 * (int) (level3Rects[0][2])
							&& playerY - (int) (rowNumber * rowHeight - (rowCount - 1) * (int) level3Rects[0][3]) <= fallSpeed
							&& playerY - (int) (rowNumber * rowHeight - (rowCount - 1) * (int) level3Rects[0][3]) >= 0) {
						playerY = rowNumber * rowHeight - (rowCount - 1) * (int) level3Rects[0][3];
						fallSpeed = 0;
						return true;
					}
				} else {
					if (playerX < (levelWidth - 8 * (int) (level3Rects[0][2]))
							&& playerY - (int) (rowNumber * rowHeight - (rowCount - 1) * (int) level3Rects[0][3]) <= fallSpeed
							&& playerY - (int) (rowNumber * rowHeight - (rowCount - 1) * (int) level3Rects[0][3]) >= 0) {
						playerY = rowNumber * rowHeight - (rowCount - 1) * (int) level3Rects[0][3];
						fallSpeed = 0;
						return true;
					}
				}
				if (playerY - (int) exitY >= 0 && playerY - (int) exitY <= fallSpeed) {
					playerY = (int) exitY;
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
			int rowNumber = (playerY + (int) 80) / (int) (80);
			// playerRightStep and playerLeftStep work like mouseRightStep and mouseLeftStep in updateMouse, with an upper
			// bound of 5.
			playerLeftStep = 5;
			playerRightStep = 5;
			if (playerY - (int) floorY <= fallSpeed) {
				playerY = (int) floorY;
				fallSpeed = 0;
				return true;
			} else {
				for (int i = 0; i < 2; i++) {
					// Tiles are scanned in screen space: -cameraX % 288 aligns the 288-pixel
					// pattern with the scroll, and the player's x is compared as playerX -
					// cameraX.
					int j = -cameraX % (2 * (int) (144)) - 144 * (rowNumber % 2) - (int) 70;
					if (rowNumber < 2 * 6) {
						while (j < screenWidth) {
							for (int k = 0; k < groundTiles.length; k++) {
								if (j + groundTiles[k][0] <= playerX - cameraX
										&& j + groundTiles[k][0] + (int) (tileRects[groundTiles[k][2]][2]) >= playerX
												- cameraX) {
									if (k < 4 && playerY < rowNumber * (int) (80)
											- groundTiles[k + 1][1]) {
										playerRightStep = cameraX + j + groundTiles[k + 1][0] - playerX;
									}
									if (k > 9 && playerY < rowNumber * (int) (80)
											- groundTiles[k - 1][1]) {
										playerLeftStep = playerX - cameraX - j - groundTiles[k][0];
									}
									if (playerRightStep < 0) {
										playerRightStep = 0;
									} else if (playerRightStep > (int) 5) {
										playerRightStep = 5;
									}
									if (playerLeftStep < 0) {
										playerLeftStep = 0;
									} else if (playerLeftStep > (int) 5) {
										playerLeftStep = 5;
									}
									if (jumpStep == (int) jumpOffsets.length && playerY - (rowNumber * (int) (80)
											- groundTiles[k][1]) >= 0
											&& playerY - (rowNumber * (int) (80)
													- groundTiles[k][1]) <= fallSpeed
															+ 1) {
										playerY = rowNumber * (int) (80) - groundTiles[k][1];
										fallSpeed = 0;
										return true;
									}
								}
							}
							j += 2 * (int) (144);
						}
					}
					rowNumber--;
				}

			}
			if (jumpStep == jumpOffsets.length) {
				fallSpeed++;
				playerY -= fallSpeed;
			}
			return false;
		} else if (levelType == 0) {
			// Type 0 has flat ground at y=0. An overshoot is clamped to 0, and only y=0 counts as
			// standing.
			if (jumpStep == jumpOffsets.length) {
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
				if (playerX > screenWidth / 2) {
					cameraX = playerX - screenWidth / 2;
				} else {
					cameraX = 0;
				}
				// Reaching 45 px before areaStart+areaLength ends the area, switching to screen
				// state 3 and track 4.
				if (playerX >= areaStart + (int) areaLength - 45) {
					continueRequested = false;
					showLevelDoneText();
					screenState = 3;
					GameCanvas.musicController.playTrack(4);
				}
				cameraY = 0;
			}
			case 1 -> {
				if (playerX > screenWidth / 2) {
					cameraX = playerX - screenWidth / 2;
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
				if (playerX > screenWidth / 2) {
					cameraX = playerX - screenWidth / 2;
				} else {
					cameraX = 0;
				}
				if (cameraX + screenWidth > levelWidth) {
					cameraX = levelWidth - screenWidth;
				}
				cameraY = playerY - screenHeight / 2;
				// cameraY is kept at least exitY minus the height of level3Rects[8] plus 5, except
				// when exitY is 1000.
				if (exitY != 1000 && cameraY < exitY - (int) level3Rects[8][3] + (int) 5) {
					cameraY = exitY - (int) level3Rects[8][3] + (int) 5;
				}

			}
			case 3 -> {
				// Type 3 levels are 500 pixels wide, and near the right edge the camera stops at
				// 500-screenWidth.
				if (playerX > 500 - screenWidth / 2) {
					cameraX = 500 - screenWidth;
				} else if (playerX > screenWidth / 2) {
					cameraX = playerX - screenWidth / 2;
				} else {
					cameraX = 0;
				}
				cameraY = 0;
				// The area ends once witchPhase is 16 and devilCount is 0.
				if (witchPhase == (int) 16 && devilCount == 0) {
					continueRequested = false;
					showLevelDoneText();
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
		bulletTargetX[bulletCount] = targetX;
		bulletTargetY[bulletCount] = targetY;
		if (targetX >= startX) {
			bulletDirection[bulletCount] = 0;
		} else {
			bulletDirection[bulletCount] = 1;
		}
		bulletCount++;
	}

	public final void setTarget(int bulletIndex, int x, int y) {
		// A new target is accepted only if it does not lie behind the current x for the path's
		// direction, so a path never turns back horizontally.
		if (x >= bulletX[bulletIndex] && bulletDirection[bulletIndex] == 0
				|| x < bulletX[bulletIndex] && bulletDirection[bulletIndex] == 1) {
			bulletTargetX[bulletIndex] = x;
			bulletTargetY[bulletIndex] = y;
		}
	}

	public final void stepPath(int bulletIndex) {
		// Remaining steps are the Manhattan distance divided by 10, at least 1. From (0,0) to
		// (30,20) that is 5 steps of (6,4). Under 10 pixels the single step lands exactly on the
		// target, so every moving path arrives.
		bulletSteps[bulletIndex] = (Math.abs(bulletTargetX[bulletIndex] - bulletX[bulletIndex])
				+ Math.abs(bulletTargetY[bulletIndex] - bulletY[bulletIndex])) / 2 / 5;
		if (bulletSteps[bulletIndex] == 0) {
			bulletSteps[bulletIndex] = 1;
		}
		// Removal shifts later entries into bulletIndex, so a caller walking the list must not
		// advance its index after an entry is removed.
		if (bulletX[bulletIndex] == bulletTargetX[bulletIndex] && bulletY[bulletIndex] == bulletTargetY[bulletIndex]
				&& bulletKind[bulletIndex] == -1) {
			// Target reached: remove the entry and shift the rest down
			for (int i = bulletIndex; i < bulletCount - 1; i++) {
				bulletX[i] = bulletX[i + 1];
				bulletY[i] = bulletY[i + 1];
				bulletTargetX[i] = bulletTargetX[i + 1];
				bulletTargetY[i] = bulletTargetY[i + 1];
				bulletDirection[i] = bulletDirection[i + 1];
				bulletSteps[i] = bulletSteps[i + 1];
				bulletKind[i] = bulletKind[i + 1];
			}
			bulletCount--;
		} else if (bulletX[bulletIndex] != -1 && bulletKind[bulletIndex] == -1) {
			bulletX[bulletIndex] += (bulletTargetX[bulletIndex] - bulletX[bulletIndex]) / bulletSteps[bulletIndex];
			bulletY[bulletIndex] += (bulletTargetY[bulletIndex] - bulletY[bulletIndex]) / bulletSteps[bulletIndex];
			bulletSteps[bulletIndex]--;
		}
	}

	public final void pressBack() {
		// Acts only during play, as a -6 press that opens the state 6 screen.
		if (this.screenState == 2) this.keyPressed(-6);
	}

	public final void run() {
		// Exceptions are swallowed, InterruptedException included, so the loop never exits.
		while(true) {
			try {
				++this.frameCounter;
				if(this.screenState == 10) {
					if(this.continueRequested) {
						this.screenState = 0;
						GameCanvas.musicController.rewindTitle();
						GameMidlet.menuCanvas.showMainMenu();
						continue;
					}

					this.repaint();
					this.serviceRepaints();
					Thread.sleep(250L);
					continue;
				}

				if(this.screenState == 6) {
					// An walkerStep of 0 waits for a left or right choice. After that the actor moves 5 px per 50
					// ms tick until it crosses either edge.
					if(this.walkerStep == 0) {
						Thread.sleep(100L);
					} else {
						this.walkerX += this.walkerStep;
						// The left edge resumes the state saved in resumeState, after reloading images. The right edge
						// stops the music and returns to the menu.
						if(this.walkerX <= 37) {
							this.loadIngameImage(false);
							this.screenState = this.resumeState;
						} else if(this.walkerX > this.screenWidth - 5 - 32) {
							this.screenState = 8;
							GameCanvas.musicController.rewindTitle();
							GameMidlet.menuCanvas.showMainMenu();
						}

						// Clears the held keys so no movement carries over once play resumes.
						this.leftHeld = this.rightHeld = this.upHeld = this.fireHeld = false;
						Thread.sleep(50L);
					}

					this.repaint();
					this.serviceRepaints();
					continue;
				}

				if(this.screenState == 1) {
					++this.introFrame;
					// Ends the intro after 120 frames at 100 ms each, about 12 s, or earlier if keyCode -6 or -7
					// set loading.
					if(this.introFrame == 120 || this.loading) {
						// Paints the current screen before releasing images, because loadLevel may take a while.
						this.repaint();
						this.serviceRepaints();
						this.releaseImages();
						this.loadLevel();
						this.screenState = 7;
					}

					this.repaint();
					this.serviceRepaints();
					Thread.sleep(100L);
					continue;
				}

				if(this.screenState == 12) {
					this.repaint();
					this.serviceRepaints();
					Thread.sleep(3000L);
					this.advanceLevel();
					continue;
				}

				if(this.screenState == 7) {
					this.repaint();
					this.serviceRepaints();
					Thread.sleep(250L);
					continue;
				}

				if(this.screenState == 11) {
					this.repaint();
					this.serviceRepaints();
					Thread.sleep(250L);
					continue;
				}

				if(this.screenState == 2) {
					long frameStart = System.currentTimeMillis();
					this.updateGame();
					this.updatePlayer();
					if(this.screenState != 3) {
						this.repaint();
						this.serviceRepaints();
					}

					long frameEnd = System.currentTimeMillis();
					// The running flag stores the current state in resumeState and leaves for the menu. It is
					// cleared so this happens once.
					if(this.running) {
						this.resumeState = this.screenState;
						this.screenState = 8;
						GameCanvas.musicController.rewindTitle();
						GameMidlet.menuCanvas.showMainMenu();
						this.running = false;
					}

					// keep roughly 80 ms per frame
					if(frameEnd - frameStart < 70L) {
						// Sleeps out the rest of the frame: 30 ms of work gives a 50 ms sleep. Work of 70 ms or more
						// still sleeps 10 ms, so a 75 ms frame lasts about 85 ms.
						Thread.sleep(80L - (frameEnd - frameStart));
					} else {
						Thread.sleep(10L);
					}
					continue;
				}

				if(this.screenState == 9) {
					if(this.pressedDigit == this.answer) {
						// Quicker answers score more. Progress up to 15 gives 300, up to 65 gives 150, up to 80
						// gives 75, and anything later gives 25.
						if(this.progress <= 15) {
							this.score += 300;
						} else if(this.progress <= 65) {
							this.score += 150;
						} else if(this.progress <= 80) {
							this.score += 75;
						} else {
							this.score += 25;
						}

						this.repaint();
						this.serviceRepaints();
						Thread.sleep(1000L);
						this.screenState = 2;
						continue;
					}

					// A pressedDigit of -1 means no digit has been pressed yet. A wrong digit, or progress reaching
					// exactly 100, ends the round without points.
					if(this.pressedDigit != -1 && this.pressedDigit != this.answer || this.progress == 100) {
						this.repaint();
						this.serviceRepaints();
						Thread.sleep(1000L);
						if(this.invulnerableTicks == 0) {
							this.deathTimer = 1;
							this.deathRow = 1;
							this.throwPhase = -1;
						}

						this.screenState = 2;
						continue;
					}

					// Advances 10 per 120 ms tick here, while state 5 advances 5 per 70 ms tick.
					this.progress += 10;
					this.repaint();
					this.serviceRepaints();
					Thread.sleep(120L);
					continue;
				}

				if(this.screenState == 5) {
					if(this.pressedDigit == this.answer) {
						if(this.progress <= 15) {
							this.score += 300;
						} else if(this.progress <= 65) {
							this.score += 150;
						} else if(this.progress <= 80) {
							this.score += 75;
						} else {
							this.score += 25;
						}

						// Marks this slot's row in anchorPoints as done, then saves before the 2 s pause, so the
						// result is stored even if the pause is cut short.
						anchorPoints[this.currentAnchor][2] = 1;
						this.repaint();
						this.serviceRepaints();
						GameCanvas.saveSettings(this.levelType, this.lives, this.score, this.unlockedModes, this.playerX, this.playerY, this.witchPhase, this.devilCount, this.witchHealth, this.exitX, this.exitY);
						Thread.sleep(2000L);
						this.screenState = 2;
						continue;
					}

					if(this.pressedDigit != -1 && this.pressedDigit != this.answer || this.progress == 100) {
						this.repaint();
						this.serviceRepaints();
						Thread.sleep(2000L);
						// Adds no more mice once mouseCount reaches 20. Argument 0 is used when time ran out and 1
						// when the digit was wrong.
						if(this.mouseCount < 20) {
							if(this.progress == 100) {
								this.addMouse(0);
							} else {
								this.addMouse(1);
							}
						}

						this.screenState = 2;
						continue;
					}

					this.progress += 5;
					this.repaint();
					this.serviceRepaints();
					Thread.sleep(70L);
					continue;
				}

				if(this.screenState == 3) {
					this.repaint();
					this.serviceRepaints();
					if(!this.continueRequested) {
						Thread.sleep(250L);
						continue;
					}

					this.showLevelPicture();
					continue;
				}

				Thread.sleep(200L);
			} catch (Exception ignored) {}
		}
	}

	public final void keyPressed(int keyCode) {
		int gameAction = -1;

		try {
			// getGameAction can throw for an unmapped key, in which case gameAction stays -1.
			gameAction = this.getGameAction(keyCode);
		} catch (Exception ignored) {
			;
		}

		// number keys 2/4/6/8/5 act as up/left/right/down/fire
		if(keyCode == 50) {
			gameAction = 1;
		}

		if(keyCode == 52) {
			gameAction = 2;
		}

		if(keyCode == 54) {
			gameAction = 5;
		}

		if(keyCode == 56) {
			gameAction = 6;
		}

		if(keyCode == 53) {
			gameAction = 8;
		}

		if(this.screenState != 7 && this.screenState != 11) {
			if(this.screenState != 3 && this.screenState != 10) {
				if(this.screenState == 1) {
					if(keyCode == -6 || keyCode == -7) {
						this.loading = true;
					}

				} else {
					if(this.screenState == 6 && this.walkerStep == 0) {
						if(keyCode == -6 || gameAction == 2) {
							this.walkerStep = -5;
						} else if(keyCode == -7 || gameAction == 5) {
							this.walkerStep = 5;
						}
					}

					if(this.screenState == 2 && (keyCode == -6 || keyCode == -7)) {
						this.pendingRefresh = true;
						this.resumeState = this.screenState;
						this.walkerX = this.screenWidth / 2;
						this.walkerStep = 0;
						this.resumeState = this.screenState;
						this.screenState = 6;
					} else {
						if(this.screenState == 5 || this.screenState == 9) {
							// In the answer states a digit key only sets pressedDigit (0 to 9) and returns, so digits never
							// move the player here.
							if(keyCode >= '0' && keyCode <= '9') {
								this.pressedDigit = keyCode - 48;
								return;
							}
						}

						handled: {
							if(keyCode == '#') {
								// Cycles selectedMode through unlockedModes + 1 values. With unlockedModes = 2 it goes 0, 1, 2,
								// 0.
								this.selectedMode = (this.selectedMode + 1) % (this.unlockedModes + 1);
							} else {
								switch(gameAction) {
								case 1:
									this.upHeld = true;
									return;
								case 2:
									this.leftHeld = true;
									break handled;
								case 3:
								case 4:
								case 7:
								default:
									if(keyCode == 49) {
										this.upHeld = true;
										this.leftHeld = true;
									}

									if(keyCode == 51) {
										this.upHeld = true;
										this.rightHeld = true;
									}
									break handled;
								case 5:
									this.rightHeld = true;
									return;
								case 6:
									return;
								case 8:
									// Only a fresh press updates the timestamp, so a held fire key does not count as a double
									// press.
									if(!this.fireHeld) {
										// a double press of fire within 300 ms cycles the frame
										long now;
										if(((now = System.currentTimeMillis()) - this.lastSelectPressTime < 300L)) {
											this.selectedMode = (this.selectedMode + 1) % (this.unlockedModes + 1);
										}

										this.lastSelectPressTime = now;
									}

									this.fireHeld = true;
								}
							}

						}
					}
				}
			} else {
				// In states 3 and 10 any key requests continuing, and the run loop acts on it.
				this.continueRequested = true;
			}
		} else {
			// In states 7 and 11 only fire resumes play.
			if(gameAction == 8) {
				this.screenState = 2;
			}

		}
	}

	public final void keyReleased(int keyCode) {
		int gameAction = -1;

		try {
			gameAction = this.getGameAction(keyCode);
		} catch (Exception ignored) {
			;
		}

		// Uses the same number-key mapping as keyPressed so releases clear the same flags.
		if(keyCode == 50) {
			gameAction = 1;
		}

		if(keyCode == 52) {
			gameAction = 2;
		}

		if(keyCode == 54) {
			gameAction = 5;
		}

		if(keyCode == 56) {
			gameAction = 6;
		}

		if(keyCode == 53) {
			gameAction = 8;
		}

		handled: {
			switch(gameAction) {
			case 1:
				this.upHeld = false;
				return;
			case 2:
				this.leftHeld = false;
				break handled;
			case 3:
			case 4:
			case 7:
			default:
				if(keyCode == 49) {
					this.upHeld = false;
					this.leftHeld = false;
				}

				if(keyCode == 51) {
					this.upHeld = false;
					this.rightHeld = false;
				}
				break handled;
			case 5:
				this.rightHeld = false;
				return;
			case 6:
				return;
			case 8:
				this.fireHeld = false;
			}

		}
	}

	protected final void showNotify() {
		this.shownTime = System.currentTimeMillis();
	}

	protected final void hideNotify() {
		this.hiddenTime = System.currentTimeMillis();
		// Pauses only if the canvas had been shown for more than 500 ms before being hidden.
		if(this.hiddenTime - this.shownTime > 500L) {
			this.pressBack();
		}

	}

	/**
	 * State 1 draws the intro timeline driven by introFrame. The listed play states draw the
	 * scrolled world, then the HUD and, for some states, a dialog.
	 */
	public final void paint(Graphics g) {
		int off;
		// State 12 shows the background image. For terrain types below 3 the corner image is also
		// drawn at the bottom-right.
		if (this.screenState == 12) {
			g.drawImage(this.backgroundImage, 0, 0, 0);
			if (this.levelType < 3) {
				g.drawImage(this.loadingImage, this.screenWidth - this.loadingImage.getWidth(), this.screenHeight - this.loadingImage.getHeight(), 0);
			}
		} else if (this.screenState == 1) {
			// intro: the scenery scrolls up from below during the first frames
			off = 200;
			// Frames 0–5 hold the offset at 200. Frames 6–44 lower it by 5 per frame (frame 25
			// gives 100, frame 44 gives 5), and from 45 on it stays 0, so there is no jump at
			// frame 45.
			if (this.introFrame > 5) off = this.introFrame < 45 ? 200 - (this.introFrame - 5) * 5 : 0;
			g.setColor(16766976);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			// Each sky piece is drawn only when off + screenHeight passes a threshold close to the
			// piece's lower edge. Pieces still above the top of the screen are skipped.
			if (250 < off + this.screenHeight) {
				g.setColor(16495873);
				g.fillRect(0, 0, this.screenWidth, off + this.screenHeight - 250);
			}
			if (230 < off + this.screenHeight) {
				// setClip replaces the clip instead of intersecting it, so every piece sets its
				// own. The whole sheet is drawn shifted by minus the source position, so only the
				// wanted rectangle shows through. Here the image starts at x -185, so the clip
				// shows sheet columns from 185 and rows from 243.
				g.setClip(0, off + this.screenHeight - 250, this.screenWidth, 20);
				g.drawImage(this.sceneryImage, -185, off + this.screenHeight - 250 - 243, 0);
			}
			if (251 < off + this.screenHeight) {
				g.setClip(130, off + this.screenHeight - 300, 30, 49);
				g.drawImage(this.sceneryImage, -46, off + this.screenHeight - 300 - 179, 0);
			}
			if (320 < off + this.screenHeight) {
				g.setClip(100, off + this.screenHeight - 380, 29, 60);
				g.drawImage(this.sceneryImage, -106, off + this.screenHeight - 380 - 183, 0);
			}
			if (230 < off + this.screenHeight) {
				g.setClip(20, off + this.screenHeight - 290, 29, 60);
				g.drawImage(this.sceneryImage, -186, off + this.screenHeight - 290 - 183, 0);
			}
			if (318 < off + this.screenHeight) {
				g.setClip(140, off + this.screenHeight - 370, 30, 52);
				g.drawImage(this.sceneryImage, -95, off + this.screenHeight - 370 - 183, 0);
			}
			if (270 < off + this.screenHeight) {
				g.setClip(0, off + this.screenHeight - 340, this.screenWidth, 70);
				g.drawImage(this.sceneryImage, 0, off + this.screenHeight - 340 - 162, 0);
			}
			if (223 < off + this.screenHeight) {
				g.setClip(70, off + this.screenHeight - 275, 30, 52);
				g.drawImage(this.sceneryImage, -165, off + this.screenHeight - 275 - 183, 0);
			}
			if (306 < off + this.screenHeight) {
				g.setClip(30, off + this.screenHeight - 350, 30, 49);
				g.drawImage(this.sceneryImage, -146, off + this.screenHeight - 350 - 179, 0);
			}
			// The ground layers are placed at screenHeight - (H - off) and drawn only once off <= H.
			// Earlier they would lie entirely below the bottom edge. This strip is 45 - off tall,
			// so it has zero height at off 45.
			if (45 >= off) {
				// The clip must be widened again here, because the previous piece left a small
				// clip that would otherwise cut this fill.
				g.setClip(0, 0, this.screenWidth, this.screenHeight);
				g.setColor(42732);
				g.fillRect(0, this.screenHeight - (45 - off), this.screenWidth, 45 - off);
			}
			if (103 >= off) {
				// The 28 px ground tile repeats across the width, each copy taken from sheet
				// columns 0–27.
				for (int x = 0; x < this.screenWidth; x += 28) {
					g.setClip(x, this.screenHeight - (103 - off), 28, 63);
					g.drawImage(this.sceneryImage, x - 0, this.screenHeight - (103 - off) - 232, 0);
				}
			}
			int spare1 = 0;
			int spare2 = 0;
			int spare3 = 0;
			if (169 >= off) {
				g.setClip(92, this.screenHeight - (110 - off), 34, 18);
				g.drawImage(this.sceneryImage, -200, this.screenHeight - (110 - off) - 211, 0);
				g.setClip(107, this.screenHeight - (169 - off), 69, 149);
				g.drawImage(this.sceneryImage, -94, this.screenHeight - (169 - off) - 0, 0);
				// No overlay is drawn in this slot for frames 62–65. Those frames are covered by
				// the sprites drawn for 62–65 further down.
				if (this.introFrame <= 61) {
					g.setClip(87, this.screenHeight - (169 - off) + 29, 58, 43);
					g.drawImage(this.sceneryImage, -56, this.screenHeight - (169 - off) + 29 - 0, 0);
				} else if (this.introFrame >= 66 && this.introFrame < 85) {
					g.setClip(87, this.screenHeight - (169 - off) + 29, 58, 43);
					g.drawImage(this.sceneryImage, -56, this.screenHeight - (169 - off) + 29 - 86, 0);
					g.setClip(75, this.screenHeight - (169 - off) + 42, 53, 34);
					g.drawImage(this.sceneryImage, -137, this.screenHeight - (169 - off) + 42 - 149, 0);
				} else if (this.introFrame >= 85) {
					g.setClip(87, this.screenHeight - (169 - off) + 29, 58, 43);
					g.drawImage(this.sceneryImage, -56, this.screenHeight - (169 - off) + 29 - 43, 0);
				}
				if (this.introFrame > 59 && this.introFrame < 85) {
					g.setClip(112, this.screenHeight - (169 - off) + 90, 23, 15);
					g.drawImage(this.sceneryImage, -76, this.screenHeight - (169 - off) + 90 - 164, 0);
				} else {
					g.setClip(112, this.screenHeight - (169 - off) + 90, 23, 15);
					g.drawImage(this.sceneryImage, -76, this.screenHeight - (169 - off) + 90 - 149, 0);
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
				g.setClip(6, this.screenHeight - 30, 96, 17);
				g.drawImage(this.sceneryImage, -259, this.screenHeight - 30 - 149 - 17 * bannerRow, 0);
			}
			int burstFrame = -1;
			// The burst plays backwards: frames 97–98 give 2, 99–100 give 1 and 101–102 give 0.
			// Each step moves 35 px across the sheet.
			if (this.introFrame >= 97 && this.introFrame <= 102) {
				burstFrame = 2 - (this.introFrame - 97) / 2;
			}
			if (burstFrame != -1) {
				g.setClip(31, this.screenHeight - 100, 35, 35);
				g.drawImage(this.sceneryImage, -50 - 35 * burstFrame, this.screenHeight - 100 - 235, 0);
			}
			if (183 >= off) {
				g.setClip(0, this.screenHeight - (120 - off), 27, 29);
				g.drawImage(this.sceneryImage, -265, this.screenHeight - (120 - off) - 200, 0);
				if (this.introFrame <= 96) {
					g.setClip(6, this.screenHeight - (183 - off), 71, 162);
					g.drawImage(this.sceneryImage, -66, this.screenHeight - (183 - off) - 0, 0);
					if (this.introFrame < 78) {
						g.setClip(44, this.screenHeight - (183 - off) + 110, 16, 16);
						g.drawImage(this.sceneryImage, 9, this.screenHeight - (183 - off) + 110 - 127, 0);
					}
					if (this.introFrame >= 80) {
						g.setClip(28, this.screenHeight - (183 - off) + 28, 45, 37);
						g.drawImage(this.sceneryImage, 1, this.screenHeight - (183 - off) + 28 - 37, 0);
					} else {
						g.setClip(28, this.screenHeight - (183 - off) + 28, 45, 37);
						g.drawImage(this.sceneryImage, 1, this.screenHeight - (183 - off) + 28 - 0, 0);
					}
					if (this.introFrame < 75) {
						g.setClip(27, this.screenHeight - (183 - off) + 84, 64, 30);
						g.drawImage(this.sceneryImage, 19, this.screenHeight - (183 - off) + 84 - 75, 0);
					} else {
						g.setClip(14, this.screenHeight - (183 - off) + 87, 21, 42);
						g.drawImage(this.sceneryImage, -37, this.screenHeight - (183 - off) + 87 - 105, 0);
					}
					if (this.introFrame == 58 || this.introFrame == 59) {
						g.setClip(55, this.screenHeight - (183 - off) + 61, 33, 29);
						g.drawImage(this.sceneryImage, -274, this.screenHeight - (183 - off) + 61, 0);
					}
					if (this.introFrame == 60 || this.introFrame == 61) {
						g.setClip(55, this.screenHeight - (183 - off) + 55, 46, 35);
						g.drawImage(this.sceneryImage, -260, this.screenHeight - (183 - off) + 55 - 29, 0);
					}
					if (this.introFrame == 62 || this.introFrame == 63) {
						g.setClip(55, this.screenHeight - (183 - off) + 47, 90, 42);
						g.drawImage(this.sceneryImage, -216, this.screenHeight - (183 - off) + 47 - 65, 0);
					}
					if (this.introFrame == 64 || this.introFrame == 65) {
						g.setClip(54, this.screenHeight - (183 - off) + 47, 91, 42);
						g.drawImage(this.sceneryImage, -216, this.screenHeight - (183 - off) + 47 - 107, 0);
					}
				}
			}
			if (this.introFrame >= 74 && this.introFrame <= 82) {
				// white flash growing and then shrinking again
				int spareArc = 0;
				int arcWidth;
				// The radius is 15, 30, 45, 60, 75 for frames 74–78, then 60, 45, 30, 15 for
				// frames 79–82. At frame 78 the circle is 150 px across, centred at
				// screenWidth / 2, screenHeight - 90.
				if (this.introFrame <= 78) {
					arcWidth = 15 * (this.introFrame - 73);
				} else {
					arcWidth = 15 * (83 - this.introFrame);
				}
				g.setColor(16777215);
				// The clip is reset first, or the flash would be cut to the last sprite's
				// rectangle.
				g.setClip(0, 0, this.screenWidth, this.screenHeight);
				g.fillArc(this.screenWidth / 2 - arcWidth, this.screenHeight - 90 - arcWidth, 2 * arcWidth, 2 * arcWidth, 0, 360);
			}
			// The corner image is aligned to the bottom-right corner, over everything drawn before
			// it.
			if (this.introFrame == 120 || this.loading) {
				g.setClip(0, 0, this.screenWidth, this.screenHeight);
				g.drawImage(this.loadingImage, this.screenWidth - this.loadingImage.getWidth(), this.screenHeight - this.loadingImage.getHeight(), 0);
			}
		} else {
			// loadIngameImage(true) runs inside paint before any drawing. The flag is cleared only after
			// the call returns, so a throwing refresh is tried again on the next paint.
			if (this.pendingRefresh) {
				this.loadIngameImage(true);
				this.pendingRefresh = false;
			}
			if (this.screenState == 6) {
				int spare = 0;
				g.setColor(3710157);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
				g.setColor(8507379);
				// The ellipse is 3 * screenHeight wide and 2 * screenHeight tall, centred horizontally
				// with its top at y 5. For a screenHeight of 200 its box is 600 by 400 px.
				g.fillArc(this.screenWidth / 2 - 3 * this.screenHeight / 2, 5, this.screenHeight * 3, this.screenHeight * 2, 0, 360);
				g.setColor(94627);
				g.fillRect(0, this.screenHeight - 10, this.screenWidth, 10);
				g.setColor(0);
				g.fillRect(0, this.screenHeight - 10, this.screenWidth, 1);
				g.setClip(5, this.screenHeight - 10 - 86, 64, 86);
				g.drawImage(this.pauseImage, 5, this.screenHeight - 10 - 86, 0);
				g.setClip(this.screenWidth - 5 - 64, this.screenHeight - 10 - 86, 64, 86);
				// clipRect intersects with the clip just set, so drawMirrored is still confined
				// to this 64×86 rectangle. It uses the same source region, (0, 0), as the
				// left-hand piece.
				g.clipRect(this.screenWidth - 5 - 64, this.screenHeight - 10 - 86, 64, 86);
				drawMirrored(g, this.pauseImage, this.screenWidth - 5 - 64, this.screenHeight - 10 - 86, 64, 86, 0, 0);
				g.setClip(this.screenWidth / 2 - 4, (this.screenHeight - 10 - 56) + 5, 8, 56);
				g.drawImage(this.pauseImage, this.screenWidth / 2 - 4 - 64, (this.screenHeight - 10 - 56) + 5, 0);
				g.setClip(this.screenWidth / 2 - 4 - 55, (this.screenHeight - 10 - 56) + 6 + 5, 55, 18);
				g.drawImage(this.pauseImage, this.screenWidth / 2 - 4 - 55 - 72, (this.screenHeight - 10 - 56) + 6 + 5, 0);
				g.setClip(this.screenWidth / 2 + 4, (this.screenHeight - 10 - 56) + 7 + 5, 39, 18);
				g.drawImage(this.pauseImage, this.screenWidth / 2 + 4 - 72, ((this.screenHeight - 10 - 56) + 7 + 5) - 19, 0);
				// frameRects rows are {source x, source y, width, height}. The walker cycles the
				// first 7 rows and is centred on walkerX, with its feet 4 px into the 10 px ground
				// strip.
				if (this.walkerStep > 0) {
					g.setClip(this.walkerX - this.frameRects[this.frameCounter % 7][2] / 2, this.screenHeight - 10 - this.frameRects[this.frameCounter % 7][3] + 4, this.frameRects[this.frameCounter % 7][2], this.frameRects[this.frameCounter % 7][3]);
					g.drawImage(this.playerImage, this.walkerX - this.frameRects[this.frameCounter % 7][2] / 2 - this.frameRects[this.frameCounter % 7][0], (this.screenHeight - 10 - this.frameRects[this.frameCounter % 7][3] + 4) - this.frameRects[this.frameCounter % 7][1], 0);
				} else {
					g.setClip(this.walkerX - this.frameRects[(this.walkerStep == 0) ? 0 : (this.frameCounter % 7)][2] / 2, this.screenHeight - 10 - this.frameRects[(this.walkerStep == 0) ? 0 : (this.frameCounter % 7)][3] + 4, this.frameRects[(this.walkerStep == 0) ? 0 : (this.frameCounter % 7)][2], this.frameRects[(this.walkerStep == 0) ? 0 : (this.frameCounter % 7)][3]);
					g.clipRect(this.walkerX - this.frameRects[(this.walkerStep == 0) ? 0 : (this.frameCounter % 7)][2] / 2, this.screenHeight - 10 - this.frameRects[(this.walkerStep == 0) ? 0 : (this.frameCounter % 7)][3] + 4, this.frameRects[(this.walkerStep == 0) ? 0 : (this.frameCounter % 7)][2], this.frameRects[(this.walkerStep == 0) ? 0 : (this.frameCounter % 7)][3]);
					drawMirrored(g, this.playerImage, this.walkerX - this.frameRects[this.frameCounter % 7][2] / 2, this.screenHeight - 10 - this.frameRects[this.frameCounter % 7][3] + 4, this.frameRects[this.frameCounter % 7][2], this.frameRects[this.frameCounter % 7][3], this.frameRects[this.frameCounter % 7][0], this.frameRects[this.frameCounter % 7][1]);
				}
			}
			// World positions are mirrored onto the screen. Screen x is screenWidth - (worldX
			// - cameraX), so a larger world x lands further left. Screen y is screenHeight - worldY -
			// height, so world y counts upward from the bottom edge. Every sprite in this branch
			// uses this mapping, and each visibility test checks a world span against scrollX ..
			// cameraX + screenWidth.
			if (this.screenState == 2 || this.screenState == 3 || this.screenState == 5 || this.screenState == 7 || this.screenState == 9 || this.screenState == 10 || this.screenState == 11) {
				if (this.levelType == 3) {
					g.setColor(16763904);
					g.fillRect(0, 0, this.screenWidth, this.screenHeight);
					g.setColor(7906757);
					g.fillRect(0, this.screenHeight - 20, this.screenWidth, 20);
					g.setColor(0);
					g.fillRect(0, this.screenHeight - 20 - 1, this.screenWidth, 1);
					g.setColor(12622336);
					g.fillRect(0, this.screenHeight - 30, this.screenWidth, 9);
					if (-this.screenWidth / 2 + this.screenWidth + this.level4Rects[1][2] + this.level4Rects[1][2] / 2 - 2 < this.cameraX + this.screenWidth
							&& -this.screenWidth / 2 + this.screenWidth * 2 + this.level4Rects[1][2] + this.level4Rects[1][2] / 2 - 2 > this.cameraX) {
						g.setClip(-(-this.screenWidth / 2 + this.screenWidth - this.cameraX) - this.level4Rects[1][2] * 3 / 2 + 4, 50, this.screenWidth, 70);
						g.drawImage(this.sceneryImage, -(-this.screenWidth / 2 + this.screenWidth - this.cameraX) - this.level4Rects[1][2] * 3 / 2 + 4, -112, 0);
					}
					// repeating columns scrolled with the view
					for (int j = -((this.cameraX + this.screenWidth / 2) % (this.screenWidth + this.level4Rects[1][2] - 2)); j < this.screenWidth + 30; j += this.screenWidth + this.level4Rects[1][2] - 2) {
						// A column is skipped when j + half its base width is <= 0, because its
						// left edge would then be at or past the right edge of the screen.
						if (j + this.level4Rects[0][2] / 2 > 0) {
							int spare = 0;
							g.setClip(this.screenWidth - j - this.level4Rects[0][2] / 2, this.screenHeight - 20 - this.level4Rects[0][3], this.level4Rects[0][2], this.level4Rects[0][3]);
							g.drawImage(this.level4Image, this.screenWidth - j - this.level4Rects[0][2] / 2 - this.level4Rects[0][0], (this.screenHeight - 20 - this.level4Rects[0][3]) - this.level4Rects[0][1], 0);
							// Body tiles are stacked from the top of the base up to screenHeight, one
							// level4Rects[1] height apart.
							for (int y = 20 + this.level4Rects[0][3]; y < this.screenHeight; y += this.level4Rects[1][3]) {
								g.setClip(this.screenWidth - j - this.level4Rects[1][2] / 2, this.screenHeight - y - this.level4Rects[1][3], this.level4Rects[1][2], this.level4Rects[1][3]);
								g.drawImage(this.level4Image, this.screenWidth - j - this.level4Rects[1][2] / 2 - this.level4Rects[1][0], (this.screenHeight - y - this.level4Rects[1][3]) - this.level4Rects[1][1], 0);
							}
						}
					}
					int spareA = 0;
					int spareB = 0;
					// These pieces cover world x 200–294: level4Rects[2] at 287, eight level4Rects[3]
					// posts 10 px apart at 207–277, and level4Rects[4] at 200.
					if (this.cameraX + this.screenWidth > 200 && 294 > this.cameraX) {
						g.setClip(this.screenWidth - (287 - this.cameraX) - 7, this.screenHeight - 10 - this.level4Rects[2][3], this.level4Rects[2][2], this.level4Rects[2][3]);
						g.drawImage(this.level4Image, this.screenWidth - (287 - this.cameraX) - 7 - this.level4Rects[2][0], (this.screenHeight - 10 - this.level4Rects[2][3]) - this.level4Rects[2][1], 0);
						for (int post = 0; post < 8; ++post) {
							g.setClip(this.screenWidth - (207 + post * 10 - this.cameraX) - 10, this.screenHeight - 10 - this.level4Rects[3][3], this.level4Rects[3][2], this.level4Rects[3][3]);
							g.drawImage(this.level4Image, this.screenWidth - (207 + post * 10 - this.cameraX) - 10 - this.level4Rects[3][0], (this.screenHeight - 10 - this.level4Rects[3][3]) - this.level4Rects[3][1], 0);
						}
						g.setClip(this.screenWidth - (200 - this.cameraX) - 7, this.screenHeight - 10 - this.level4Rects[4][3], this.level4Rects[4][2], this.level4Rects[4][3]);
						g.drawImage(this.level4Image, this.screenWidth - (200 - this.cameraX) - 7 - this.level4Rects[4][0], (this.screenHeight - 10 - this.level4Rects[4][3]) - this.level4Rects[4][1], 0);
					}
					// Each prop's right edge sits at its world x, and it uses level4Rects row 11 +
					// index, so level4Rects needs at least 15 rows. A prop is drawn only while propX
					// .. propX + width overlaps the view.
					int[] propX = {420, 210, 140, 340};
					int[] propY = {10, 35, 10, 10};
					for (int prop = 0; prop < 4; ++prop) {
						if (this.cameraX + this.screenWidth > propX[prop] && propX[prop] + this.level4Rects[11 + prop][2] > this.cameraX) {
							g.setClip(this.screenWidth - (propX[prop] - this.cameraX) - this.level4Rects[11 + prop][2], this.screenHeight - propY[prop] - this.level4Rects[11 + prop][3], this.level4Rects[11 + prop][2], this.level4Rects[11 + prop][3]);
							g.drawImage(this.level4Image, this.screenWidth - (propX[prop] - this.cameraX) - this.level4Rects[11 + prop][2] - this.level4Rects[11 + prop][0], (this.screenHeight - propY[prop] - this.level4Rects[11 + prop][3]) - this.level4Rects[11 + prop][1], 0);
						}
					}
					// This sign spans world x 250–284 and is cut from the scenery sheet at (292,
					// 211), 34×18.
					if (this.cameraX + this.screenWidth > 250 && 284 > this.cameraX) {
						g.setClip(this.screenWidth - (250 - this.cameraX) - 34, this.screenHeight - 32 - 18, 34, 18);
						g.drawImage(this.sceneryImage, this.screenWidth - (250 - this.cameraX) - 34 - 292, this.screenHeight - 32 - 18 - 211, 0);
					}
					// The hero is drawn in exactly one of two places. With onBridge it is drawn
					// here, before the player, enemies, pickup and bullets, which then cover it.
					// Otherwise it is drawn after the enemies.
					if (this.onBridge) {
						try {
							// A non-zero invulnerableTicks hides the hero when frameCounter % 10 is 7, 8
							// or 9, so it shows 7 of every 10 frames. Any exception from drawing
							// the hero is swallowed, so the rest of the frame still paints. The
							// extra sprite for playerFrame 23 is outside the try.
							if (this.invulnerableTicks == 0 || this.frameCounter % 10 < 7) {
								if (this.facing == 1) {
									g.setClip(this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[this.playerFrame][2] / 2, this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3], this.frameRects[this.playerFrame][2], this.frameRects[this.playerFrame][3]);
									g.drawImage(this.playerImage, this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[this.playerFrame][2] / 2 - this.frameRects[this.playerFrame][0], (this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3]) - this.frameRects[this.playerFrame][1], 0);
								} else {
									g.setClip(this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[this.playerFrame][2] / 2, this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3], this.frameRects[this.playerFrame][2], this.frameRects[this.playerFrame][3]);
									g.clipRect(this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[this.playerFrame][2] / 2, this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3], this.frameRects[this.playerFrame][2], this.frameRects[this.playerFrame][3]);
									drawMirrored(g, this.playerImage, this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[this.playerFrame][2] / 2, this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3], this.frameRects[this.playerFrame][2], this.frameRects[this.playerFrame][3], this.frameRects[this.playerFrame][0], this.frameRects[this.playerFrame][1]);
								}
							}
						} catch (Exception ex) {}
						// For playerFrame 23 a second sprite, frameRects[25], is centred on the hero
						// 1 px above its top.
						if (this.playerFrame == 23) {
							g.setClip(this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[25][2] / 2, this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3] - 1 - this.frameRects[25][3], this.frameRects[25][2], this.frameRects[25][3]);
							g.drawImage(this.playerImage, this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[25][2] / 2 - this.frameRects[25][0], (this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3] - 1 - this.frameRects[25][3]) - this.frameRects[25][1], 0);
						}
					}
					// The witch is drawn while witchPhase is below 16 and its x ± half its width
					// overlaps the view. A running attack is drawn even off-screen so that it
					// advances to its end.
					if ((this.witchPhase < 16 && this.cameraX < this.witchX + this.witchWidth / 2 && this.witchX - this.witchWidth / 2 < this.cameraX + this.screenWidth) || this.effectStep > 0) {
						if (this.effectStep > 0) {
							if (this.witchFacing == 1) {
								g.setClip(this.screenWidth - (this.witchX - this.cameraX) - this.witchWidth / 2, this.screenHeight - this.witchY - this.witchEffectRects[this.effectStep - 1][3], this.witchEffectRects[this.effectStep - 1][2], this.witchEffectRects[this.effectStep - 1][3]);
								g.drawImage(this.witchEffectImage, this.screenWidth - (this.witchX - this.cameraX) - this.witchWidth / 2 - this.witchEffectRects[this.effectStep - 1][0], (this.screenHeight - this.witchY - this.witchEffectRects[this.effectStep - 1][3]) - this.witchEffectRects[this.effectStep - 1][1], 0);
							} else {
								// This branch anchors the attack frame so that its right edge sits
								// half a witch width to the right of the witch's centre. The
								// other facing puts the left edge at the centre minus half a
								// witch width.
								g.setClip(this.screenWidth - (this.witchX - this.cameraX) - (this.witchEffectRects[this.effectStep - 1][2] - this.witchWidth / 2), this.screenHeight - this.witchY - this.witchEffectRects[this.effectStep - 1][3], this.witchEffectRects[this.effectStep - 1][2], this.witchEffectRects[this.effectStep - 1][3]);
								g.clipRect(this.screenWidth - (this.witchX - this.cameraX) - (this.witchEffectRects[this.effectStep - 1][2] - this.witchWidth / 2), this.screenHeight - this.witchY - this.witchEffectRects[this.effectStep - 1][3], this.witchEffectRects[this.effectStep - 1][2], this.witchEffectRects[this.effectStep - 1][3]);
								drawMirrored(g, this.witchEffectImage, this.screenWidth - (this.witchX - this.cameraX) - (this.witchEffectRects[this.effectStep - 1][2] - this.witchWidth / 2), this.screenHeight - this.witchY - this.witchEffectRects[this.effectStep - 1][3], this.witchEffectRects[this.effectStep - 1][2], this.witchEffectRects[this.effectStep - 1][3], this.witchEffectRects[this.effectStep - 1][0], 0);
							}
						} else {
							g.setClip(this.screenWidth - (this.witchX - this.cameraX) - this.witchWidth / 2, this.screenHeight - this.witchY - this.witchHeight, this.witchWidth, this.witchHeight);
							if (this.witchFacing == 1) {
								// Witch frames sit side by side, witchWidth apart, and
								// witchHeight is the witch's height. The frame changes every 2
								// paints and cycles through 4. At frameCounter 13 the frame is 6 %
								// 4 = 2, source x 2 * witchWidth.
								g.drawImage(this.witchImage, this.screenWidth - (this.witchX - this.cameraX) - this.witchWidth / 2 - this.frameCounter / 2 % 4 * this.witchWidth, this.screenHeight - this.witchY - this.witchHeight, 0);
							} else {
								g.clipRect(this.screenWidth - (this.witchX - this.cameraX) - this.witchWidth / 2, this.screenHeight - this.witchY - this.witchHeight, this.witchWidth, this.witchHeight);
								drawMirrored(g, this.witchImage, this.screenWidth - (this.witchX - this.cameraX) - this.witchWidth / 2, this.screenHeight - this.witchY - this.witchHeight, this.witchWidth, this.witchHeight, this.frameCounter / 2 % 4 * this.witchWidth, 0);
							}
						}
						if (this.effectStep > 0) {
							// The attack animation advances here, inside paint, so its speed
							// follows the paint rate. It runs 1→2→3→4→0: four painted frames, then
							// it ends. The pickup check further down reads the value already
							// advanced, so the pickup reappears in the same paint that ends the
							// attack.
							this.effectStep = (this.effectStep + 1) % 5;
						}
					}
					// For witchPhase 1–14, the effect alternates between two frames, flashWidth
					// apart, on every paint.
					if (this.witchPhase > 0 && this.witchPhase < 15) {
						g.setClip(this.screenWidth - (this.witchX - this.cameraX) - this.flashWidth / 2, this.screenHeight - this.witchY - this.flashHeight, this.flashWidth, this.flashHeight);
						g.drawImage(this.flashImage, this.screenWidth - (this.witchX - this.cameraX) - this.flashWidth / 2 - this.flashWidth * (this.frameCounter % 2), this.screenHeight - this.witchY - this.flashHeight, 0);
					}
					// The first devilCount rows of devils are drawn. In each row, [0] and [1]
					// are the world x and y, [7] selects the devilRects entry, and [3] == 1
					// routes the draw through drawMirrored. The sprite is skipped unless x ±
					// half its width overlaps the view.
					for (int enemy = 0; enemy < this.devilCount; ++enemy) {
						if (this.cameraX < this.devils[enemy][0] + this.devilRects[this.devils[enemy][7]][2] / 2 && this.devils[enemy][0] - this.devilRects[this.devils[enemy][7]][2] / 2 < this.cameraX + this.screenWidth) {
							g.setClip(this.screenWidth - (this.devils[enemy][0] - this.cameraX) - this.devilRects[this.devils[enemy][7]][2] / 2, this.screenHeight - this.devils[enemy][1] - this.devilRects[this.devils[enemy][7]][3], this.devilRects[this.devils[enemy][7]][2], this.devilRects[this.devils[enemy][7]][3]);
							if (this.devils[enemy][3] == 1) {
								g.clipRect(this.screenWidth - (this.devils[enemy][0] - this.cameraX) - this.devilRects[this.devils[enemy][7]][2] / 2, this.screenHeight - this.devils[enemy][1] - this.devilRects[this.devils[enemy][7]][3], this.devilRects[this.devils[enemy][7]][2], this.devilRects[this.devils[enemy][7]][3]);
								drawMirrored(g, this.devilImage, this.screenWidth - (this.devils[enemy][0] - this.cameraX) - this.devilRects[this.devils[enemy][7]][2] / 2, this.screenHeight - this.devils[enemy][1] - this.devilRects[this.devils[enemy][7]][3], this.devilRects[this.devils[enemy][7]][2], this.devilRects[this.devils[enemy][7]][3], this.devilRects[this.devils[enemy][7]][0], this.devilRects[this.devils[enemy][7]][1]);
							} else {
								g.drawImage(this.devilImage, this.screenWidth - (this.devils[enemy][0] - this.cameraX) - this.devilRects[this.devils[enemy][7]][2] / 2 - this.devilRects[this.devils[enemy][7]][0], (this.screenHeight - this.devils[enemy][1] - this.devilRects[this.devils[enemy][7]][3]) - this.devilRects[this.devils[enemy][7]][1], 0);
							}
						}
					}
					if (!this.onBridge) {
						try {
							if (this.invulnerableTicks == 0 || this.frameCounter % 10 < 7) {
								if (this.facing == 1) {
									g.setClip(this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[this.playerFrame][2] / 2, this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3], this.frameRects[this.playerFrame][2], this.frameRects[this.playerFrame][3]);
									g.drawImage(this.playerImage, this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[this.playerFrame][2] / 2 - this.frameRects[this.playerFrame][0], (this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3]) - this.frameRects[this.playerFrame][1], 0);
								} else {
									g.setClip(this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[this.playerFrame][2] / 2, this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3], this.frameRects[this.playerFrame][2], this.frameRects[this.playerFrame][3]);
									g.clipRect(this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[this.playerFrame][2] / 2, this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3], this.frameRects[this.playerFrame][2], this.frameRects[this.playerFrame][3]);
									drawMirrored(g, this.playerImage, this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[this.playerFrame][2] / 2, this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3], this.frameRects[this.playerFrame][2], this.frameRects[this.playerFrame][3], this.frameRects[this.playerFrame][0], this.frameRects[this.playerFrame][1]);
								}
							}
						} catch (Exception ex2) {}
						if (this.playerFrame == 23) {
							g.setClip(this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[25][2] / 2, this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3] - 1 - this.frameRects[25][3], this.frameRects[25][2], this.frameRects[25][3]);
							g.drawImage(this.playerImage, this.screenWidth - (this.playerX - this.cameraX) - this.frameRects[25][2] / 2 - this.frameRects[25][0], (this.screenHeight - this.playerY - this.frameRects[this.playerFrame][3] - 1 - this.frameRects[25][3]) - this.frameRects[25][1], 0);
						}
					}
					// A frogX of -1 means there is no frog. The frog is centred vertically
					// on frogY and is hidden while an attack frame is playing.
					if (this.frogX != -1 && this.cameraX < this.frogX + this.frogWidth / 2 && this.frogX - this.frogWidth / 2 < this.cameraX + this.screenWidth) {
						g.setClip(this.screenWidth - (this.frogX - this.cameraX) - this.frogWidth / 2, this.screenHeight - this.frogY - this.frogHeight / 2, this.frogWidth, this.frogHeight);
						if (this.effectStep == 0) {
							g.drawImage(this.frogImage, this.screenWidth - (this.frogX - this.cameraX) - this.frogWidth / 2 - this.frogWidth * (this.frameCounter / 2 % 4), this.screenHeight - this.frogY - this.frogHeight / 2, 0);
						}
					}
					// An x of -1 marks an empty bullet slot. Kind -1 cycles frames 0–3, changing
					// every 2 paints, and shows only the top half of the row. Any other kind shows
					// the fixed frame 3 + kind at full height; kind 2 uses frame 5, source x 5 *
					// bulletWidth.
					for (int bullet = 0; bullet < this.bulletCount; ++bullet) {
						if (this.bulletX[bullet] != -1) {
							int frame = this.frameCounter / 2 % 4;
							int height = this.bulletHeight / 2;
							if (this.bulletKind[bullet] != -1) {
								frame = 3 + this.bulletKind[bullet];
								height = this.bulletHeight;
							}
							g.setClip(this.screenWidth - (this.bulletX[bullet] - this.cameraX) - this.bulletWidth / 2, this.screenHeight - this.bulletY[bullet] - height, this.bulletWidth, height);
							g.drawImage(this.eggImage, this.screenWidth - (this.bulletX[bullet] - this.cameraX) - this.bulletWidth / 2 - this.bulletWidth * frame, this.screenHeight - this.bulletY[bullet] - height, 0);
						}
					}
				} else if (this.levelType == 2) {
					this.drawLevel2(g);
				} else if (this.levelType == 1) {
					this.drawLevel1(g);
				} else if (this.levelType == 0) {
					this.drawLevel0(g);
				}
				// The HUD is painted after the scene for every play state, and the dialog comes
				// last so that it covers both.
				this.drawHud(g);
				if (this.screenState == 7 || this.screenState == 3 || this.screenState == 10 || this.screenState == 11) {
					this.drawDialog(g);
				}
			}
		}
	}

	public final void updatePlayer() {
		boolean moving = moveVertically();

		if (this.invulnerableTicks > 0) {
			this.invulnerableTicks--;
		}

		if (this.levelType == 0 && this.deathTimer == 0) {
			if (this.throwPhase == -1) {
				if (this.leftHeld) {
					for (int k = 0; k < this.vultureTriggerCount; k++) {
						// This fires once, when a 5 px step carries the player across
						// vultureTriggers[k] - 150, and only while no vultures exist.
						if (this.playerX < this.vultureTriggers[k] - 150 && this.playerX + 5 >= this.vultureTriggers[k] - 150 && this.vultureCount == 0) {
							this.vultures[this.vultureCount][0] = this.vultureTriggers[k];
							this.vultures[this.vultureCount][1] = 50;
							this.vultures[this.vultureCount][2] = 0;
							this.vultures[this.vultureCount][3] = 1 - this.facing;
							this.vultures[this.vultureCount][4] = this.playerX;
							this.vultures[this.vultureCount][5] = 100;
							this.vultures[this.vultureCount][6] = -1;
							this.vultures[this.vultureCount][9] = randomInt(4);
							this.vultures[this.vultureCount][10] = 40;
							this.vultureCount++;
							// Moving the threshold 10000 px further keeps this slot from spawning
							// again.
							this.vultureTriggers[k] += 10000;
						}
					}
					this.playerX += 5;
					this.facing = 0;
				} else if (this.rightHeld) {
					if (this.playerX > 10) {
						this.playerX -= 5;
					}
					this.facing = 1;
				}
			}

			if (this.fireHeld) {
				this.fireHeld = false;
				// Another attack may start once the current one reaches phase 5, where the
				// previous shot has already been fired.
				if (this.bulletCount < 5 && (this.throwPhase == -1 || this.throwPhase >= 5)) {
					this.throwPhase = 0;
				}
			}

			if (this.throwPhase != -1) {
				// The attack phase counts from 1 to 8 and returns to -1 (idle) on reaching 9. The
				// shot leaves at phase 5.
				this.throwPhase++;
				if (this.throwPhase == 9) {
					this.throwPhase = -1;
				}
			}

			if (this.throwPhase == 5) {
				GameCanvas.musicController.playTrack(1);
				// pick the nearest target in front of the player
				int nearest = -1;
				// The starting value is a "none found" sentinel. The compared values are squared
				// distances, kept small by the two-thirds screen width window.
				int bestDist = 10000000;
				for (int b = 0; b < this.vultureCount; b++) {
					// Bombs with [5] == 10 are skipped. A target must lie ahead of the player with
					// 20 px of slack and within two thirds of the screen width.
					if (this.vultures[b][5] != 10
							&& (this.facing == 0 && this.vultures[b][0] + 20 > this.playerX || this.facing == 1 && this.vultures[b][0] - 20 < this.playerX)
							&& this.playerX - this.vultures[b][0] < this.screenWidth * 2 / 3
							&& this.playerX - this.vultures[b][0] > -(2 * this.screenWidth) / 3
							&& bestDist > (this.playerX - this.vultures[b][0]) * (this.playerX - this.vultures[b][0]) + (this.frameRects[0][3] / 2 - this.vultures[b][1]) * (this.frameRects[0][3] / 2 - this.vultures[b][1])) {
						nearest = b;
						bestDist = (this.playerX - this.vultures[b][0]) * (this.playerX - this.vultures[b][0]) + (this.frameRects[0][3] / 2 - this.vultures[b][1]) * (this.frameRects[0][3] / 2 - this.vultures[b][1]);
					}
				}

				this.bulletX[this.bulletCount] = this.playerX;
				this.bulletY[this.bulletCount] = this.playerY + this.frameRects[0][3] / 2;
				this.bulletKind[this.bulletCount] = -1;

				// On alternate shots, a mover with [7] == 0 within 100 px ahead cancels the
				// target, and the shot flies straight.
				if (this.alternateShot == 1 && nearest != -1) {
					for (int b = 0; b < this.bearCount; b++) {
						if (this.facing == 0 && this.bears[b][7] == 0 && this.bears[b][0] - this.playerX >= 0 && this.bears[b][0] - this.playerX < 100
								|| this.facing == 1 && this.bears[b][7] == 0 && this.bears[b][0] - this.playerX <= 0 && this.bears[b][0] - this.playerX > -100) {
							nearest = -1;
							break;
						}
					}
				}

				if (nearest != -1) {
					this.bulletTargetY[this.bulletCount] = this.vultures[nearest][1];
					if (this.vultures[nearest][3] == 0) {
						// The aim point sits 15 px to one side of the bomb, depending on
						// vultures[nearest][3].
						this.bulletTargetX[this.bulletCount] = this.vultures[nearest][0] - 15;
					} else {
						this.bulletTargetX[this.bulletCount] = this.vultures[nearest][0] + 15;
					}
				} else {
					// With no target, the shot aims 100 px ahead at the same height.
					this.bulletTargetY[this.bulletCount] = this.bulletY[this.bulletCount];
					if (this.facing == 0) {
						this.bulletTargetX[this.bulletCount] = this.playerX + 100;
					} else {
						this.bulletTargetX[this.bulletCount] = this.playerX - 100;
					}
				}

				addPath(this.bulletX[this.bulletCount], this.bulletY[this.bulletCount], this.bulletTargetX[this.bulletCount], this.bulletTargetY[this.bulletCount]);
				this.alternateShot = 1 - this.alternateShot;
			}

			for (int k = 0; k < this.bulletCount; k++) {
				stepPath(k);
			}

			for (int k = 0; k < this.flowerSets[this.levelType].length; k++) {
				// Coin state 0 means untouched, 1 to 29 is counting, and 30 stays collected.
				if (this.flowerSets[this.levelType][k][2] > 0 && this.flowerSets[this.levelType][k][2] < 30) {
					this.flowerSets[this.levelType][k][2]++;
				} else if (this.playerX - this.flowerSets[this.levelType][k][0] < 10
						&& this.playerX - this.flowerSets[this.levelType][k][0] > -10
						&& this.flowerSets[this.levelType][k][2] == 0) {
					this.flowerSets[this.levelType][k][2] = 1;
					this.respawnX = this.playerX;
					this.respawnY = this.playerY;
					// Progress is saved the moment a coin is taken.
					GameCanvas.saveSettings(this.levelType, this.lives, this.score, this.unlockedModes, this.playerX, this.playerY, this.witchPhase, this.devilCount, this.witchHealth, this.exitX, this.exitY);
				}
			}
		} else if (this.levelType == 1 && this.deathTimer == 0) {
			// Bounds are checked before the step, so with a step larger than the margin the player
			// can pass 20 or 914.
			if (this.leftHeld) {
				if (this.playerX > 20) {
					this.playerX -= this.playerLeftStep;
				}
				this.facing = 0;
			} else if (this.rightHeld) {
				if (this.playerX < 914) {
					this.playerX += this.playerRightStep;
				}
				this.facing = 1;
			}

			if (this.upHeld || hintPending) {
				int allOn = 1;
				for (int anchor = 0; anchor < anchorPoints.length; anchor++) {
					// An anchor is reached within 15 px of its centre (x plus half the HUD rect
					// width) and within 1 px vertically, since the bounds are strict.
					if (anchorPoints[anchor][0] + this.doorRects[0][2] / 2 - this.playerX < 15
							&& anchorPoints[anchor][0] + this.doorRects[0][2] / 2 - this.playerX > -15
							&& anchorPoints[anchor][1] - this.playerY < 2
							&& anchorPoints[anchor][1] - this.playerY > -2) {
						// A pending hint is used up at the first anchor in reach, and that
						// anchor's state is left unchanged.
						if (hintPending) {
							hintPending = false;
							layoutText(GameMidlet.getText(29), this.screenWidth / 2 - 60, this.screenHeight - 50, 120);
							this.screenState = 11;
						} else if (anchorPoints[anchor][2] == 2) {
							this.upHeld = false;
							bonusEnabled = true;
							anchorPoints[anchor][2] = 1;
							layoutText(GameMidlet.getText(30), this.screenWidth / 2 - 60, this.screenHeight - 50, 120);
							this.screenState = 11;
							GameCanvas.saveSettings(this.levelType, this.lives, this.score, this.unlockedModes, this.playerX, this.playerY, this.witchPhase, this.devilCount, this.witchHealth, this.exitX, this.exitY);
						} else if (anchorPoints[anchor][2] == 0) {
							this.upHeld = false;
							this.currentAnchor = anchor;
							this.screenState = 5;
							this.pressedDigit = -1;
							this.answer = randomInt(10);
							this.progress = 0;
						}
					}
					// Anchor state 0 opens the puzzle, state 2 turns into 1 and enables bonus
					// targets, and state 1 counts as done. An anchor set to 1 above is counted in
					// the same pass, so the last one ends the level at once.
					allOn &= anchorPoints[anchor][2] == 1 ? 1 : 0;
				}

				if (allOn != 0) {
					this.continueRequested = false;
					showLevelDoneText();
					this.screenState = 3;
					GameCanvas.musicController.playTrack(4);
				}
			}

			// Together with the bulletCount < 5 check below, the shot limit is the smaller of
			// maxBullets and 5.
			if (this.fireHeld && this.bulletCount < this.maxBullets && (this.throwPhase == -1 || this.throwPhase >= 5)) {
				this.throwPhase = 0;
			}

			if (this.throwPhase != -1) {
				this.throwPhase++;
				if (this.throwPhase == 9) {
					this.throwPhase = -1;
				}
			}

			// s == -1 stands for a shot fired in this tick, the others retarget flying bullets
			for (int s = -1; s < this.bulletCount; s++) {
				int bullet = s;
				if (s == -1) {
					if (this.throwPhase != 5 || this.bulletCount >= 5) {
						continue;
					}
					bullet = this.bulletCount;
				}

				// This runs for every bullet in flight, so a fire press is dropped rather than
				// buffered while any bullet exists.
				this.fireHeld = false;
				int targetX = this.playerX;
				int targetY = this.playerY + this.frameRects[0][3] / 2;
				if (bullet != this.bulletCount) {
					targetX = this.bulletX[bullet];
					targetY = this.bulletY[bullet];
				}

				int hit = -1;
				int bestDist = 10000000;
				for (int e = 0; e < this.mouseCount; e++) {
					// An enemy is eligible only if bonus targets are on or its [3] == 1, and only
					// if it is ahead, has [7] == 0 and lies within half a screen of the player.
					// The nearest one to the bullet is chosen, aiming 10 px below its y.
					if ((bonusEnabled || this.mice[e][3] == 1)
							&& (this.mice[e][0] > this.playerX && this.facing == 1 || this.mice[e][0] < this.playerX && this.facing == 0)
							&& this.mice[e][7] == 0
							&& this.playerY + this.frameRects[0][3] / 2 - this.mice[e][1] - 10 < this.screenHeight / 2
							&& this.playerY + this.frameRects[0][3] / 2 - this.mice[e][1] - 10 > -this.screenHeight / 2
							&& this.playerX - this.mice[e][0] < this.screenWidth / 2
							&& this.playerX - this.mice[e][0] > -this.screenWidth / 2
							&& bestDist > (targetX - this.mice[e][0]) * (targetX - this.mice[e][0]) + (targetY - this.mice[e][1] - 10) * (targetY - this.mice[e][1] - 10)) {
						hit = e;
						bestDist = (targetX - this.mice[e][0]) * (targetX - this.mice[e][0]) + (targetY - this.mice[e][1] - 10) * (targetY - this.mice[e][1] - 10);
					}
				}

				int tx = 0;
				int ty = 0;
				if (hit != -1) {
					// A flying bullet keeps following an enemy only while its stored aim point
					// (bulletTargetX, bulletTargetY) is within 5 px of that enemy's aim point. A new shot
					// always takes the nearest enemy.
					if (this.bulletTargetY[bullet] - (this.mice[hit][1] + 10) <= 5 && this.bulletTargetY[bullet] - (this.mice[hit][1] + 10) >= -5
							&& this.bulletTargetX[bullet] - this.mice[hit][0] <= 5 && this.bulletTargetX[bullet] - this.mice[hit][0] >= -5
							|| bullet == this.bulletCount) {
						ty = this.mice[hit][1] + 10;
						tx = this.mice[hit][0];
					}
				} else if (bullet == this.bulletCount) {
					ty = targetY;
					if (this.facing == 0) {
						tx = this.playerX - 100;
					} else {
						tx = this.playerX + 100;
					}
				}

				if (bullet == this.bulletCount) {
					this.bulletKind[bullet] = -1;
					addPath(targetX, targetY, tx, ty);
					GameCanvas.musicController.playTrack(1);
				} else if (hit != -1) {
					setTarget(bullet, tx, ty);
				}
			}

			for (int k = 0; k < this.bulletCount; k++) {
				stepPath(k);
			}
		} else if (this.levelType == 2 && this.deathTimer == 0) {
			if (this.leftHeld) {
				if (this.playerX > 25) {
					this.playerX -= 5;
				}
				this.facing = 0;
			} else if (this.rightHeld) {
				if (this.playerX < this.levelWidth - 25) {
					this.playerX += 5;
				}
				this.facing = 1;
			}

			// pickupX holds the pickup's x, and -1 means it is gone.
			if (this.pickupX != -1 && this.playerX - this.pickupX < 10 && this.playerX - this.pickupX > -10) {
				this.unlockedModes = 1;
				this.pickupX = -1;
				this.pickupMessageTimer = 50;
			}

			// After pickup, the bonus stays for 49 more ticks before it is removed.
			if (this.bonusX != -1 && this.bonusStep > 0) {
				this.bonusStep++;
				if (this.bonusStep == 50) {
					this.bonusX = -1;
				}
			}

			if (this.bonusX != -1 && this.bonusStep == 0 && this.playerX - this.bonusX < 10 && this.playerX - this.bonusX > -10 && this.playerY - this.bonusY < 10 && this.playerY - this.bonusY > -10) {
				this.bonusStep = 1;
				this.bonusesLeft--;
				if (this.bonusesLeft == 0) {
					this.exitX = this.witchX;
					this.exitY = this.witchY;
					// keep the exit inside the level bounds
					while (this.exitX > this.levelWidth - 60) {
						this.exitX -= 10;
					}
					while (this.exitX < 60) {
						this.exitX += 10;
					}
					this.witchY = 0;
					this.witchPhase = 21;
				}
			}
		} else if (this.levelType == 3 && this.deathTimer == 0) {
			// Level 3 is mirrored: left raises x and right lowers it. Both keys may apply in one
			// tick, and right sets the final facing.
			if (this.leftHeld) {
				if (this.playerX < 490) {
					this.playerX += 5;
				}
				this.facing = 0;
			}
			if (this.rightHeld) {
				if (this.playerX > this.leftBound) {
					this.playerX -= 5;
				}
				this.facing = 1;
			}
		}

		if ((this.levelType == 2 || this.levelType == 3) && this.deathTimer == 0) {
			// The exit uses the same 15 px / 1 px reach rule as the anchors.
			if (this.upHeld
					&& this.exitX + this.doorRects[0][2] / 2 - this.playerX < 15
					&& this.exitX + this.doorRects[0][2] / 2 - this.playerX > -15
					&& this.exitY - this.playerY < 2
					&& this.exitY - this.playerY > -2) {
				this.continueRequested = false;
				showLevelDoneText();
				this.screenState = 3;
				GameCanvas.musicController.playTrack(4);
			}

			// Firing here also requires selectedMode 0.
			if (this.fireHeld && this.bulletCount < this.maxBullets && (this.throwPhase == -1 || this.throwPhase >= 5) && this.selectedMode == 0) {
				this.throwPhase = 0;
			}

			if (this.throwPhase != -1) {
				this.throwPhase++;
				if (this.throwPhase == 9) {
					this.throwPhase = -1;
				}
			}

			// s == -1 stands for a shot fired in this tick, the others retarget flying bullets
			for (int s = -1; s < this.bulletCount; s++) {
				int bullet = s;
				if (s == -1) {
					if (this.throwPhase != 5 || this.bulletCount >= 5) {
						continue;
					}
					bullet = this.bulletCount;
				} else if (this.devilCount <= 0) {
					break;
				}

				// With selectedMode 1, the fire key stays held and drives the crouch frame below.
				if (this.selectedMode == 0) {
					this.fireHeld = false;
				}

				int targetX = this.playerX;
				int targetY = this.playerY + this.frameRects[0][3] / 2;
				if (bullet != this.bulletCount) {
					targetX = this.bulletX[bullet];
					targetY = this.bulletY[bullet];
				}

				int hit = -1;
				int bestDist = 10000000;
				for (int e = 0; e < this.devilCount; e++) {
					if (this.devils[e][2] == 0
							&& (this.levelType == 2 && (this.facing == 0 && this.devils[e][0] < this.playerX || this.facing == 1 && this.devils[e][0] > this.playerX)
							|| this.levelType == 3 && (this.facing == 0 && this.devils[e][0] > this.playerX || this.facing == 1 && this.devils[e][0] < this.playerX))
							&& targetX - this.devils[e][0] < this.screenWidth / 2
							&& targetX - this.devils[e][0] > -this.screenWidth / 2
							&& bestDist > (targetX - this.devils[e][0]) * (targetX - this.devils[e][0]) + (targetY - this.devils[e][1] - 10) * (targetY - this.devils[e][1] - 10)) {
						hit = e;
						bestDist = (targetX - this.devils[e][0]) * (targetX - this.devils[e][0]) + (targetY - this.devils[e][1] - 10) * (targetY - this.devils[e][1] - 10);
					}
				}

				int tx = 0;
				int ty = 0;
				if (hit != -1) {
					ty = this.devils[hit][1] + 10;
					if (this.devils[hit][3] == 0) {
						tx = this.devils[hit][0];
					} else {
						tx = this.devils[hit][0];
					}
				} else {
					ty = targetY;
					// The straight-shot direction is mirrored in the same way.
					if (this.facing == 0 && this.levelType == 2 || this.facing == 1 && this.levelType == 3) {
						tx = this.playerX - 100;
					} else {
						tx = this.playerX + 100;
					}
				}

				if (bullet == this.bulletCount) {
					this.bulletKind[bullet] = -1;
					addPath(targetX, targetY, tx, ty);
					GameCanvas.musicController.playTrack(1);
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
						this.bulletTargetX[s] = this.bulletTargetX[s + 1];
						this.bulletTargetY[s] = this.bulletTargetY[s + 1];
						this.bulletDirection[s] = this.bulletDirection[s + 1];
						this.bulletSteps[s] = this.bulletSteps[s + 1];
						this.bulletKind[s] = this.bulletKind[s + 1];
					}
					this.bulletCount--;
				}
			}
		}

		// A jump starts only when not dashing, up is held, moveVertically() returned true and no
		// attack is running.
		if (this.jumpStep == this.jumpOffsets.length) {
			if (this.deathTimer == 0 && upHeld && moving && this.throwPhase == -1) {
				this.jumpStep = 0;
			}
		} else {
			playerY += this.jumpOffsets[this.jumpStep];
			this.jumpStep++;
		}

		if (this.deathTimer > 0) {
			// Dashing clears all bullets every tick.
			this.bulletCount = 0;

			if (this.deathTimer == 13) {
				GameCanvas.musicController.playTrack(2);
			}

			// Ticks 1 to 12 cycle frames 33 to 36. Ticks 13 to 22 step through a 6-frame row
			// chosen by deathRow, two ticks per frame: deathRow 1 at tick 17 gives 7 + 6 + 2 =
			// 15. The row's last frame is then held until tick 30.
			if (this.deathTimer <= 12) {
				this.playerFrame = 33 + (this.deathTimer - 1) % 4;
			} else if (this.deathTimer <= 22) {
				this.playerFrame = 7 + 6 * this.deathRow + (this.deathTimer - 13) / 2;
			} else if (this.deathTimer < 30) {
				this.playerFrame = 7 + 6 * this.deathRow + 5;
			} else {
				retryLevel();
			}

			// The timer is re-read after retryLevel(), so it advances only if it is still
			// running.
			if (this.deathTimer != 0) {
				this.deathTimer++;
			}
		} else if ((this.levelType == 2 || this.levelType == 3) && !this.leftHeld && !this.rightHeld && this.fireHeld && this.selectedMode == 1) {
			this.playerFrame = 24;
		} else if (this.throwPhase != -1) {
			// The phase is already at least 1 here, so frames 37 to 44 are used.
			this.playerFrame = 37 + this.throwPhase - 1;
		} else if (this.jumpStep < this.jumpOffsets.length) {
			// jumpStep is 0 only on the tick the jump started.
			if (this.jumpStep == 0) {
				this.playerFrame = 28;
			} else if (this.jumpStep < this.jumpOffsets.length - 1) {
				this.playerFrame = 29;
			} else {
				this.playerFrame = 30;
			}
		} else if (!moving) {
			// Frame 31 is shown while moveVertically() returns false. The first tick after that
			// shows frame 32.
			this.playerFrame = 31;
		} else if (this.playerFrame == 31) {
			this.playerFrame = 32;
		} else if (!this.leftHeld && !this.rightHeld) {
			// The idle cycle lasts 150 ticks. Ticks 70 to 77 show frames 19 to 22 at two ticks
			// each (75 gives 21), and ticks 78 to 94 hold frame 23.
			this.idleTicks = (this.idleTicks + 1) % 150;
			if (this.idleTicks >= 70 && this.idleTicks < 78) {
				this.playerFrame = 19 + (this.idleTicks - 70) / 2;
			} else if (this.idleTicks >= 78 && this.idleTicks < 95) {
				this.playerFrame = 23;
			} else {
				this.playerFrame = 0;
			}
		} else {
			// Walking loops frames 0 to 6 and restarts the idle cycle.
			this.walkFrame = (this.walkFrame + 1) % 7;
			this.playerFrame = this.walkFrame;
			this.idleTicks = 0;
		}

		updateCamera();
	}
}
