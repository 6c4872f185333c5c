package com.talbevan.ruthe;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * A Canvas that drives itself: the constructor starts a thread that runs this object's run().
 */
public final class GameCanvas2 extends Canvas implements Runnable 
{
	private boolean loaded=false;
	private boolean suspended=false;
	private long startTime;
	private long lastFrameTime;
	
	private Image bufferImage;
	
	private Image splashImage;
	
	private long pauseTime=0L;
	
	private Vector messages;
	
	private int score;
	private int level;
	private int lives;
	private int bonus;
	
	private boolean gameOver;
	private boolean levelComplete;
	private boolean showMenu;
	
	/**
	 * Static, so the value is shared by every instance of this class.
	 */
	public static boolean hintPending;	
	public static boolean bonusEnabled;	
	
	private Image heroSheet;
	/**
	 * Rectangles are {x, y, width, height} laid side by side on one strip: each x is the previous
	 * x plus the previous width, e.g. 40+43 = 83.
	 */
	private final int[][] heroFrames={{0,0,40,44},{40,0,43,44},{83,0,47,44},{130,0,46,44}};
	
	private int heroFrame=0;
	
	private Image backgroundImage;
	
	private Image groundImage;
	
	private Image skyImage;
	
	private Image[] digitImages;
	
	private Image panelImage;
	
	private Image bulletImage;
	
	private Image enemyImage;
	
	private Image bossImage;
	
	private Image itemImage;
	
	private Image explosionImage;
	
	private Image smokeImage;
	
	private Image treeImage;
	
	private Image houseImage;
	
	private Image fenceImage;
	
	private Image grassImage;
	
	private Image cloudImage;
	
	private Image sunImage;
	
	private Image birdImage;
	
	private Image signImage;
	
	private Image arrowImage;
	
	private Image cursorImage;
	
	private Image[] iconImages;
	
	private Image logoImage;
	
	private Image frameImage;
	
	private Image buttonImage;
	
	private Image dialogImage;
	
	private Image starImage;
	
	private Image heartImage;
	
	private Image coinImage;
	
	private Image markerImage;
	
	private int cameraX;

	private int cameraY;

	private int viewWidth;
	
	private int viewHeight;
	
	private int scrollX;
	
	private int scrollY;
	
	private int targetX;
	
	private int targetY;
	
	private int heroX;
	
	private int heroY;
	
	private int heroSpeedX;
	
	private int heroSpeedY;
	
	private int heroDirection;
	
	private int heroState;
	
	private int heroTimer;
	
	private int jumpHeight;
	
	private int jumpPhase;
	
	private int animTick;

	private int animDelay;
	
	private int blinkTimer;
	
	private int shakeTimer;
	
	private int shakeOffset;
	
	private int fadeLevel;
	
	private boolean jumping;
	
	private int[] xPositions;
	
	private int[] yPositions;
	
	// cosine of 0..90 degrees in 5-degree steps, scaled by 1000
	private final int[] cosTable={1000,996,984,965,939,906,866,819,766,707,642,573,500,422,342,258,173,87,0};
	
	/**
	 * Starts at 0, then counts down from 8 to 1.
	 */
	private final int[] frameSequence={0,8,7,6,5,4,3,2,1};
	
	/**
	 * Reads frameSequence.length, so frameSequence must stay declared above it; the value is 9.
	 */
	private int sequenceLength=frameSequence.length;
	
	private int sequenceIndex=0;

	private int sequenceTick=0;

	private int sequenceStep=0;
	
	private Image propsImage;
	
	private Image decorImage;	
	
	private int[][] activeRects;	
	
	private final int[][] characterFrames={{0,0,18,38},{18,0,18,38},{36,0,23,38},{59,0,18,38},{77,0,18,38},{95,0,23,38},{118,0,18,38},
							 {0,38,21,38},{21,38,28,38},{49,38,19,42},{68,38,18,46},{86,38,18,37},{104,38,18,38},{122,38,18,38},
							 {0,76,22,36},{22,80,35,30},{57,84,39,23},{96,76,44,21},{93,97,47,16},{0,112,20,32},{20,110,22,32},{42,110,21,32},{85,113,20,32},
							 {63,118,22,32},{105,113,23,38},{73,107,8,9},
							 {140,0,20,36},{140,36,20,35},{160,0,19,33},{160,33,18,35},{140,71,18,35},{128,115,23,36},{158,71,18,31},{179,0,23,46},{177,56,25,46}, 
							 {151,106,23,45},{174,107,23,44},{0,144,19,38},{19,142,25,38},{44,150,30,37},{74,151,24,38},{98,151,27,36},{125,152,30,35},{155,151,31,41},{186,151,27,36}};
	
	private final int[][] bannerFrames={{0,65,65,21},{0,34,108,31},{0,0,119,34}};
	
	private final int[][] scaledFrames={{141,51,21,14},{126,65,30,22},{141,0,26,51},{95,61,31,25},{95,0,46,61},{61,0,34,69},{0,0,61,77}};
	
	private static int[][] iconFrames={{0,0,16,46},{16,0,16,46},{32,0,8,30},{40,0,8,30},{48,0,16,24},
		{32,30,16,16},{48,30,16,16}};

	private final int[][] arcPath;
	
	private final int[][] smallIconFrames;
	
	private final int[][] smallArcPath;
	
	private final int[][] poleFrames;
	
	private final int[][] nearObjects;

	private final int[][] farObjects;
	
	private final int[][][] waypoints;
	
	/**
	 * Static fields initialize in textual order, so iconFrames must stay above this line and this
	 * line above anchorPoints. With iconFrames[4][3] = 24 this gives 24*3/4-2 = 16, which becomes
	 * anchorPoints[0][1].
	 */
	private static int iconBaseline=iconFrames[4][3]*3/4-2;
	
	public static int[][] anchorPoints={{580,iconBaseline,0,0},{150,400,0,0},{150,560,0,0},{726,400,0,0},{726,560,0,0},{438,720,0,0},{443,880,1,0}};
	
	private int anchorIndex;

	private final int[][] stickFrames;
	
	private int zoneStart;
	
	private int zoneLength;
	
	private final int[][] zoneFrames;
	
	private final int[][] zoneObjects;
	
	private final int[][] rockFrames;
	private final int[][] enemyFrames;    
	
	private final int[][][] actorFrames;
	
	private final int[][] hudFrames;
	
	private int groundLevel;
	
	private int tileCount;
	
	private int tileSpan;
	
	private int stageX;
	
	private int stageY;
	
	private int stageWidth;
	
	private int stageHeight;
	
	private int stageTimer;
	
	private final int[][] effectFrames;
	
	private int effectX;
	
	private int effectY;
	
	private int effectFrame;
	
	private int effectTimer;
	
	private int bossX;
	
	private int bossY;
	
	private int bossFrame;
	
	private int bossHealth;
	
	private int bossTimer;
	
	private int bossState;
	
	private int bossDirection;
	
	private final int[][] objectFrames;
	
	private final int[][] gapRanges;
	
	private int gapIndex;
	
	private boolean falling;
	
	private int fallSpeed;
	
	private int fallDistance;

	int cellWidth;

	int cellHeight;
	
	private int[][] cellLayout;	
	
	private int cellCount;
	
	private int[][] cellStates;
	
	private boolean keyLeft;
	
	private boolean keyRight;	
	
	private boolean keyUp;

	private boolean keyDown;

	private long lastKeyTime;
	
	private int menuIndex;
	
	private int menuCount;
	
	private int menuOffset;
	
	private int dialogIndex;	

	private int dialogTimer;
	
	private int textScroll;	
	
	private int textLine;
	
	private int textLength;
	
	private int textDelay;
	
	private int[] particleX;
	
	private int[] particleY;

	private int[] particleSpeedX;
	
	private int[] particleSpeedY;
	
	private int[] particleLife;
	
	private int[] particleType;
	
	private int particleIndex;
	
	private int[] particleFrame;
	
	private int particleCount;
	
	private int maxParticles;
	
	private int[] bonusValues;
	
	private int[][] bonusRects;
	
	private int bonusCount;
	
	private int bonusTimer;
	
	private int[][] pickupRects;
	
	private int pickupCount;
	
	private int pickupTimer;
	
	private int comboCount;	

	private int comboTimer;

	private int hitCount;
	
	private int missCount;
	
	private int streak;
	
	private int bestStreak;
	
	private int maxStreak;
	
	private int timeLeft;
	
	private int goalStart;
	
	private int goalEnd;
	
	private int goalX;
	
	private int goalY;
	
	private int highScore;
	
	private Font smallFont;
	
	private Font smallBoldFont;
	
	private Font largeBoldFont;

	public int selectedOption;
	
	private int menuState;
	
	private int menuX;
	
	private int menuY;
	
	private boolean soundOn;

	private boolean vibrationOn;	

	private boolean helpShown;

	private boolean confirmExit;
	
	private int frameCounter;

	private int tickCounter;

	private int elapsedSeconds;	
	
	private int loadStep;	
	
	private int loadTotal;

	private int progressWidth;

	private int progressX;
	
	private int progressY;
	
	private int popupX;

	private int popupY;	
	
	private int lineSpacing;
	
	private int margin;
	
	private int textWidth;
	
	private int textHeight;
	
	private int softKeyLeft;
	
	private int softKeyRight;
	
	private int pressedKey;
	
	private int releasedKey;
	
	private int repeatCount;
	
	private int repeatDelay;
	
	private int pointerX;
	
	private int pointerY;
	
	private int dragDistance;
	
	private int screenWidth;
	
	private int screenHeight;
	
	Thread gameThread;
	private Random random;
	public GameMidlet midlet2;

	public GameCanvas2()
	{
		int[][] iconRects={{74,31,16,14},{26,0,48,41},{0,0,26,50},{0,57,16,14},{58,41,16,14},
				{90,0,14,37},{74,45,13,28},{90,37,13,14},{90,51,14,5},{0,50,25,7},{25,55,46,23},
				{29,41,16,14},{45,41,13,14},{104,0,45,46},{104,46,30,30}};
		// Each entry is {x, y, value}; y falls from 64 to 0 as x goes from 0 to 64, stays at 0 up
		// to x 128, then climbs back to 64 at x 192.
		arcPath=new int[][]{{0,64,0},{16,48,0},{32,32,0},{48,16,0},{64,0,0},{80,0,2},{88,0,4},{104,0,4},{120,0,3},{128,0,1},
			  {144,16,1},{160,32,1},{176,48,1},{192,64,1}};
		// Roughly three-quarter-size versions of the first five iconFrames entries; for example
		// 16x46 becomes 12x35.
		smallIconFrames=new int[][]{{0,0,12,35},{12,0,12,35},{24,0,7,23},{31,0,7,23},{38,0,12,19}};
		// Follows arcPath at roughly three-quarter scale, with the same third-column values: x
		// steps of 16 become 12 and the starting y of 64 becomes 48.
		smallArcPath=new int[][]{{0,48,0},{12,36,0},{24,24,0},{36,12,0},{48,0,0},{60,0,2},{67,0,4},{79,0,4},{91,0,3},{98,0,1},{110,12,1},{122,24,1},{134,36,1},{146,48,1}};
		poleFrames=new int[][]{{0,0,6,27},{6,0,14,13},{6,13,3,11}};
		nearObjects=new int[][]{{30,6},{200,5},{450,5},{700,5},{900,5},{1050,5},{150,4},{550,4},{1070,4},{1360,4},
			{70,3},{410,3},{830,3},{150,2},{450,2},{750,2},{300,1},{600,1},{900,1},{200,0},{500,0},{800,0}};
		farObjects=new int[][]{{1400,6},{1650,6},{1900,6},{2300,6},{2600,6},{3000,6},{3400,6},{3700,6},
			{1520,5},{1700,5},{1950,5},{2200,5},{2500,5},{2900,5},{3200,5},{3560,5},{3900,5},
			{1400,4},{1600,4},{2000,4},{2150,4},{1450,3},{1750,3},{1950,3},{2100,3},{2400,3},
			{1500,2},{1800,2},{1900,2},{2200,2},{1000,1},{1300,1},{1600,1},{1100,0},{1400,0},{1500,0}};
		waypoints=new int[][][]{{{1000,0,0},{2000,0,0},{3000,0,0},{4000,0,0},{4600,0,0},{5000,0,0}}};
		anchorIndex=0;
		stickFrames=new int[][]{{0,0,5,79},{5,0,3,76},{8,0,5,79},{13,0,3,76},{16,0,7,57},{23,0,3,77},{26,0,3,79},{29,0,2,79},{31,0,3,70},
				  {34,0,3,70}};
		zoneStart=4200;
		zoneLength=992;
		zoneFrames=new int[][]{{0,0,41,55},{41,0,9,13},{50,0,9,13},{41,13,16,14},{59,0,24,32},{83,0,42,53},{40,32,42,25},{146,30,9,29},
			  {125,0,30,30},{125,30,21,39},{70,57,55,19}};
		// Positions are built from zoneStart and zoneLength, so those two must be assigned first;
		// for example zoneStart+zoneLength-20 is 4200+992-20 = 5172, and zoneStart-100 is 4100.
		// The third values lie within 0..10, the index range of zoneFrames.
		zoneObjects=new int[][]{{zoneStart+320,15,4},{zoneStart+395,0,5},{zoneStart+zoneLength-20,0,5},{zoneStart+zoneLength-150,29,6},
							   {zoneStart+zoneLength-150-16,0,7},{zoneStart-50,0,8},{zoneStart-100,0,10}};
		rockFrames=new int[][]{{0,0,38,32},{38,0,40,20},{40,20,38,26},{0,32,40,18}};
		enemyFrames=new int[][]{{0,0,45,46},{45,0,45,46},{90,0,45,46},{135,0,30,30}};
		// Two frame sets of 15 entries each. In the second set, entries 8 to 11 are empty arrays,
		// so reading x, y, width or height from them throws ArrayIndexOutOfBoundsException.
		actorFrames=new int[][][]{{{0,0,24,45},{24,0,23,45},{49,0,23,45},{73,0,23,45},{0,45,23,45},{23,45,25,49},{48,45,25,49},{73,45,23,45},
			{96,0,36,45},{132,0,36,45},{96,45,36,45},{132,0,36,45},{168,0,37,39},{168,39,57,21},{205,0,14,21}},
			{{0,0,35,38},{35,0,32,38},{67,0,35,36},{102,0,30,37},{0,38,31,35},{31,38,30,38},{61,38,31,39},
			{92,37,32,31},new int[0],new int[0],new int[0],new int[0],{132,0,34,43},{124,43,47,15},{124,58,16,22}}};
		// Entries 1 to 7 are seven 10x82 cells placed side by side from x 80 to x 140.
		hudFrames=new int[][]{{0,0,16,16},{80,0,10,82},{90,0,10,82},{100,0,10,82},{110,0,10,82},{120,0,10,82},{130,0,10,82},{140,0,10,82},{80,82,74,20},
			{154,64,82,22},{154,86,78,22},{260,0,22,39},{236,49,40,60},{0,0,80,103},{150,0,60,64},{210,0,50,49},{210,49,14,9},{210,58,13,6},{266,39,10,17},
			{224,49,8,14},{232,49,5,8}};
		groundLevel=400;
		tileCount=7;
		// 16 times tileCount, so 112 with tileCount 7; it is computed once here and does not
		// follow later changes to tileCount.
		tileSpan=16*tileCount;
		effectFrames=new int[][]{{0,0,52,44},{52,0,48,44},{0,44,43,44},{43,44,48,44},{100,0,49,42},{91,42,30,34},{121,42,19,29},{140,42,12,18},{140,60,6,9}};
		objectFrames=new int[][]{{0,0,45,30},{45,0,30,51},{22,30,7,30},{29,30,10,30},{0,60,7,30},{67,34,5,14},{44,62,57,11},{66,51,35,11},{0,34,18,27},{18,34,15,32},{33,34,19,28},{101,0,70,49},{101,49,50,57},{151,49,30,33},{0,30,22,30}};
		gapRanges=new int[][]{{142,40,25},{203,32,88},{340,33,22},{420,30,60}};
		gapIndex=0;
		cellWidth=20;
		cellHeight=13;
		// cellLayout[0] has length zero, so indexing into it throws
		// ArrayIndexOutOfBoundsException.
		cellLayout=new int[][]{new int[0]};
		keyLeft=false;
		keyRight=false;
		keyUp=false;
		keyDown=false;
		lastKeyTime=0L;
		particleCount=0;
		maxParticles=5;
		bonusCount=0;
		bonusTimer=0;
		pickupCount=0;
		pickupTimer=0;
		maxStreak=9;
		goalStart=1400;
		goalEnd=2376;
		highScore=0;
		smallFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		smallBoldFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
		largeBoldFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
		selectedOption=0;
		menuState=0;
		soundOn=false;
		vibrationOn=false;
		helpShown=false;
		confirmExit=false;
		frameCounter=0;
		tickCounter=0;
		elapsedSeconds=0;
		lineSpacing=5;
		margin=5;
		softKeyLeft=0;
		softKeyRight=0;
		pressedKey=0;
		releasedKey=0;
		repeatCount=0;
		repeatDelay=0;
		pointerX=0;
		pointerY=0;
		dragDistance=0;
		random=new Random();
		// Switched to full-screen before reading the size, so screenWidth and screenHeight hold
		// the full-screen area rather than the normal-mode area.
		setFullScreenMode(true);
		screenWidth=getWidth();
		screenHeight=getHeight();
		// Particle arrays are sized from maxParticles, so it must be set first (5 here); changing
		// maxParticles later does not resize these arrays.
		particleX=new int[maxParticles];
		particleY=new int[maxParticles];
		particleSpeedX=new int[maxParticles];
		particleSpeedY=new int[maxParticles];
		particleLife=new int[maxParticles];
		particleType=new int[maxParticles];
		particleFrame=new int[maxParticles];
		// Started only after every field is set, because run() executes on the new thread and may
		// read any of them; starting it earlier could let it see default zeros and nulls.
		gameThread=new Thread(this);
		gameThread.start();
	}
}
