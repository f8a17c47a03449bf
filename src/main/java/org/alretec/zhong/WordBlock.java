/*
 * A grid block that, once struck in the ACT_FROM_TOP direction, cracks, releases four floating
 * copies of its word at its cell and opens the dictionary entry for its id; the explosive words
 * are passed on to each copy.
 */
package org.alretec.zhong;

import android.content.Intent;

import org.alretec.gaming.Block;
import org.alretec.gaming.Creature;
import org.alretec.gaming.LevelView;

public class WordBlock extends Block {
	String word;
	String[] explosives;
	int id;
	
	WordBlock(int _id, String _word, int _row, int _col, String[] _explosives, LevelView _levelView)
	{
		super(_row, _col, _levelView.getBitmap(R.drawable.zi), _levelView);
		id = _id;
		word = _word;
		explosives = _explosives;
	}
	
	@Override
	public void actOnCreature(Creature creature, int direction)
	{
		if(!cracked)
		{
			super.actOnCreature(creature, direction);
			// Only a hit from below (ACT_FROM_TOP) cracks the block. Once cracked, later hits do nothing.
			if(direction == ACT_FROM_TOP)
			{
				cracked = true;
				// Each copy draws its own random velocity, so the four scatter from the same
				// start.
				for(int i = 0; i < 4; i++)
				{
					// Row and column times the raster give the block's pixel position.
					levelView.putCreature(new WordCreature(word, col*levelView.raster, row*levelView.raster, explosives, levelView.raster, levelView));
				}
				Intent i = new Intent(levelView.context, DictionaryActivity.class);
				i.putExtra("org.alretec.zhong.LookupEntry", id);
				levelView.context.startActivity(i);
			}
		}
	}

}
