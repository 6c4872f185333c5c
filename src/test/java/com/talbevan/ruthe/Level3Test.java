/*
 * Checks how the last level ends. With the witch's health gone and one devil still about, beating
 * her does not finish the level; it ends only once an egg removes the last devil. At that point
 * continueRequested is cleared, the dialog opens with the final text, and sound track 4 plays.
 */
package com.talbevan.ruthe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class Level3Test {
	@Test
	public void beatenWitchWithNoDevilLeftEndsTheGameWithTheLastText() {
		Emu.start();
		GameCanvas2 game = Emu.playLevel(3);
		Emu.holdUntil(Emu.LEFT, "a walk (left raises x here)", 5000, () -> Emu.num(game, "playerX") >= 40);
		Image screen = Image.createImage(game.getWidth(), game.getHeight());
		game.paint(screen.getGraphics());

		// the witch's health is gone at the end of her hit cycle, one devil is still about in
		// front of the hero; continueRequested is left over from an earlier level's end
		Emu.set(game, "invulnerableTicks", 1000000);
		Emu.set(game, "continueRequested", true);
		Emu.call(game, "addDevil");
		int[] devil = ((int[][]) Emu.get(game, "devils"))[0];
		devil[1] = Emu.num(game, "playerY");
		devil[0] = Emu.num(game, "playerX") + 60;
		Emu.set(game, "witchHealth", 0);
		Emu.set(game, "witchPhase", 14);
		Emu.await("the witch beaten", 5000, () -> Emu.num(game, "witchPhase") == 16);
		int frame = Emu.num(game, "frameCounter");
		// A few frames after the witch is beaten, the game must still be in play with the devil
		// left.
		Emu.await("some frames", 5000, () -> Emu.num(game, "frameCounter") > frame + 3);
		assertEquals(2, game.screenState);
		assertEquals(1, Emu.num(game, "devilCount"));

		Emu.holdUntil(Emu.FIRE, "an egg thrown", 5000, () -> Emu.num(game, "bulletCount") > 0);
		Emu.await("the level done", 10000, () -> game.screenState == 3);
		assertFalse((Boolean) Emu.get(game, "continueRequested"));
		Vector<?> lines = Emu.get(game, "dialogLines");
		assertTrue(GameMidlet.getText(34).startsWith(lines.elementAt(0).toString()));
		// Track 4 is the music that LevelDoneTest also expects to start with the level-done
		// dialog.
		Player[] players = Emu.get(SoundPlayer.class, "players");
		assertEquals(Player.STARTED, players[4].getState());
	}
}
