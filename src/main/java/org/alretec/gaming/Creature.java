/*
 * Creature is a movable, raster-sized sprite with velocity and acceleration. Each tick, move()
 * applies friction, gravity and clamping, then resolves collisions against the block grid through
 * LevelView.getBlock and Block.actOnCreature, then advances the walk animation. Vertical motion is
 * applied and resolved before horizontal motion, so landing sets touchingGround before the side
 * checks run. onDraw cuts the current frame out of a horizontal sprite strip.
 */
package org.alretec.gaming;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class Creature extends GameCell {
	public float vx, vy;
	public float ax, ay;
	public boolean touchingGround;
	/**
	 * While vx is nonzero, the animation frame advances once every 8 ticks.
	 */
	protected static final byte TICKS_PER_FRAME = 8;
	protected static final int FRAMESET_LOOKING_LEFT = 0;
	protected static final int FRAMESET_LOOKING_RIGHT = 1;
	protected byte framesPerFrameset;
	protected byte framesets;
	protected int frameset;
	protected byte frame;
	protected int walkCounter;
	protected Paint paint;
	
	public Creature(Bitmap bitmap, LevelView levelView)
	{
		super();
		vx = vy = 0;
		ax = ay = 0;
		touchingGround = false;
		framesets = 1;
		framesPerFrameset = 1;
		frameset = FRAMESET_LOOKING_LEFT;
		frame = 0;
		walkCounter = 0;
		paint = new Paint();
		
		this.bitmap = bitmap;
		this.levelView = levelView;
		
		left = 0;
		top = 0;
		// Sizes the creature as a raster square; LevelView.surfaceChanged refits the player once
		// raster is known.
		fitToRaster();
		
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
	}
	
	public void definePosition(float x, float y) {
		left = x;
		top = y;
		fitToRaster();
	}
	
	public boolean edible() {
		return true;
	}
	
	public boolean dead() {
		return false;
	}
	
	public void onDeath() {
	}
	
	public boolean intersects(RectF other) {
		return intersects(other.left, other.top, other.right, other.bottom);
	}
	
	public RectF rectOnScreen() {
		return new RectF(levelView.xToScreen(left), levelView.yToScreen(top),
			levelView.xToScreen(right), levelView.yToScreen(bottom));
	}
	
	public void move()
	{
		// Friction pulls vx toward zero without crossing it; for example, vx 0.05 with friction
		// 0.1 becomes 0.
		vx += ax;
		if(vx > 0) { // brake
			vx = Math.max(vx - levelView.friction, 0);
		}
		else if(vx < 0) { // brake
			vx = Math.min(vx + levelView.friction, 0);
		}
		// Both speeds are clamped to one raster per tick, so one step never moves farther than one
		// cell.
		if(vx > levelView.raster)
			vx = levelView.raster;
		else if(vx < -levelView.raster)
			vx = -levelView.raster;
		vy += ay + levelView.gravity;
		if(vy > levelView.raster)
			vy = levelView.raster;
		else if(vy < -levelView.raster)
			vy = -levelView.raster;
		
		// y-dimension
		offset(0, vy);
		touchingGround = false;
		// The ground probes sit at centerX plus and minus raster/3; with raster 60 and centerX
		// 100, leftcol is 1, rightcol is 2 and centercol is 1. toprow is the row lying raster/3
		// above the bottom edge.
		int leftcol = (int)Math.floor((centerX() - levelView.raster / 3) / levelView.raster);
		int rightcol = (int)Math.floor((centerX() + levelView.raster / 3) / levelView.raster);
		int centercol = (int)Math.floor(centerX() / levelView.raster);
		int toprow = (int)Math.floor((bottom - levelView.raster / 3) / levelView.raster);
		int bottomrow = (int)Math.floor(bottom / levelView.raster);
		
		Block b;
		if(null != (b = levelView.getBlock(bottomrow, leftcol)))
			b.actOnCreature(this, Block.ACT_FROM_BOTTOM);
		if(null != (b = levelView.getBlock(bottomrow, rightcol)))
			b.actOnCreature(this, Block.ACT_FROM_BOTTOM);
		// Only the first block found in toprow, checked at center, then left, then right, pushes
		// the creature down.
		if(null != (b = levelView.getBlock(toprow, centercol)) || null != (b = levelView.getBlock(toprow, leftcol)) || null != (b = levelView.getBlock(toprow, rightcol)))
			b.actOnCreature(this, Block.ACT_FROM_TOP);
		
		// x-dimension
		offset(vx, 0);
		leftcol = (int)Math.floor(left / levelView.raster);
		rightcol = (int)Math.floor(right / levelView.raster);
		// The side probes check the left and right edges at the bottom, and again two thirds of a
		// raster above it.
		toprow = (int)Math.floor((bottom - levelView.raster * 2 / 3) / levelView.raster);
		bottomrow = (int)Math.floor(bottom / levelView.raster);
		if(null != (b = levelView.getBlock(bottomrow, leftcol)) || null != (b = levelView.getBlock(toprow, leftcol)))
			b.actOnCreature(this, Block.ACT_FROM_LEFT);
		if(null != (b = levelView.getBlock(bottomrow, rightcol)) || null != (b = levelView.getBlock(toprow, rightcol)))
			b.actOnCreature(this, Block.ACT_FROM_RIGHT);
		
		// animation
		if(vy == 0 && Math.abs(vx) < levelView.friction)
			vx = 0;
		if(vx != 0) {
			walkCounter++;
			walkCounter %= TICKS_PER_FRAME;
			if(walkCounter == 0) {
				frame++;
				frame %= framesPerFrameset;
			}
		}
		if(framesets > 1 && vx != 0) {
			frameset = vx < 0 ? FRAMESET_LOOKING_LEFT : FRAMESET_LOOKING_RIGHT;
		}
	}
	
	public void setFramesets(int n, int f) {
		framesets = (byte)n;
		framesPerFrameset = (byte)f;
	}
	
	public void onDraw(Canvas c)
	{
		// The strip is split into framesets*framesPerFrameset equal frames; with width 480, 2
		// framesets of 4 frames gives 60 px, so frameset 1, frame 2 reads x 360 to 420.
		int frameWidth = bitmap.getWidth() / framesPerFrameset / framesets;
		c.drawBitmap(bitmap, new Rect(
				(frameset * framesPerFrameset + frame) * frameWidth, 0,
				(frameset * framesPerFrameset + frame + 1) * frameWidth, bitmap.getHeight()),
			rectOnScreen(), paint);
	}
	
	/**
	 * An empty hook that Block.actOnCreature calls after each collision response.
	 */
	public void onActionFromBlock(int actionType)
	{
		
	}
}
