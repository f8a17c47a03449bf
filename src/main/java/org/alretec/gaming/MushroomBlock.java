/*
 * A block that any contact marks cracked, which hides it in Block.onDraw; it applies no push-back.
 */
package org.alretec.gaming;

import android.graphics.Bitmap;

public class MushroomBlock extends Block
{
	public MushroomBlock(int row, int col, Bitmap bitmap, LevelView levelView)
	{
		super(row, col, bitmap, levelView);
	}
	
	@Override
	public void actOnCreature(Creature creature, int actionType)
	{
		if(!cracked) {
			cracked = true;
		}
	}
}
