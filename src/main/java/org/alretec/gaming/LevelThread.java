/*
 * Runs the game loop. While running, it draws the level over black onto the locked surface canvas.
 * It pads the draw with sleep to at least MIN_FRAME_PERIOD ms, then calls tick. running is
 * volatile, so clearing it from surfaceDestroyed ends the loop.
 */
package org.alretec.gaming;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

class LevelThread extends Thread {
	
	static final int MIN_FRAME_PERIOD = 33; // 30 fps
	
	private SurfaceHolder surfaceHolder;
	private LevelView levelView;

	volatile boolean running = false;
	
	LevelThread(SurfaceHolder surfaceHolder, LevelView levelView) {
		this.surfaceHolder = surfaceHolder;
		this.levelView = levelView;
	}

	@Override
	public void run() {
		while (running) {
			long t0 = System.currentTimeMillis();
			Canvas c = surfaceHolder.lockCanvas(null);
			// lockCanvas can return null when the surface is unavailable, and drawing is then
			// skipped.
			if (c != null) {
				c.drawColor(Color.BLACK);
				levelView.draw(c);
				surfaceHolder.unlockCanvasAndPost(c);
			}
			long framePeriod = System.currentTimeMillis() - t0;
			if(framePeriod < MIN_FRAME_PERIOD) {
				try { sleep(MIN_FRAME_PERIOD - framePeriod); } catch(Exception e) {}
			}
			levelView.tick();
		}
	}
}
