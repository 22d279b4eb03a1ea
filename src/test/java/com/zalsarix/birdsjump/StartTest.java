/*
 * Launches the game, waits for the title screen, and checks that its hiscore list is drawn and
 * that exactly one of the two banner views shows.
 */
package com.zalsarix.birdsjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGameSurfaceView.class)
public class StartTest {

	@Test
	public void launchLeavesTheSplashForTheTitleScreenWithOneBanner() {
		GameHost host = new GameHost();
		host.awaitState(0);
		assertTrue(host.drawnTexts().contains("Highscore"));
		assertTrue(host.drawnTexts().contains("1 -  "));
		// Counts the two banner views' visibility, expecting one visible, not both or neither.
		assertEquals(1, (host.adShown() ? 1 : 0) + (host.bannerShown() ? 1 : 0));
		host.stop();
	}
}
