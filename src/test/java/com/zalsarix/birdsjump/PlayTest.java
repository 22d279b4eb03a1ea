/*
 * Plays the game itself under GameHost: bouncing on blocks, items, enemies, scoring, tilt
 * steering, shots and the end of a game. Before each test the game is started from the title
 * screen, and most tests then replace the random level with a known scene built by scene() and
 * place(), always inside the holder lock so that the game thread only sees the finished scene.
 * Results are read back from the game thread's public fields and from the shadowed SoundPool's
 * record of played sounds.
 */
package com.zalsarix.birdsjump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.view.MotionEvent;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHost.ShadowGameSurfaceView.class)
public class PlayTest {
	private GameHost host;
	private birdsjumpView.birdsjumpThread game;

	/**
	 * Each test starts in play (state 1), reached through the title screen and the main menu.
	 */
	@Before
	public void startGame() {
		host = new GameHost();
		game = host.game;
		host.startGame();
	}

	@After
	public void stopGame() {
		host.stop();
	}

	/** Clears the random level: only the ground is left, and the bird rests at (x, y). */
	private void scene(float x, float y) {
		// Hidden blocks of type 1 are also moved 100000 units above offsetY.
		for (sprite block : game.blocks) {
			block.visible = false;
			block.typ = 1;
			block.posInWorld_y = game.offsetY + 100000;
		}
		// Block 0 becomes a ground block of type 0 at (1000, 20), the block a new game stands on.
		place(game.blocks[0], 0, 1000, 20);
		for (int i = 0; i < 10; i++) {
			game.spriteObjects[i].visible = false;
			if (i < 5)
				game.spriteShots[i].visible = false;
		}
		game.player.posInWorld_x = x;
		game.player.posInWorld_y = y;
		game.player.vel_x = 0;
		game.player.vel_y = 0;
		game.playerDying = game.playerInvincible = game.playerRocket = false;
		game.timerVehicle = 0;
		// Clears the sound record, so later checks see only sounds played in this scene.
		sounds().clearPlayed();
	}

	/** Puts a block or an item of the given type at rest at world (x, y). */
	private static sprite place(sprite thing, int typ, float x, float y) {
		thing.typ = typ;
		thing.visible = true;
		thing.posInWorld_x = x;
		thing.posInWorld_y = y;
		thing.vel_x = 0;
		thing.vel_y = 0;
		return thing;
	}

	private ShadowSoundPool sounds() {
		return shadowOf((SoundPool) host.get("soundPool"));
	}

	private int visibleShots() {
		int shots = 0;
		for (sprite shot : game.spriteShots)
			if (shot.visible)
				shots++;
		return shots;
	}

	private sprite firstShot() {
		for (sprite shot : game.spriteShots)
			if (shot.visible)
				return shot;
		throw new AssertionError("no shot");
	}

	private void tilt(int type, float x, float y, float z) {
		SensorManager manager = (SensorManager) GameHost.context().getSystemService(Context.SENSOR_SERVICE);
		// The light sensor gets a new instance because GameHost registers only the accelerometer
		// and the magnetic field sensor.
		Sensor sensor = type == Sensor.TYPE_LIGHT ? ShadowSensor.newInstance(type) : manager.getDefaultSensor(type);
		shadowOf(manager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, y, z}).build());
	}

	@Test
	public void aNewGameStartsOverTheGroundAndBounces() {
		assertEquals(0, game.points);
		assertEquals(1000, game.player.posInWorld_x, 0);
		assertTrue(game.player.posInWorld_y > 20);
		assertEquals(0, game.blocks[0].typ);
		assertEquals(1000, game.blocks[0].posInWorld_x, 0);
		assertEquals(20, game.blocks[0].posInWorld_y, 0);
		for (int i = 1; i < 20; i++)
			assertTrue(!game.blocks[i].visible || game.blocks[i].posInWorld_y > 20);
		assertTrue(game.spriteObjects[0].visible);
		assertFalse(host.adShown() || host.bannerShown());
		// Waits until the jump sound is played, then expects the bird to be moving upward.
		host.await(() -> sounds().wasResourcePlayed(R.raw.jump));
		assertTrue(game.player.vel_y > 0);
		assertFalse(game.playerDying);
	}

	@Test
	public void blocksBreakFallAndMoveBetweenTheirBounds() {
		synchronized (host.holder) {
			// The bird falls from 1400 onto a type 2 block at 1000, which vanishes while the bird
			// bounces up.
			scene(1000, 1400);
			place(game.blocks[1], 2, 1000, 1000);
		}
		host.await(() -> !game.blocks[1].visible);
		assertTrue(game.player.vel_y < 0);

		synchronized (host.holder) {
			scene(1000, 1400);
			place(game.blocks[1], 3, 1000, 1000);
		}
		// A type 3 block starts sinking once the bird jumps off it, and keeps sinking over the
		// next frames.
		host.await(() -> game.blocks[1].vel_y < 0);
		assertTrue(sounds().wasResourcePlayed(R.raw.jump));
		float top = game.blocks[1].posInWorld_y;
		host.frames(3);
		assertTrue(game.blocks[1].posInWorld_y < top);

		sprite moving;
		synchronized (host.holder) {
			scene(1000, 600);
			// A type 4 block moving right from x 1550 turns back, then turns again to the right
			// between x 340 and 500, always at height 2500.
			moving = place(game.blocks[1], 4, 1550, 2500);
			moving.vel_x = 5;
		}
		host.await(() -> moving.vel_x < 0);
		host.await(() -> moving.vel_x > 0);
		assertTrue(moving.posInWorld_x < 500 && moving.posInWorld_x > 340);
		assertEquals(2500, moving.posInWorld_y, 0);
	}

	@Test
	public void itemsGivePointsBouncesShieldAndRocket() {
		synchronized (host.holder) {
			scene(1000, 1400);
			game.points = 0;
			place(game.spriteObjects[0], 2, 1000, 1000);
		}
		host.await(() -> !game.spriteObjects[0].visible);
		// A type 2 item is worth 100 points when caught.
		assertEquals(100, game.points);

		synchronized (host.holder) {
			scene(1000, 1400);
			place(game.spriteObjects[0], 5, 1000, 1000);
		}
		// A type 5 item launches the bird past 5000 upward speed.
		host.await(() -> game.player.vel_y > 3000);
		assertTrue(game.player.vel_y > 5000);

		synchronized (host.holder) {
			scene(1000, 1400);
			place(game.spriteObjects[0], 4, 1000, 1200);
			// A type 4 item gives the shield for 10 timer units; the bird then falls through a
			// type 1 enemy at 900 and lives.
			place(game.spriteObjects[1], 1, 1000, 900);
		}
		host.await(() -> game.player.posInWorld_y < 600);
		assertTrue(game.playerInvincible);
		assertTrue(game.timerVehicle > 9 && game.timerVehicle <= 10);
		assertFalse(game.playerDying);

		synchronized (host.holder) {
			scene(1000, 1400);
			place(game.spriteObjects[0], 6, 1000, 1000);
		}
		// A type 6 item gives the rocket with the shield for 5 timer units, and the bird climbs
		// more than 100 units.
		host.await(() -> game.playerRocket);
		assertTrue(game.playerInvincible);
		float height = game.player.posInWorld_y;
		host.await(() -> game.player.posInWorld_y > height + 100);
		assertTrue(game.timerVehicle > 4 && game.timerVehicle <= 5);
	}

	@Test
	public void enemiesAndBombsKillABirdWithoutShield() {
		// Enemy type 1 and bomb type 3 each kill the bird and play the die sound.
		for (int typ : new int[] {1, 3}) {
			synchronized (host.holder) {
				scene(1000, 1400);
				place(game.spriteObjects[0], typ, 1000, 1000);
			}
			host.await(() -> game.playerDying);
			assertTrue(sounds().wasResourcePlayed(R.raw.die));
		}
	}

	@Test
	public void theScoreRisesOnePointPerTenUnitsClimbed() {
		int start;
		synchronized (host.holder) {
			scene(1000, 1400);
			game.points = 0;
			game.player.vel_y = 6000;
			start = host.holder.frames;
		}
		host.await(() -> game.offsetY > 2000);
		synchronized (host.holder) {
			// The score must not exceed the height climbed divided by 10, and may lag behind it by
			// at most one point per frame drawn since the start.
			long climbed = (long) (game.offsetY / 10);
			assertTrue(game.points <= climbed);
			assertTrue(game.points >= climbed - (host.holder.frames - start));
		}
	}

	@Test
	public void aBirdBelowTheScreenEndsTheGame() {
		synchronized (host.holder) {
			scene(1000, 1400);
			// With the ground hidden the bird falls below the screen, and the game over state
			// comes with its sound.
			game.blocks[0].visible = false;
		}
		host.awaitState(4);
		assertTrue(sounds().wasResourcePlayed(R.raw.gameover));
	}

	@Test
	public void tiltSetsTheSidewaysSpeedAndTheBirdWrapsAround() {
		tilt(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -30);
		assertEquals(0, game.player.vel_x, 0);
		// The magnetic field alone leaves the speed at 0; for (-1, 0, 9.8) the test expects 30 *
		// atan2(1, 9.8) ≈ 3.05, and light readings change nothing.
		tilt(Sensor.TYPE_ACCELEROMETER, -1, 0, 9.8f);
		assertEquals(30 * Math.atan2(1, 9.8), game.player.vel_x, 0.01);
		tilt(Sensor.TYPE_LIGHT, 9, 0, 3);
		assertEquals(30 * Math.atan2(1, 9.8), game.player.vel_x, 0.01);
		// For (9, 0, 3) the same form gives about -37.5, and the test expects -20, the limit.
		tilt(Sensor.TYPE_ACCELEROMETER, 9, 0, 3);
		assertEquals(-20, game.player.vel_x, 0);

		synchronized (host.holder) {
			scene(10, 600);
		}
		tilt(Sensor.TYPE_ACCELEROMETER, 9, 0, 3);
		// From x 10 moving left the bird wraps to beyond 1000; from 1990 moving right it wraps
		// back below 1000.
		host.await(() -> game.player.posInWorld_x > 1000);
		synchronized (host.holder) {
			scene(1990, 600);
		}
		tilt(Sensor.TYPE_ACCELEROMETER, -9, 0, 3);
		assertEquals(20, game.player.vel_x, 0);
		host.await(() -> game.player.posInWorld_x < 1000);
	}

	@Test
	public void touchesShootAtMostFiveShotsTowardsTheTouch() {
		// straight below the bird at the game's start
		host.touch(250, 790);
		assertTrue(firstShot().vel_y < 0);
		assertEquals(0, firstShot().vel_x, 0.001);

		synchronized (host.holder) {
			scene(1000, 1400);
			// Six taps inside one lock give no frame in between, and only five shots come out,
			// flying upward.
			for (int i = 0; i < 6; i++) {
				host.motion(MotionEvent.ACTION_DOWN, 250, 50);
				host.motion(MotionEvent.ACTION_UP, 250, 50);
			}
			assertEquals(5, visibleShots());
			assertTrue(firstShot().vel_y > 0);
		}
	}

	@Test
	public void aShotRemovesTheEnemyOrBombItMeets() {
		for (int typ : new int[] {1, 3}) {
			sprite target;
			synchronized (host.holder) {
				// just above the bird, clear of it
				scene(1000, 1400);
				// The target is 60 units above the bird, so the shot reaches it first; both vanish
				// and the bird lives.
				target = place(game.spriteObjects[0], typ, 1000, 1460);
				host.motion(MotionEvent.ACTION_DOWN, 250, 50);
				host.motion(MotionEvent.ACTION_UP, 250, 50);
			}
			host.await(() -> !target.visible);
			assertEquals(0, visibleShots());
			assertFalse(game.playerDying);
		}
	}

	@Test
	public void breakingBlocksAppearBetweenHeights10000And30000() {
		Set<Integer> types = new HashSet<>();
		synchronized (host.holder) {
			// 20000 is a height between 10000 and 30000; with every block hidden, each newBlock
			// call fills slot 0, and 200 draws must yield types 1 to 4 all.
			game.offsetY = 20000;
			for (int i = 0; i < 200; i++) {
				for (sprite block : game.blocks)
					block.visible = false;
				game.newBlock();
				types.add(game.blocks[0].typ);
			}
		}
		assertEquals(Set.of(1, 2, 3, 4), types);
	}

	@Test
	public void theGameGoesOnWhenItsSurfaceIsCreatedAgain() {
		host.stop();
		// A new surface after stop resumes play in state 1; after a second stop no more frames are
		// counted.
		host.createSurface();
		assertEquals(1, host.state());
		host.stop();
		GameHost.pause(100);
		int frames = host.holder.frames;
		GameHost.pause(100);
		assertEquals(frames, host.holder.frames);
	}
}
