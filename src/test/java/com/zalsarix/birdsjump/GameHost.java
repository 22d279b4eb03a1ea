package com.zalsarix.birdsjump;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays Android's part for the game under Robolectric: launches the activity, hands its view a
 * 500 x 800 surface whose holder gives every frame a canvas, and touches and keys it as a player
 * would.
 */
public class GameHost {
	/**
	 * The surface size handed to the view in surfaceChanged; menu4 and menu3 place their touches
	 * as fractions of it.
	 */
	static final int WIDTH = 500, HEIGHT = 800;

	/** SurfaceView shadow whose holder draws frames on a bitmap and counts them. */
	@Implements(SurfaceView.class)
	public static class ShadowGameSurfaceView extends ShadowSurfaceView {
		/**
		 * One holder per view for the whole test, so the frame count keeps rising across a
		 * destroyed and recreated surface.
		 */
		final FrameHolder frameHolder = new FrameHolder();

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return frameHolder;
		}
	}

	/**
	 * frames and lastFrame are volatile because the game's thread writes them and the test thread
	 * reads them.
	 */
	static class FrameHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		volatile int frames;
		volatile Canvas lastFrame;

		@Override
		public Canvas lockCanvas() {
			// a display paces the frames: about 60 a second
			pause(16);
			// A new bitmap each frame, so lastFrame's text history holds that frame's drawing
			// only.
			return new Canvas(Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lastFrame = canvas;
			frames++;
		}
	}

	final ActivityController<birdsjump> controller;
	final birdsjump activity;
	final birdsjumpView view;
	final birdsjumpView.birdsjumpThread game;
	final FrameHolder holder;

	/** Launches the activity (recreated from savedState when given) and brings up its surface. */
	GameHost(Bundle savedState) {
		// Robolectric's MediaPlayer shadow fails on setDataSource without media info for that
		// source, so every source gets an empty one.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		SensorManager sensors = (SensorManager) context().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's sensor manager starts with no sensors. The check keeps a second host in
		// the same test from adding them twice.
		if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
			shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		}
		// A null savedState is a first launch. Any Bundle, even an empty one, makes it a
		// recreation.
		controller = Robolectric.buildActivity(birdsjump.class).create(savedState).start().resume().visible();
		activity = controller.get();
		view = activity.findViewById(R.id.birdsjump);
		game = view.getThread();
		holder = ((ShadowGameSurfaceView) Shadow.extract(view)).frameHolder;
		// Robolectric creates no surface on its own, so the host makes the SurfaceHolder callbacks
		// itself.
		createSurface();
	}

	/** Creates the view's surface and sizes it, as Android does, and waits for two frames. */
	void createSurface() {
		// Created before changed, in the order Android uses; the two frames show that the loop
		// draws.
		view.surfaceCreated(holder);
		view.surfaceChanged(holder, PixelFormat.RGBA_8888, WIDTH, HEIGHT);
		frames(2);
	}

	GameHost() {
		this(null);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences preferences() {
		return context().getSharedPreferences("birdsjump", Context.MODE_PRIVATE);
	}

	/** Waits until the condition holds between two frames, handling the main looper's messages. */
	void await(BooleanSupplier condition) {
		// After ten seconds the test fails with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (!holds(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Work posted to the main looper runs only here, since the test thread is that
			// looper's thread and is busy waiting.
			idle();
			pause(2);
		}
		idle();
	}

	private boolean holds(BooleanSupplier condition) {
		// Read under the holder's lock, which every write to game state in these tests also takes.
		synchronized (holder) {
			return condition.getAsBoolean();
		}
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for n more frames to be drawn. */
	void frames(int n) {
		// Counted from now, e.g. with 40 frames drawn, frames(2) waits for 42.
		int target = holder.frames + n;
		await(() -> holder.frames >= target);
	}

	void awaitState(int state) {
		// The two extra frames let the new state's screen reach lastFrame before drawnTexts reads
		// it.
		await(() -> state() == state);
		frames(2);
	}

	int state() {
		// Read by reflection; a renamed field fails as an AssertionError.
		return (Integer) get("gamestate");
	}

	void setState(int state) {
		synchronized (holder) {
			set("gamestate", state);
		}
		frames(2);
	}

	Object get(String name) {
		try {
			return field(name).get(game);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	void set(String name, Object value) {
		try {
			field(name).set(game, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(String name) {
		try {
			// getDeclaredField sees only fields declared in birdsjumpThread itself, not inherited
			// ones.
			Field f = birdsjumpView.birdsjumpThread.class.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger put down and lifted at a point of the game view, between two frames. */
	void touch(float x, float y) {
		// Down and up under one lock, so no frame falls between them.
		synchronized (holder) {
			motion(MotionEvent.ACTION_DOWN, x, y);
			motion(MotionEvent.ACTION_UP, x, y);
		}
		frames(2);
	}

	void motion(int action, float x, float y) {
		// Down time, event time and meta state are 0; the event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A touch on row 1..4 of the four-row menus (main and pause menu). */
	void menu4(int row) {
		// Integer maths: row 1 gives (250, 200), row 2 (250, 333), row 4 (250, 600).
		touch(WIDTH / 2, HEIGHT / 2 - HEIGHT / 4 + (row - 1) * HEIGHT / 6);
	}

	/** A touch on row 1..3 of the three-row settings menu. */
	void menu3(int row) {
		// Row 1 gives (250, 267), row 2 (250, 400), row 3 (250, 533).
		touch(WIDTH / 2, HEIGHT / 2 - HEIGHT / 6 + (row - 1) * HEIGHT / 6);
	}

	void key(int keyCode) {
		synchronized (holder) {
			// Goes straight to the activity's onKeyDown: no key-up and no dispatch through the
			// view.
			activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		}
		frames(2);
	}

	/** From the title screen, by a tap, into the main menu. */
	void mainMenu() {
		awaitState(0);
		// Any tap leaves the title; MenuTest shows that this corner hits no row of the main menu.
		touch(10, 10);
		awaitState(5);
	}

	/** From the title screen through the main menu's "Start game" into play. */
	void startGame() {
		mainMenu();
		menu4(1);
		awaitState(1);
	}

	/** The texts drawn with the canvas's own text calls in the last frame. */
	List<String> drawnTexts() {
		// lastFrame is null until a frame has been posted; the constructor waits for two.
		ShadowCanvas canvas = Shadow.extract(holder.lastFrame);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++)
			texts.add(canvas.getDrawnTextEvent(i).text);
		return texts;
	}

	boolean adShown() {
		return activity.findViewById(R.id.ad).getVisibility() == View.VISIBLE;
	}

	boolean bannerShown() {
		return activity.findViewById(R.id.bannerView).getVisibility() == View.VISIBLE;
	}

	/** Types a name into the hiscore dialog and presses its button. */
	void enterHiscoreName(String name) {
		((EditText) game.hiscore.findViewById(R.id.Name)).setText(name);
		((Button) game.hiscore.findViewById(R.id.go_button)).performClick();
		// Runs what the button's click posted to the main looper.
		idle();
	}

	/** Stops the game loop as Android does when the surface goes. */
	void stop() {
		// The game thread is then given five seconds to end.
		view.surfaceDestroyed(holder);
		try {
			game.join(5000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
