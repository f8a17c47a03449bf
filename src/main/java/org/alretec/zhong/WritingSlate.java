/*
 * A multi-touch drawing surface in which each pointer gets a Pen, keyed by pointer id, holding a
 * smoothed live path and a second diagonally shifted path. Live paths are drawn on top of an
 * offscreen bitmap, and lifting a pointer commits both paths into that bitmap. The bitmap and its
 * canvas exist only after onSizeChanged with a non-zero size, and committing needs them. Touch
 * handling and onDraw both lock the pen map; wipeSlate drops live pens and erases the bitmap.
 */
package org.alretec.zhong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

public class WritingSlate extends ImageView {
	private ConcurrentHashMap<Integer, Pen> pen = new ConcurrentHashMap<Integer, Pen>();
	
	private Paint    paint;
    private Paint    bitmappaint;
    private static final int PEN_COLOR = 0xff000000;
    /**
     * With a zero alpha byte this colour is fully transparent, so wiping clears the bitmap rather
     * than painting it white.
     */
    private static final int BACKGROUND_COLOR = 0xffffff;
    private static final float TOUCH_TOLERANCE = 2;
    private static final int STROKE_WIDTH = 6;
    private static final int CONTEXTMENU_WIPESLATE = Menu.FIRST+1;
    
    private Bitmap bitmap = null;
    private Canvas bitmapcanvas;
   
    WritingSlate(Context c) {
	     super(c);
	     init();
	}
	
	public WritingSlate(Context c, AttributeSet attrs) {
		super(c, attrs);
		init();
	}

	public WritingSlate(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);		
		init();
	}
	
	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(PEN_COLOR);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(STROKE_WIDTH);
		bitmappaint = new Paint();
	}
	
	@Override
	protected void onCreateContextMenu(ContextMenu menu)
	{
		super.onCreateContextMenu(menu);
		menu.add(0, CONTEXTMENU_WIPESLATE, 0, "Wisch");
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero-sized layout keeps the previous bitmap; any real resize replaces it with a blank
		// one, so earlier strokes are lost.
		if(w*h > 0)
		{
			// Committed strokes live here; onDraw draws it before the live paths.
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			bitmapcanvas = new Canvas(bitmap);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(bitmap != null)
		{
			canvas.drawBitmap(bitmap, 0, 0, bitmappaint);
		}
		
		synchronized (pen)
		{
			for(Pen p : pen.values())
			{
				canvas.drawPath(p.path, paint);
				canvas.drawPath(p.deviant_path, paint);
			}
		}
	}

	/**
	 * Tracks one finger's stroke until it is committed; the paths are reused after each commit
	 * rather than recreated.
	 */
	class Pen {
		public Path path = new Path();
		public Path deviant_path = new Path();
		public class Point {
			public float x, y;
			Point(float setx, float sety)
			{
				x = setx;
				y = sety;
			}
		}
		public Point lastPoint;
		public Point lastDeviantPoint;
		
		Pen(float x, float y)
		{
			path.moveTo(x, y);
			deviant_path.moveTo(x, y);
			lastPoint = new Point(x,y);
			lastDeviantPoint = new Point(x,y);
		}
		
		/**
		 * Restarts both paths and both last points at the touch position, so the next stroke does
		 * not join the previous one.
		 */
		public void down(float x, float y)
		{
			path.reset();
			path.moveTo(x,y);
			lastPoint.x = x;
			lastPoint.y = y;
			deviant_path.reset();
			deviant_path.moveTo(x,y);
			lastDeviantPoint.x = x;
			lastDeviantPoint.y = y;
		}
				
		/**
		 * Draws both paths permanently into the bitmap, then empties them so they stop being drawn
		 * live.
		 */
		public void up()
		{
			bitmapcanvas.drawPath(path, paint);
			bitmapcanvas.drawPath(deviant_path, paint);
			path.reset();
			deviant_path.reset();
		}
		
		private static final double max_deviation = 4.242;
		/**
		 * Moves under 2 pixels on both axes are ignored; otherwise each path gets a quadratic
		 * curve to the midpoint with the previous point as control, smoothing the line. The second
		 * path's point is shifted by 4.242*strength on both axes, so at strength 1 it runs about
		 * 4.2 pixels down-right, and the shifted point is kept as its last point.
		 */
		public void stroke(float x, float y, double strength)
		{
			Path usepath = path;
			Point uselastpoint = lastPoint;
			float dx = Math.abs(x - uselastpoint.x);
			float dy = Math.abs(y - uselastpoint.y);
			if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
				usepath.quadTo(uselastpoint.x, uselastpoint.y, (x + uselastpoint.x)/2, (y + uselastpoint.y)/2);
				uselastpoint.x = x;
				uselastpoint.y = y;
				usepath = deviant_path;
				uselastpoint = lastDeviantPoint;
				x += max_deviation*strength;
				y += max_deviation*strength;
				usepath.quadTo(uselastpoint.x, uselastpoint.y, (x + uselastpoint.x)/2, (y + uselastpoint.y)/2);
				uselastpoint.x = x;
				uselastpoint.y = y;
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pointer index comes from the action bits and is used for down and up events.
		int pointer_index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		float x = event.getX(pointer_index);
		float y = event.getY(pointer_index);
		// Pens are keyed by pointer id, which stays with its finger while indices shift.
		int pointer_id = event.getPointerId(pointer_index);
		
		synchronized (pen)
		{
			Pen p = pen.get(pointer_id);
			// A new Pen is made for an unknown id, but it is kept in the map only on a down.
			if(p==null) p = new Pen(x,y);
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Any leftover stroke of this pointer is committed before a new one starts.
				p.up();
				p.down(x,y);
				pen.put(pointer_id, p);
				invalidate();
				break;
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_UP:
				p.up();
				pen.remove(pointer_id);
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				long elapsed_milliseconds;
				// A move event carries all pointers, so every tracked pen is updated; any
				// exception while reading a pointer makes the catch commit and drop that pen.
				for(Integer id : ((AbstractMap<Integer, Pen>) pen).keySet())
				{
					try {
						x = event.getX(event.findPointerIndex(id));
						y = event.getY(event.findPointerIndex(id));
						p = pen.get(id);
						if(p==null)
						{
							p = new Pen(x,y);
							p.down(x,y);
						} else {
							// Time since the gesture began, capped at 1000 ms, gives r = 0.003*t
							// and strength 2.1*exp(-r*r)*sin(r): 0 at 0 ms, about 0.83 near 220
							// ms, 0.22 at 500 ms and almost 0 at 1000 ms, so the shifted path
							// peels off and then merges back.
							elapsed_milliseconds = Math.min(1000, event.getEventTime() - event.getDownTime());
							double relative_curvature = 0.003*elapsed_milliseconds;
							double strength = 2.1*Math.exp(-Math.pow(relative_curvature, 2))*Math.sin(relative_curvature);
							p.stroke(x, y, strength);
						}
						pen.put(id, p);
					} catch (Exception e) {
						try {
							p = pen.get(id);
							p.up();
							pen.remove(id);
						} catch (Exception e2) {}
					}
				}
				invalidate();
				break;
			}
			return true;
		}
	}
	
	/**
	 * Live pens are cleared without being committed, so unfinished strokes vanish; the bitmap must
	 * already exist.
	 */
	public void wipeSlate()
	{
		pen.clear();
		bitmap.eraseColor(BACKGROUND_COLOR);
		invalidate();
	}
}
