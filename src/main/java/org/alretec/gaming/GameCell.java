/*
 * A RectF in level pixels that holds a bitmap and its LevelView, sized to one raster square by
 * fitToRaster.
 */
package org.alretec.gaming;

import android.graphics.Bitmap;
import android.graphics.RectF;

public abstract class GameCell extends RectF {
	protected Bitmap bitmap;
	
	protected LevelView levelView;
	
	public void fitToRaster() {
		right = left + levelView.raster;
		bottom = top + levelView.raster;
	}

	/**
	 * With raster 40, row 2 and col 3 give left 120 and top 80.
	 */
	public void definePosition(int row, int col) {
		left = col * levelView.raster;
		top = row * levelView.raster;
		fitToRaster();
	}
	
}
