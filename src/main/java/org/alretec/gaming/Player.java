/*
 * The touch-controlled creature, turned by turnLeft and turnRight and steered by direct from
 * LevelView.onTouchEvent.
 */
package org.alretec.gaming;

import android.graphics.Bitmap;

public class Player extends Creature {

	public Player(Bitmap bitmap, LevelView levelView) {
		super(bitmap, levelView);
	}
	
	public void turnLeft() {
		frameset = FRAMESET_LOOKING_LEFT;
	}
	
	public void turnRight() {
		frameset = FRAMESET_LOOKING_RIGHT;
	}
	
	public void direct(float dx, float dy) {
		float r = (float) Math.sqrt(dx*dx + dy*dy);
		// Drags shorter than raster/32 are ignored. With raster 64, drag (3,-4) has r 5, so vx is
		// 4.8, and vy is -19.2 only on the ground.
		if(r > levelView.raster/32) {
			vx = levelView.raster / 8 * dx / r;
			if(touchingGround)
				vy = levelView.raster * 3 / 8 * dy / r;
		}
	}
	
	public void onInjury() {}

}
