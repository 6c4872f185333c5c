/*
 * Starts the MIDlet: the constructor loads the text table and then shows the menu canvas. showMenu
 * and showGame swap the displayed canvas and record the choice in screenState (0 for the menu, 1
 * for the game), which startApp reads to decide whether to start the title music.
 */
package com.talbevan.ruthe;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
	public static GameCanvas menuCanvas;
	public static GameCanvas2 gameCanvas = new GameCanvas2();
	
	public static int screenState = 0;
	
	public static Display display;
	
	static String[] texts;
	
	public GameMidlet() {
		loadTexts();

		// display must be set before showMenu, which calls setCurrent on it.
		display = Display.getDisplay(this);
		menuCanvas = new GameCanvas();
		menuCanvas.midlet = this;
		showMenu();
		gameCanvas.midlet = this;
	}

	public static final void showMenu(){
		screenState = 0;
		display.setCurrent(menuCanvas);
	}

	public static final void showGame(){
		screenState = 1;
		display.setCurrent(gameCanvas);
	}
	
	public final void startApp() {
		// Title music starts only while the menu is shown; playTitle itself ignores repeat calls
		// while the title is already started.
		if(screenState == 0){
			GameCanvas.musicController.playTitle();
		}
	}

	public final void pauseApp() {
		menuCanvas.pauseMusic();
		gameCanvas.pressBack();
	}
	
	public final void quit(){
		destroyApp(false);
        notifyDestroyed();
	}

	protected final void destroyApp(boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
    }
	
    // Reads one text per CR-terminated line; a backslash stands for a line break
    protected final void loadTexts() {
        String line = "";
        int i = 0;
        // Holds at most 45 entries, indexed in file order, so getText(0) returns the first line.
        texts = new String[45];
        InputStream is = getClass().getResourceAsStream("/texts");
        try{
	        int ch;
	        while ((ch = is.read()) != -1) {
	            // A CR ends a text and LF is skipped, so CR and CRLF endings both work; characters
	            // after the last CR are never stored.
	            if (ch == '\r') {
	                // For example, the line a\b is stored as a, a newline, then b.
	                texts[i++] = line.replace('\\', '\n');
	                line = "";
	            } else if (ch != '\n') {
	                line += (char) ch;
	            }
	        }
        }catch(Exception e){ }
        try{
	        is.close();
        }catch(Exception e){ }
    }
    
    public static final String getText(int index){
    	return texts[index];
    }

}
