/*
 * Checks the game's menus, hiscore list and saved progress by driving the real activity through
 * GameHost and reading the game thread's state number, its last frame's texts and the "birdsjump"
 * preferences. Each test builds its own host and reaches a screen by taps, keys or a direct state
 * change. Fields of the game thread are written only inside a lock on the frame holder, so each
 * change lands between two frames. Tests that check what survives a restart stop the first host
 * and build a second one to read the values back.
 */
package com.zalsarix.birdsjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGameSurfaceView.class)
public class MenuTest {
	private GameHost host;

	/**
	 * Runs after every test: the surface goes away and the game thread is joined, so a loop from
	 * one test is not still drawing during the next.
	 */
	@After
	public void stopGame() {
		host.stop();
	}

	/**
	 * Forces a game over with the given score by putting the bird 1000 units under offsetY; both
	 * writes share one holder lock, so no frame sees only one of them before the wait for state 4.
	 */
	private void gameOverWith(long points) {
		synchronized (host.holder) {
			host.game.points = points;
			host.game.player.posInWorld_y = host.game.offsetY - 1000;
		}
		host.awaitState(4);
	}

	@Test
	public void titleTapOpensTheMainMenu() {
		host = new GameHost();
		host.awaitState(0);
		// The tap at (100, 700) lies outside every menu row, so any tap on the title screen opens
		// state 5.
		host.touch(100, 700);
		assertEquals(5, host.state());
	}

	@Test
	public void titleKeysOpenTheMainMenuAndItsRowsAreHitInsideTheBoxOnly() {
		host = new GameHost();
		host.awaitState(0);
		// Each key is tried from a fresh state 0, so a key that left state 5 cannot be masked by
		// the next one.
		for (int key : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_SPACE,
				KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_BACK}) {
			host.setState(0);
			host.key(key);
			assertEquals(5, host.state());
		}
		// A corner and the right edge fall outside the row boxes and leave state 5; menu4(2) taps
		// x 250, y 333 (200 + 1 * 133) and reaches state 9.
		host.touch(10, 10);
		host.touch(GameHost.WIDTH - 10, GameHost.HEIGHT / 2);
		assertEquals(5, host.state());
		host.menu4(2);
		assertEquals(9, host.state());
	}

	@Test
	public void soundAndMusicToggleAreSavedAndReadAtTheNextStart() {
		host = new GameHost();
		host.mainMenu();
		host.menu4(2);
		assertEquals(9, host.state());
		// The game thread's "mp" field, read by reflection, is the player whose playing state the
		// toggles are checked against.
		MediaPlayer music = (MediaPlayer) host.get("mp");
		assertTrue(music.isPlaying());
		// menu3 taps y 267, 400 and 533 for rows 1 to 3: row 1 flips sound, row 2 flips music both
		// ways, row 3 goes back to state 5.
		host.menu3(1);
		assertFalse(GameHost.preferences().getBoolean("Sound", true));
		host.menu3(2);
		assertFalse(music.isPlaying());
		assertFalse(GameHost.preferences().getBoolean("Music", true));
		host.menu3(2);
		assertTrue(music.isPlaying());
		assertTrue(GameHost.preferences().getBoolean("Music", false));
		host.menu3(3);
		assertEquals(5, host.state());

		// Settings are opened again from the pause menu (3 → 11), and there row 3 returns to state
		// 3, not to the main menu.
		host.menu4(1);
		host.awaitState(1);
		host.key(KeyEvent.KEYCODE_MENU);
		host.menu4(3);
		assertEquals(11, host.state());
		host.menu3(3);
		assertEquals(3, host.state());

		host.stop();
		// A new host reads the toggles back from the preferences: sound off, music on.
		host = new GameHost();
		assertEquals(false, host.get("mSound"));
		assertEquals(true, host.get("mMusic"));
	}

	@Test
	public void pauseMenuContinuesShowsInstructionsAndSavesOnMainMenu() {
		host = new GameHost();
		host.startGame();
		// A tap in the top right corner pauses play, and exactly one of the two banner views is
		// visible.
		host.touch(GameHost.WIDTH - 5, 5);
		assertEquals(3, host.state());
		assertTrue(host.adShown() ^ host.bannerShown());
		host.menu4(1);
		assertEquals(1, host.state());
		assertFalse(host.adShown() || host.bannerShown());

		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(3, host.state());
		host.menu4(2);
		assertTrue(host.game.about.isShowing());
		((Button) host.game.about.findViewById(R.id.go_button)).performClick();
		assertFalse(host.game.about.isShowing());

		// Row 4 of the pause menu goes to the title screen and leaves state 3 stored for a later
		// resume.
		host.menu4(4);
		assertEquals(0, host.state());
		assertEquals(3, GameHost.preferences().getInt("gamestate", 0));
	}

	@Test
	public void gameOverTapLeadsToTheHiscoreDialogAndTheListIsKept() {
		host = new GameHost();
		host.startGame();
		gameOverWith(5000);
		// Any tap on the game over screen gives the title screen together with the hiscore dialog.
		host.touch(100, 100);
		assertEquals(0, host.state());
		assertTrue(host.game.hiscore.isShowing());
		host.enterHiscoreName("Ann");
		assertFalse(host.game.hiscore.isShowing());
		host.frames(2);
		// After two more frames the title screen lists the new entry as rank 1.
		assertTrue(host.drawnTexts().contains("1 - Ann"));
		assertEquals(5000, GameHost.preferences().getLong("scoreeasy0", 0));

		host.stop();
		host = new GameHost();
		host.awaitState(0);
		assertTrue(host.drawnTexts().contains("1 - Ann"));
		assertTrue(host.drawnTexts().contains(" 5000"));
	}

	@Test
	public void hiscoreRankMovesLowerEntriesDownAndATieOpensNoDialog() {
		// Fills the easy list with scores 1000, 900, … 100 for P0 … P9.
		SharedPreferences.Editor editor = GameHost.preferences().edit();
		for (int i = 0; i < 10; i++) {
			editor.putString("nameeasy" + i, "P" + i);
			editor.putLong("scoreeasy" + i, 1000 - 100 * i);
		}
		editor.commit();
		host = new GameHost();
		host.startGame();
		// A score of 100 only ties the lowest entry, so no dialog opens.
		gameOverWith(100);
		host.key(KeyEvent.KEYCODE_SPACE);
		assertEquals(0, host.state());
		assertFalse(host.game.hiscore.isShowing());

		host.startGame();
		// 550 falls between 600 (slot 4) and 500 (slot 5): it takes slot 5, P5 … P8 move down one
		// slot, P8 ends at slot 9 with 200, and P9 drops out.
		gameOverWith(550);
		host.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(host.game.hiscore.isShowing());
		host.enterHiscoreName("New");
		SharedPreferences saved = GameHost.preferences();
		assertEquals("P4", saved.getString("nameeasy4", ""));
		assertEquals("New", saved.getString("nameeasy5", ""));
		assertEquals(550, saved.getLong("scoreeasy5", 0));
		assertEquals("P5", saved.getString("nameeasy6", ""));
		assertEquals("P8", saved.getString("nameeasy9", ""));
		assertEquals(200, saved.getLong("scoreeasy9", 0));
	}

	@Test
	public void otherGamesOpensTheLinkAndQuitFinishes() {
		host = new GameHost();
		host.mainMenu();
		// Row 3 of the main menu starts a view intent; the activity stays open until row 4 is
		// tapped.
		host.menu4(3);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.games.example/apps/android.php?ref=040", intent.getDataString());
		assertFalse(host.activity.isFinishing());
		host.menu4(4);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void pauseSavesProgressInGameOnlyAndARecreatedActivityRestoresIt() {
		host = new GameHost();
		host.awaitState(0);
		// Pausing in the title screen, main menu or settings stores no game state.
		for (int menu : new int[] {0, 5, 9}) {
			host.setState(menu);
			host.controller.pause().resume();
			assertFalse(GameHost.preferences().contains("gamestate"));
		}
		host.setState(0);
		host.startGame();
		// Known values are written between frames so the save made on pause can be compared with
		// them.
		synchronized (host.holder) {
			host.game.points = 1234;
			host.game.lives = 1;
			host.set("mGameTimer", 4321L);
		}
		host.controller.pause().resume();
		SharedPreferences saved = GameHost.preferences();
		assertEquals(1, saved.getInt("gamestate", 0));
		assertEquals(1234, saved.getLong("points", 0));
		assertEquals(1, saved.getInt("lives", 0));
		// Level 0 and difficulty 1 are the values of a game begun from the main menu.
		assertEquals(0, saved.getInt("mLevel", -1));
		assertEquals(1, saved.getInt("difficulty", 0));
		assertEquals(4321, saved.getLong("mGameTimer", 0));

		// The menu key pauses play, so the next activity pause stores state 3.
		host.key(KeyEvent.KEYCODE_MENU);
		host.controller.pause();
		assertEquals(3, GameHost.preferences().getInt("gamestate", 0));
		host.stop();
		// A non-null Bundle makes the activity count as recreated, and the stored game comes back
		// in the pause state.
		host = new GameHost(new Bundle());
		assertEquals(3, host.state());
		assertEquals(1234, host.game.points);
		assertEquals(1, host.game.lives);
		assertEquals(1, host.get("difficulty"));
		assertEquals(4321L, host.get("mGameTimer"));
	}

	@Test
	public void aFreshStartDoesNotRestoreTheSavedGame() {
		// A stored game is present, but a launch without a saved Bundle starts at the title screen
		// with 0 points.
		GameHost.preferences().edit().putInt("gamestate", 3).putLong("points", 99).commit();
		host = new GameHost();
		host.awaitState(0);
		assertEquals(0, host.game.points);
	}

	@Test
	public void theMenuFontSkipsNewlinesAlsoTwoInARowAndAtTheEnd() {
		host = new GameHost();
		host.awaitState(0);
		// The text without newlines and the same text with a doubled and a trailing newline must
		// give identical draw calls.
		assertEquals(fontDrawing("Gameover"), fontDrawing("Game\n\nover\n"));
	}

	/**
	 * Draws the text on a new canvas and returns the canvas shadow's text description of its draw
	 * calls.
	 */
	private String fontDrawing(String text) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(GameHost.WIDTH, GameHost.HEIGHT, Bitmap.Config.ARGB_8888));
		synchronized (host.holder) {
			host.game.emmett.drawText(canvas, text, 250, 400, 0.5f, 1, new Paint());
		}
		return ShadowCanvas.visualize(canvas);
	}
}
