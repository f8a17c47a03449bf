/*
 * A game level that plays the gong sound on creation, builds the player sprite and offers put
 * methods placing block types in the blocks map under a "row,col" key, so a later put at the same
 * cell replaces the earlier block. action runs one tick: unless paused, it moves the player and
 * every creature, then removes at most one edible creature touching the player, calling its
 * onDeath first, which for a word creature spawns its explosive words.
 */
package org.alretec.zhong;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaPlayer;

import java.util.ListIterator;

import org.alretec.gaming.Block;
import org.alretec.gaming.Creature;
import org.alretec.gaming.LevelView;
import org.alretec.gaming.MushroomBlock;
import org.alretec.gaming.Player;

public class ZhongLevelView extends LevelView {
	MediaPlayer wordSound;
	MediaPlayer endSound;
	
	ZhongLevelView(Context c) {
		super(c);
		getHolder().addCallback(this);
		setFocusable(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		
		wordSound = MediaPlayer.create(c, R.raw.gong);
		wordSound.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		// create() has prepared the player already, so the listener above is not called for it.
		wordSound.start();
		player = new Player(getBitmap(R.drawable.fett), this);
		player.setFramesets(2, 4);
	}
	
	public void putExercise(int row, int col)
	{
		blocks.put(row+","+col, new ExerciseBlock(row, col, getBitmap(R.drawable.xi), this));
	}
	
	public void putWord(int id, String word, int row, int col, String[] explosives)
	{
		blocks.put(row+","+col, new WordBlock(id, word, row, col, explosives, this));
	}
	
	public void putBlock(int row, int col)
	{
		blocks.put(row+","+col, new Block(row, col, getBitmap(R.drawable.greenmarble), this));
	}
	
	public void putMushroom(int row, int col)
	{
		blocks.put(row+","+col, new MushroomBlock(row, col, getBitmap(R.drawable.fliegenpilz), this));
	}
	
	@Override
	public void action()
	{
		if(!paused)
		{
			player.move();
			synchronized (creatures)
			{
				for(Creature creature : creatures)
				{
					creature.move();
				}
				// Only the first edible creature touching the player is taken; removing it after
				// the loop keeps the list unchanged during iteration.
				Creature swallowed = null;
				for(ListIterator<Creature> i = creatures.listIterator(); i.hasNext(); ) {
					Creature creature = i.next();
					if(creature.intersects(player)) {
						if(creature.edible())
						{
							swallowed = creature;
							break;
						}
					}
				}
				if (swallowed != null) {
					// onDeath runs before removal and while the creature lock is held, so
					// creatures it spawns are added within the same tick.
					swallowed.onDeath();
					creatures.remove(swallowed);
				}
			}
		}
	}
}
