package com.talbevan.ruthe;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas2 extends Canvas implements Runnable {
    private boolean running = false;
    private boolean gameOver = false;
    private long lastFrameTime;
    private long startTime;

    public final void pressBack() {
        // Acts only during play, as a -6 press that opens the state 6 screen.
        if (this.screenState == 2) this.keyPressed(-6);
    }

    public int screenState;
    private int frameIndex = 0;
    private long lastSelectPressTime = 0L;
    private boolean loading;
    private boolean continueRequested;
    private int introFrames;
    private int frameCounter;
    private int effectStep = 0;
    private int hintTimer;
    private int actorX;
    private int actorPhase;
    private int levelType;
    private int cooldown;
    private int score;
    private int playerX2;
    private int playerY;
    private int dashCount;
    private int blinkMode;
    private int screenWidth;
    private int dashTimer;
    private int answer;
    private int hitIndex;
    private int currentSlot;
    private int level;
    private int progress;
    private int comboCount2 = 0;
    private int bonusCoins;
    private int bonus;
    private int bonusStars;
    private int bonusPoints2;
    private int attackPhase;
    private int attackPhase2;
    private int enemyCount2;
    private boolean upHeld;
    private boolean downHeld;
    private boolean leftHeld;
    private boolean rightHeld;

    private Image introImage;
    private Image buttonImage2;
    private Image dustImage;
    private Image auxImage;

    public static int[][] anchorPoints = new int[][]{
        {580, GameCanvas2.EnemyIceFall, 0, 0},
        {150, 400, 0,  0},
        {150, 560, 0, 0},
        {726, 400, 0,  0},
        {726, 560, 0, 0},
        {438, 720, 0, 0},
        {443, 880, 1, 0}
    };

 public final void run() {
  // Exceptions are swallowed, InterruptedException included, so the loop never exits.
  while(true) {
   try {
    ++this.frameCounter;
    if(this.screenState == 10) {
     if(this.continueRequested) {
      this.screenState = 0;
      GameCanvas.musicController.stop();
      GameMidlet.menuCanvas.show();
      continue;
     }

     this.repaint();
     this.serviceRepaints();
     Thread.sleep(250L);
     continue;
    }

    if(this.screenState == 6) {
     // An actorPhase of 0 waits for a left or right choice. After that the actor moves 5 px per 50
     // ms tick until it crosses either edge.
     if(this.actorPhase == 0) {
      Thread.sleep(100L);
     } else {
      this.actorX += this.actorPhase;
      // The left edge resumes the state saved in hintTimer, after reloading images. The right edge
      // stops the music and returns to the menu.
      if(this.actorX <= 37) {
       this.loadIngameImage(false);
       this.screenState = this.hintTimer;
      } else if(this.actorX > this.screenWidth - 5 - 32) {
       this.screenState = 8;
       GameCanvas.musicController.stop();
       GameMidlet.menuCanvas.show();
      }

      // Clears the held keys so no movement carries over once play resumes.
      this.leftHeld = this.rightHeld = this.upHeld = this.downHeld = false;
      Thread.sleep(50L);
     }

     this.repaint();
     this.serviceRepaints();
     continue;
    }

    if(this.screenState == 1) {
     ++this.introFrames;
     // Ends the intro after 120 frames at 100 ms each, about 12 s, or earlier if keyCode -6 or -7
     // set loading.
     if(this.introFrames == 120 || this.loading) {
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
     this.leaveMessageScreen();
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
     this.checkGameState();
     if(this.screenState != 3) {
      this.repaint();
      this.serviceRepaints();
     }

     long frameEnd = System.currentTimeMillis();
     // The running flag stores the current state in hintTimer and leaves for the menu. It is
     // cleared so this happens once.
     if(this.running) {
      this.hintTimer = this.screenState;
      this.screenState = 8;
      GameCanvas.musicController.stop();
      GameMidlet.menuCanvas.show();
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
     if(this.hitIndex == this.answer) {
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

     // A hitIndex of -1 means no digit has been pressed yet. A wrong digit, or progress reaching
     // exactly 100, ends the round without points.
     if(this.hitIndex != -1 && this.hitIndex != this.answer || this.progress == 100) {
      this.repaint();
      this.serviceRepaints();
      Thread.sleep(1000L);
      if(this.blinkMode == 0) {
       this.dashTimer = 1;
       this.dashCount = 1;
       this.attackPhase2 = -1;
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
     if(this.hitIndex == this.answer) {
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
      anchorPoints[this.currentSlot][2] = 1;
      this.repaint();
      this.serviceRepaints();
      GameCanvas.saveSettings(this.levelType, this.cooldown, this.score, this.comboCount2, this.playerX2, this.playerY, this.attackPhase, this.bonusPoints2, this.bonusStars, this.bonusCoins, this.bonus);
      Thread.sleep(2000L);
      this.screenState = 2;
      continue;
     }

     if(this.hitIndex != -1 && this.hitIndex != this.answer || this.progress == 100) {
      this.repaint();
      this.serviceRepaints();
      Thread.sleep(2000L);
      // Adds no more mice once enemyCount2 reaches 20. Argument 0 is used when time ran out and 1
      // when the digit was wrong.
      if(this.enemyCount2 < 20) {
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

     this.continueGame();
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
     if(this.screenState == 6 && this.actorPhase == 0) {
      if(keyCode == -6 || gameAction == 2) {
       this.actorPhase = -5;
      } else if(keyCode == -7 || gameAction == 5) {
       this.actorPhase = 5;
      }
     }

     if(this.screenState == 2 && (keyCode == -6 || keyCode == -7)) {
      this.gameOver = true;
      this.hintTimer = this.screenState;
      this.actorX = this.screenWidth / 2;
      this.actorPhase = 0;
      this.hintTimer = this.screenState;
      this.screenState = 6;
     } else {
      if(this.screenState == 5 || this.screenState == 9) {
       // In the answer states a digit key only sets hitIndex (0 to 9) and returns, so digits never
       // move the player here.
       if(keyCode >= '0' && keyCode <= '9') {
        this.hitIndex = keyCode - 48;
        return;
       }
      }

      label105: {
       if(keyCode == '#') {
        // Cycles frameIndex through comboCount2 + 1 values. With comboCount2 = 2 it goes 0, 1, 2,
        // 0.
        this.frameIndex = (this.frameIndex + 1) % (this.comboCount2 + 1);
       } else {
        switch(gameAction) {
        case 1:
         this.upHeld = true;
         return;
        case 2:
         this.leftHeld = true;
         break label105;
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
         break label105;
        case 5:
         this.rightHeld = true;
         return;
        case 6:
         return;
        case 8:
         // Only a fresh press updates the timestamp, so a held fire key does not count as a double
         // press.
         if(!this.downHeld) {
          // a double press of fire within 300 ms cycles the frame
          long now;
          if(((now = System.currentTimeMillis()) - this.lastSelectPressTime < 300L)) {
           this.frameIndex = (this.frameIndex + 1) % (this.comboCount2 + 1);
          }

          this.lastSelectPressTime = now;
         }

         this.downHeld = true;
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

  label62: {
   switch(gameAction) {
   case 1:
    this.upHeld = false;
    return;
   case 2:
    this.leftHeld = false;
    break label62;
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
    break label62;
   case 5:
    this.rightHeld = false;
    return;
   case 6:
    return;
   case 8:
    this.downHeld = false;
   }

  }
 }

 protected final void showNotify() {
  this.lastFrameTime = System.currentTimeMillis();
 }

 protected final void hideNotify() {
  this.startTime = System.currentTimeMillis();
  // Pauses only if the canvas had been shown for more than 500 ms before being hidden.
  if(this.startTime - this.lastFrameTime > 500L) {
   this.pressBack();
  }

 }

}
