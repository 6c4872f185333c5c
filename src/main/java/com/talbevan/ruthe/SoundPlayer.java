/*
 * Plays the game's MIDI tracks through one prefetched MMAPI Player per resource path, indexed by
 * position in TRACK_PATHS, and the title track at index 0 loops forever. Playback starts only
 * while GameCanvas.settingFlags[0] is true, and titleStarted keeps playTitle from restarting the
 * title until stopTitle clears it.
 */
package com.talbevan.ruthe;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener{

    private static final String[] TRACK_PATHS = {
    	"/mid/title.mid",
		"/mid/s.mid",
		"/mid/m.mid",
		"/mid/c.mid",
		"/mid/f.mid"
    };
	
	private boolean titleStarted = false;
	/**
	 * Static, so all instances share the same players; an exception while building them leaves the
	 * later entries null, which the null checks allow for.
	 */
	private static Player[] players;
	
    public SoundPlayer(){
		try{
			players = new Player[TRACK_PATHS.length];
			
			for(int i=0; i<TRACK_PATHS.length; i++){
				players[i] = Manager.createPlayer(getClass().getResourceAsStream(TRACK_PATHS[i]), "audio/midi");
				players[i].prefetch();
				players[i].addPlayerListener(this);
			}

			players[0].setLoopCount(-1);
		}catch(Exception e){ }
		
		playTitle();
    }

	public final void stopTrack(int index){
		if(index < players.length)
		try{
			players[index].stop();
		}catch(Exception e){ }
	}
	
	public final void playTrack(int index){
		if(GameCanvas.settingFlags[0] && index<players.length && players[index] != null)
		try{
			// In MMAPI, stop pauses rather than rewinds, so start resumes from the current
			// position; rewindTitle moves the title back to the beginning.
			players[index].stop();
			players[index].start();
		}catch(Exception e){ }
	}
	
	public final void playerUpdate(Player player, String event, Object eventData) {
		
	}
	
	public final void playTitle(){
		if(!titleStarted && GameCanvas.settingFlags[0]){
			titleStarted = true;
			if(players[0] != null)
				playTrack(0);
		}
	}
	
	public final void stopTitle(){
		titleStarted = false;
		if(players[0] != null)
			stopTrack(0);
	}
	
	public final void rewindTitle(){
		if(players != null)
			if(players.length > 0 && players[0] != null){
				try{
					players[0].setMediaTime(0);
				}catch(Exception e){ }
			}
	}
}
