/*
 * LevelView is the SurfaceView that hosts a level. It owns the block grid keyed by "row,col", the
 * creature lists, the player and a camera made of View scroll plus a centering offset.
 * surfaceChanged derives raster, gravity and friction from the surface size, loads the level
 * unless paused, and starts a LevelThread that repeatedly calls draw and tick. surfaceDestroyed
 * stops and joins that thread. Subclasses supply loadLevel, action and the creatures, and player
 * must be set before surfaceChanged, which fits it.
 */
package org.alretec.gaming;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class LevelView extends SurfaceView implements SurfaceHolder.Callback {
	private boolean cameraMoving = false;
	private float offsetX, offsetY;
	private RectF cameraFocus; // camera moves when player position leaves this area
	private boolean gameReady = false; // true if dimensions are known
	private Random random = new Random();
	public int level;
	
	// Threading and drawing support
	private LevelThread thread = null;
	private BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	private HashMap<Integer,Bitmap> bitmaps = new HashMap<Integer,Bitmap>();
	public Context context;
	protected boolean paused = false;

	// game definitions
	public float raster; // width and height of a level block
	public float gravity; // gravity acceleration
	public float friction; // braking deceleration per tick
	
	// Entities
	public Player player;
	protected HashMap<String,Block> blocks = new HashMap<String,Block>();
	public ArrayList<Creature> creatures = new ArrayList<Creature>();
	/**
	 * putCreature adds to this list under its own lock, and tick moves the entries into creatures.
	 */
	protected ArrayList<Creature> newCreatures = new ArrayList<Creature>();
	
	// Calculation helpers
	public Paint paint = new Paint();
	private float downX, downY, lastX, lastY;

	protected LevelView(Context context) {
		super(context);

		this.context = context;

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// create elements, set common properties, then call loadLevel;
		// do this in derived classes
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		offsetX = width / 2;
		offsetY = height / 2;
		// The camera follows the player only when the player leaves the middle half of the screen.
		cameraFocus = new RectF(width / 4, height / 4, width * 3 / 4, height * 3 / 4);
		// Math.min(width, height) / 12 is integer division. A 1080x1920 surface gives raster 90,
		// gravity 1.125 and friction 0.1125.
		raster = Math.min(width, height) / 12;
		gravity = raster / 80;
		friction = raster / 800;
		player.fitToRaster();
		gameReady = true;

		if(!paused) {
			loadLevel();
		}
		
		// A thread is created only when none exists; surfaceDestroyed sets it back to null, so
		// each new surface gets a fresh thread.
		if(thread == null) {
			thread = new LevelThread(surfaceHolder, this);
			thread.running = true;
			thread.start();
		}
		
		resume(); // resume surface thread, if paused before surface creation
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		thread.running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
		thread = null;
		gameReady = false;
	}

	@Override
	public void draw(Canvas c)
	{
		super.draw(c);
		player.onDraw(c);
		synchronized(creatures) {
			for(Creature cr: creatures) cr.onDraw(c);
		}
		for(Block bl: blocks.values()) bl.onDraw(c);
	}
	
	public void drawText(Canvas c, float x, float y, String text, Paint paint)
	{
		c.drawText(text, xToScreen(x), yToScreen(y), paint);
	}

	public float xToScreen(float x) {
		// Subtracts the scroll and adds half the screen, so at scroll (0,0) the world origin
		// appears at the screen center.
		return x - getScrollX() + offsetX;
	}
	

	public float yToScreen(float y) {
		return y - getScrollY() + offsetY;
	}
	
	/**
	 * Uses floor so that negative coordinates map to negative cells; with raster 40, -1 maps to
	 * cell -1.
	 */
	public int rastered(float coordinate) {
		return (int)Math.floor(coordinate / raster);
	}

	public boolean isOnScreen(RectF block) {
		return xToScreen(block.right) >= 0 && xToScreen(block.left) <= getWidth() && yToScreen(block.bottom) >= 0
				&& yToScreen(block.top) <= getHeight();
	}
	
	public void loadLevel() {
	}

	public void nextLevel() {
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}
	
	public void action() {}

	// To be called from a separate thread
	public void tick()
	{
		// While paused, neither action nor the camera update runs, but the thread keeps drawing.
		if(paused) return;
		
		action();
		
		synchronized (newCreatures) {
			for (Creature nc: newCreatures)
				creatures.add(nc);
			newCreatures.clear();
		}
		
		// Set position of camera
		RectF pr = player.rectOnScreen();
		// Sets the scroll so the player's crossing edge lands exactly on the focus edge. With
		// scrollX = player.right + offsetX - focus.right, xToScreen(player.right) equals
		// focus.right.
		if (pr.right > cameraFocus.right) {
			scrollTo((int) (player.right + offsetX - cameraFocus.right), getScrollY());
		} else if (pr.left < cameraFocus.left) {
			scrollTo((int) (player.left + offsetX - cameraFocus.left), getScrollY());
		}
		if (pr.bottom > cameraFocus.bottom) {
			scrollTo(getScrollX(), (int) (player.bottom + offsetY - cameraFocus.bottom));
		} else if (pr.top < cameraFocus.top) {
			scrollTo(getScrollX(), (int) (player.top + offsetY - cameraFocus.top));
		}
	}
	
	public void gameOver() {
		pause();
		// Blocks the calling thread for two seconds, then reloads the level; paused stays set
		// unless loadLevel or resume clears it.
		try { Thread.sleep(2000); } catch(Exception e) {}
		loadLevel();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		RectF r = player.rectOnScreen();

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			
			// Touching the player's sprite zeroes vx and turns the player toward the touched half.
			if (r.contains(downX, downY)) {
				player.vx = 0; // reset any acceleration
				if(downX < r.centerX())
					player.turnLeft();
				else if(downX > r.centerX())
					player.turnRight();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// A drag steers the player only if the previous touch point was inside the player's
			// rectangle. It passes the movement since the last event.
			if (r.contains(lastX, lastY)) {
				player.direct(x - lastX, y - lastY);
			}
			break;
			
		default:
			break;
		}
		
		lastX = x;
		lastY = y;
		return true;
	}

	public void putCreature(Creature c)
	{
		synchronized(newCreatures) {
		newCreatures.add(c);
		}
	}
	
	public Block getBlock(int row, int col) {
		// Keys have the form "row,col", so getBlock(-1, 3) looks up "-1,3". A missing key returns
		// null, which the collision and decoration code treat as an empty cell.
		return blocks.get(row + "," + col);
	}

	public Bitmap getBitmap(int resId)
	{
		// Each resource id is decoded once as ARGB_8888 and served from the cache afterwards.
		Bitmap b = bitmaps.get(resId);
		if(b == null) {
			b = BitmapFactory.decodeResource(getResources(), resId, bitmapOptions);
			bitmaps.put(resId, b);
		}
		return b;
	}
	
	public int randomInt(int mod)
	{
		return random.nextInt(mod);
	}
}
