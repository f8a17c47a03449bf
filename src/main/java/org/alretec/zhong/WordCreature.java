/*
 * A floating word that starts at a block's pixel position, drifts with a random velocity and
 * becomes edible after 30 moves; when eaten, each of its explosive words spawns a smaller word
 * creature at its centre. Its bounds come from the measured text.
 */
package org.alretec.zhong;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.alretec.gaming.Creature;
import org.alretec.gaming.LevelView;

public class WordCreature extends Creature {
	public String word;
	public String[] explosives;
	private Paint textPaint = new Paint();
	private int ticks = 0;
	private float xOrigin, yOrigin;
	
	
	WordCreature(String w, float x, float y, 
			String[] _explosives, float textSize, LevelView _levelView)
	{
		super(null, _levelView);
		word = w;
		xOrigin = x;
		yOrigin = y;
		explosives = _explosives;
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(textSize);
		Rect rect = new Rect();
		// Text bounds are relative to the baseline, so set followed by offset places the box at
		// the given position.
		textPaint.getTextBounds(w, 0, w.length(), rect);
		set(rect);
		offset(x, y);
		randomVelocity();
	}

	protected void randomVelocity() {
		// Each component lies within plus or minus raster/16; with a raster of 64 that is up to 4
		// pixels per move.
		vx = ((float)Math.random()-0.5f)*levelView.raster/8;
		vy = ((float)Math.random()-0.5f)*levelView.raster/8;
	}
	
	@Override
	public void move()
	{
		// Off screen, a word that drifted more than three rasters from its origin is returned
		// there with a new velocity; on screen it drifts without a limit.
		if(!levelView.isOnScreen(this))
		{
			if    (Math.abs(xOrigin-centerX()) > levelView.raster*3 
				|| Math.abs(yOrigin-centerY()) > levelView.raster*3 )
			{
				offsetTo(xOrigin, yOrigin);
				randomVelocity();
			} else {
				offset(vx, vy);
			}
		} else {
			offset(vx, vy);
		}
		ticks++;
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		levelView.drawText(canvas, left, bottom, word, textPaint);
	}
	
	@Override
	public boolean edible()
	{
		// ticks rises once per move, so a word becomes edible on its 31st move and is not
		// swallowed the instant it appears.
		return (ticks > 30);
	}
	
	@Override
	public void onDeath()
	{
		if(explosives != null && explosives.length > 0)
			for(String word : explosives)
			{
				// Spawned words get no explosives and half-raster text, so the chain stops after
				// one generation.
				levelView.putCreature(new WordCreature(word, centerX(), centerY(), new String[0], levelView.raster/2f, levelView));
			}
	}
}
