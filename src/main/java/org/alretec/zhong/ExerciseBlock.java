package org.alretec.zhong;

import android.content.Intent;
import android.graphics.Bitmap;

import org.alretec.gaming.Block;
import org.alretec.gaming.Creature;
import org.alretec.gaming.LevelView;

/**
 * A block that opens the lesson screen when a creature hits it.
 */
public class ExerciseBlock extends Block {
	
	ExerciseBlock(int x, int y, Bitmap bitmap, LevelView lv) {
		super(x, y, bitmap, lv);
	}
	
	@Override
	public void actOnCreature(Creature creature, int collision_side) {
		super.actOnCreature(creature, collision_side);
		
		// Only a hit from below (ACT_FROM_TOP) starts the lesson; other sides get just the base
		// behaviour.
		if(collision_side == ACT_FROM_TOP) {
			Intent intent = new Intent(levelView.context, LessonActivity.class);
			levelView.context.startActivity(intent);
		}
	}

}
