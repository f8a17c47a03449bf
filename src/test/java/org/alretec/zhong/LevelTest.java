/*
 * Tests of the game level built for lesson 1. startLevel saves the lesson, gives the media player
 * a 500 ms sound with no preparation delay, sets up the activity and sizes the surface by hand.
 * The first test lets the level's own thread run; the others end it with stopThread and advance
 * the engine one tick at a time, so results do not depend on timing. standAt places the player on
 * the lawn at a column, drag imitates a finger pulling from the player's centre to make it jump or
 * walk, and pixel renders the whole view to read one colour.
 */
package org.alretec.zhong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.alretec.gaming.Block;
import org.alretec.gaming.Creature;
import org.alretec.gaming.MushroomBlock;
import org.alretec.gaming.Player;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The level of lesson 1 (five words) on a 480×800 surface: raster 40, gravity 0.5, words on row
 * 10 at columns 10 to 50, the exercise block at column 60, the mushroom at row 12, column 40, and
 * the lawn on row 13, so a player standing on it has its bottom at 519.5.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
	/**
	 * Opaque ARGB colours the tests expect at the player's centre for each facing, and inside the
	 * mushroom's cell.
	 */
	static final int LOOKING_LEFT = 0xff1e3a8a, LOOKING_RIGHT = 0xff3b82f6, MUSHROOM = 0xffe02020;
	LevelActivity activity;
	ZhongLevelView level;
	Player player;

	@Before
	public void startLevel() {
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("lesson", 1).commit();
		// the host's part: a device decodes the sound and calls the surface callbacks
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		activity = Robolectric.setupActivity(LevelActivity.class);
		level = activity.levelView;
		player = level.player;
		// Without a real surface, surfaceChanged is called directly with 480×800 to give the level
		// the size its drawing and camera use.
		level.surfaceChanged(level.getHolder(), PixelFormat.RGBA_8888, 480, 800);
	}

	void stopThread() {
		level.surfaceDestroyed(level.getHolder());
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		level.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	int pixel(float x, float y) {
		// Renders the full 480×800 view on every call. x and y are truncated to int and must lie
		// inside the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		level.draw(new Canvas(bitmap));
		return bitmap.getPixel((int) x, (int) y);
	}

	void standAt(int col) {
		// The left edge is the column times the raster 40. The top is 12 · 40 − 0.5 = 479.5, half
		// a pixel above row 12. Clearing both speeds and ticking once lets the engine settle the
		// player on the lawn.
		player.offsetTo(col * 40, 12 * 40 - 0.5f);
		player.vx = player.vy = 0;
		level.tick();
	}

	/** Drags from the player's centre by dx, dy, then ticks until the block hit cracks or 20 ticks pass. */
	void drag(float dx, float dy, Block hit) {
		// Touches use screen coordinates, so the drag starts from the player's on-screen
		// rectangle, not from its level position.
		RectF r = player.rectOnScreen();
		touch(MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		touch(MotionEvent.ACTION_MOVE, r.centerX() + dx, r.centerY() + dy);
		// Stopping once the block cracks lets the assertions see the state right after the hit. A
		// block that never cracks runs all 20 ticks.
		for(int i = 0; i < 20 && !hit.cracked; i++) level.tick();
	}

	@Test
	public void levelHoldsTheLessonAndThePlayerLandsTurnsAndJumps() throws Exception {
		// getBlock takes the row first and then the column. The lawn filling columns 0 to 79 with
		// nothing at 80 shows a level 80 columns wide.
		assertEquals("你好", ((WordBlock) level.getBlock(10, 10)).word);
		assertEquals("我", ((WordBlock) level.getBlock(10, 50)).word);
		assertTrue(level.getBlock(10, 60) instanceof ExerciseBlock);
		assertTrue(level.getBlock(12, 40) instanceof MushroomBlock);
		assertTrue(level.getBlock(13, 0) != null && level.getBlock(13, 79) != null);
		assertNull(level.getBlock(13, 80));

		// the level's thread ticks until the player stands on the lawn
		long end = System.currentTimeMillis() + 10000;
		while(!player.touchingGround && System.currentTimeMillis() < end) Thread.sleep(20);
		// The thread is stopped before the checks so that the ticks below are the only ones.
		stopThread();
		assertEquals(519.5f, player.bottom, 0.01f);

		RectF r = player.rectOnScreen();
		// Right after landing, the player faces left.
		assertEquals(LOOKING_LEFT, pixel(r.centerX(), r.centerY()));
		// Touching just inside the player's right edge turns it to face right, without a tick.
		touch(MotionEvent.ACTION_DOWN, r.right - 5, r.centerY());
		assertEquals(LOOKING_RIGHT, pixel(r.centerX(), r.centerY()));
		// Moving the finger past the right edge and 20 up gives a speed to the right and upward,
		// so one tick moves the player right and up.
		touch(MotionEvent.ACTION_MOVE, r.right + 15, r.centerY() - 20);
		float left = player.left, top = player.top;
		level.tick();
		assertTrue(player.left > left);
		assertTrue(player.top < top);
	}

	@Test
	public void jumpIntoWordBlockCracksItOnceReleasesWordsAndOpensTheDictionary() {
		stopThread();
		Block block = level.getBlock(10, 10);
		standAt(10);
		// From column 10, right under the word block at row 10, a drag 20 upward makes the player
		// jump into the block from below.
		drag(0, -20, block);
		level.tick();

		assertTrue(block.cracked);
		// The hit is expected to release four creatures that all carry the block's word, and to
		// open dictionary entry 1.
		assertEquals(4, level.creatures.size());
		for(Creature creature : level.creatures) assertEquals("你好", ((WordCreature) creature).word);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DictionaryActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("org.alretec.zhong.LookupEntry", 0));

		standAt(10);
		// A new Block that never cracks makes drag run all 20 ticks. Jumping into the cracked
		// block again adds no creatures and opens no dictionary.
		drag(0, -20, new Block(0, 0, null, level));
		assertEquals(4, level.creatures.size());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void wordCreatureTouchingThePlayerIsSwallowedAfter30TicksAndBurstsIntoHalfSizeWords() {
		stopThread();
		standAt(10);
		drag(0, -20, level.getBlock(10, 10));
		WordCreature word = null;
		// The first creature is taken after the first tick and moved onto the player every tick.
		// It is expected to stay for ticks 1 to 30 and be gone at tick 31.
		for(int t = 1; t <= 31; t++) {
			level.tick();
			if(word == null) word = (WordCreature) level.creatures.get(0);
			assertEquals(t <= 30, level.creatures.contains(word));
			word.offsetTo(player.left, player.top);
		}

		Rect bounds = new Rect();
		Paint half = new Paint();
		// Text size 20 is used to measure "hello"; its height is what the burst word "hello" is
		// expected to have.
		half.setTextSize(20);
		half.getTextBounds("hello", 0, 5, bounds);
		int explosives = 0;
		for(Creature creature : level.creatures) {
			WordCreature w = (WordCreature) creature;
			if(w.word.equals("hello")) assertEquals(bounds.height(), w.height(), 0.01f);
			if(w.word.equals("hello") || w.word.equals("nǐ hǎo")) explosives++;
		}
		// Exactly two creatures are expected to carry either the translation "hello" or the
		// transcription "nǐ hǎo".
		assertEquals(2, explosives);
	}

	@Test
	public void mushroomCracksOnTouchAndIsNoLongerDrawn() {
		stopThread();
		Block mushroom = level.getBlock(12, 40);
		// Standing at column 38, two columns left of the mushroom, a drag 20 to the right walks
		// the player into it. Level point (1620, 500) lies inside the mushroom's cell: column 40
		// starts at x 1600, and row 12 spans y 480 to 520.
		standAt(38);
		assertEquals(MUSHROOM, pixel(level.xToScreen(1620), level.yToScreen(500)));
		drag(20, 0, mushroom);

		assertTrue(mushroom.cracked);
		assertNotEquals(MUSHROOM, pixel(level.xToScreen(1620), level.yToScreen(500)));
	}

	@Test
	public void jumpIntoExerciseBlockStartsTheLesson() {
		stopThread();
		standAt(60);
		drag(0, -20, level.getBlock(10, 60));
		assertEquals(LessonActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void engineRules() {
		stopThread();
		// speeds are clamped to one raster per tick
		player.offsetTo(0, 0);
		player.vx = 100;
		player.vy = -100;
		level.tick();
		assertEquals(40, player.vx, 0f);
		assertEquals(-40, player.vy, 0f);

		// a block pushes back from each side
		Block lawn = level.getBlock(13, 5);
		player.offsetTo(200, 500);
		player.vy = 7;
		// The lawn's top is at row 13, y 520. The from-bottom call snaps the player's bottom to
		// 519.5, stops its fall and marks it as standing.
		lawn.actOnCreature(player, Block.ACT_FROM_BOTTOM);
		assertEquals(519.5f, player.bottom, 0f);
		assertEquals(0, player.vy, 0f);
		assertTrue(player.touchingGround);
		player.vy = -6;
		// The expected values show each side call moving the player back by its own speed: from
		// the top, with vy −6, the bottom goes 519.5 + 6 = 525.5; from the right, with vx 3, the
		// left goes 200 − 3 = 197; from the left, with vx −3, it goes back to 200 and vx becomes
		// 0.
		lawn.actOnCreature(player, Block.ACT_FROM_TOP);
		assertEquals(525.5f, player.bottom, 0f);
		player.vx = 3;
		lawn.actOnCreature(player, Block.ACT_FROM_RIGHT);
		assertEquals(197, player.left, 0f);
		player.vx = -3;
		lawn.actOnCreature(player, Block.ACT_FROM_LEFT);
		assertEquals(200, player.left, 0f);
		assertEquals(0, player.vx, 0f);

		// only a hit from below cracks a word or opens the lesson
		level.getBlock(10, 20).actOnCreature(player, Block.ACT_FROM_LEFT);
		// This is the same ACT_FROM_BOTTOM that landed the player on the lawn, and on the exercise
		// block it starts nothing.
		level.getBlock(10, 60).actOnCreature(player, Block.ACT_FROM_BOTTOM);
		assertFalse(level.getBlock(10, 20).cracked);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the camera keeps the player inside the middle of the screen
		standAt(50);
		// 360 is three quarters and 120 is one quarter of the 480 width. These are the edges at
		// which the camera is expected to hold the player.
		assertEquals(360, player.rectOnScreen().right, 1f);
		standAt(2);
		assertEquals(120, player.rectOnScreen().left, 1f);
	}
}
