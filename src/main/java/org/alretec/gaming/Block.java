/*
 * A Block is one raster cell of level terrain. It draws its bitmap into its cell's screen
 * rectangle, and adds a decoration strip above when the cell above is empty. Creature.move works
 * out which side a creature touches a block from and calls actOnCreature with that side. The block
 * then corrects the creature's position and velocity and notifies it through onActionFromBlock.
 */
package org.alretec.gaming;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

public class Block extends GameCell {
	protected int row;
	protected int col;
	protected Bitmap decorationBitmap; // for upper borders of blocks
	public boolean cracked = false;
	
	public static final int ACT_FROM_BOTTOM = 0;
	public static final int ACT_FROM_TOP = 1;
	public static final int ACT_FROM_LEFT = 2;
	public static final int ACT_FROM_RIGHT = 3;

	public Block(int row, int col, Bitmap bitmap, LevelView levelView)
	{
		super();
		this.bitmap = bitmap;
		this.levelView = levelView;
		definePosition(row, col);
	}

	/**
	 * Keeps the grid row and col alongside the pixel rectangle set by GameCell, because drawing
	 * and neighbour lookup work on grid cells.
	 */
	public void definePosition(int row, int col) {
		super.definePosition(row, col);
		this.row = row;
		this.col = col;
	}

	public void setDecoration(Bitmap d) {
		decorationBitmap = d;
	}

	public void onDraw(Canvas c)
	{
		if(!cracked) {
			c.drawBitmap(bitmap, null,
				new RectF(levelView.xToScreen(col * levelView.raster), levelView.yToScreen(row * levelView.raster),
					levelView.xToScreen((col + 1) * levelView.raster), levelView.yToScreen((row + 1) * levelView.raster)), levelView.paint);
	
			if (decorationBitmap != null) {
				// The decoration is drawn only on exposed upper surfaces, as a strip 0.3 raster
				// tall; with raster 40 and row 5 it spans world y 188 to 200.
				if (levelView.getBlock(row - 1, col) == null) {
					c.drawBitmap(decorationBitmap, null,
						new RectF(levelView.xToScreen(col * levelView.raster), levelView.yToScreen((row - 0.3f) * levelView.raster),
							levelView.xToScreen((col + 1) * levelView.raster), levelView.yToScreen(row * levelView.raster)), levelView.paint);
				}
			}
		}
	}
	
	public void actOnCreature(Creature creature, int actionType)
	{
		float g = levelView.gravity;
		
		switch(actionType) {
		case ACT_FROM_BOTTOM:
			// The creature is lifted one gravity step above the block top. With no other vertical
			// acceleration, next tick's gravity brings its bottom exactly to row*raster, which
			// floors back into this row, so the block is hit again and touchingGround stays true
			// while standing.
			creature.offsetTo(creature.left, row * levelView.raster - creature.height() - g);
			creature.vy = 0;
			creature.touchingGround = true;
			break;
		case ACT_FROM_TOP:
			creature.offset(0, Math.abs(creature.vy));
			creature.vy = 0;
			break;
		case ACT_FROM_RIGHT:
			creature.offset(-Math.abs(creature.vx), 0);
			creature.vx = 0;
			break;
		case ACT_FROM_LEFT:
			creature.offset(Math.abs(creature.vx), 0);
			creature.vx = 0;
			break;
		}
		
		creature.onActionFromBlock(actionType);
	}
	
}
