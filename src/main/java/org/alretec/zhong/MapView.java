/*
 * A scrollable lesson map drawn over the view's image: nodes are added with addNode in map units,
 * and onSizeChanged must run before drawing or touch so that scales, offsets, scroll limits and
 * text size are set. onDraw first strokes a gradient line from each node to its parent, then draws
 * every node's label box on top. onTouchEvent offers each event to every node; a node pressed on
 * down and released without moving more than 5 pixels starts its lesson through the MainActivity
 * context, and otherwise a move drags the view. Nodes share the outer view's paints, scales and
 * drag origin.
 */
package org.alretec.zhong;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.HashMap;

public class MapView extends ImageView {
	/**
	 * Keyed by lesson number, which is also what a node's parent field refers to; adding a second
	 * node with the same number replaces the first.
	 */
	private HashMap<Integer, Node> nodes = new HashMap<Integer, Node>();
	Context context;
	
	Paint paint = new Paint();
	Paint textpaint = new Paint();
	Path path = new Path();
	private static final int PEN_COLOR = 0xff000000;
	private static final int STROKE_WIDTH = 24;
	
	/**
	 * Set in onSizeChanged so map units from -1 to 1 span the drawable centred on the view; with a
	 * drawable 1000 wide and a view 600 wide, xScale is 500 and offsetX is 300.
	 */
	float xScale;
	float yScale;
	float offsetX;
	float offsetY;
	float pixelScale;
	
	/**
	 * Last touch position, used as the drag origin and as the reference for the nodes' 5-pixel
	 * press tolerance.
	 */
	float downX, downY;
	/**
	 * Largest absolute scroll from centre per axis: half the amount by which the drawable exceeds
	 * the view, or 0 if it does not.
	 */
	int maxScrollX, maxScrollY;
	
	class Node {
		static final int xpadding = 8;
		static final int ypadding = 5;
		static final int margin = 4;
		public int number;
		public float x;
		public float y;
		public String label;
		public float progress;
		public int parent;
		public int color;
		boolean pressed;
		
		Node(int _number, float _x, float _y, String _label, float _progress, int _parent, int _color) 
		{
			number = _number;
			x = _x;
			y = _y;
			label = _label;
			progress = _progress;
			parent = _parent;
			color = _color;
		}
		
		/**
		 * With xScale 500 and offsetX 300, x = 0.5 maps to pixel 550 and x = -1 maps to -200.
		 */
		public int mapX() { return (int)(x*xScale+offsetX); }
		public int mapY() { return (int)(y*yScale+offsetY); }
		
		/**
		 * Blends linearly from white at progress 0 to (250,184,25) at progress 1, assuming
		 * progress stays in 0..1; at 0.5 the offset is 127.5, giving roughly (252,219,140).
		 */
		public int progressColor() {
			float offset = 255 * (1-progress);
			return Color.rgb((int)(progress*250 + offset),
					(int)(progress*184 + offset),
					(int)(progress*25 + offset));
		}
		
		/**
		 * textpaint is shared, so its colour is set before each of the three draws; pressed swaps
		 * the colours so a touched node shows inverted.
		 */
		public void onDraw(Canvas canvas)
		{
			RectF rect = rect();
			// The outer ring is grown by margin density-scaled pixels, while rect() pads by raw
			// pixels.
			RectF marginrect = new RectF(rect.left-margin*pixelScale, rect.top-margin*pixelScale,
					rect.right+margin*pixelScale, rect.bottom+margin*pixelScale);
			textpaint.setColor(pressed?Color.WHITE:Color.BLACK);
			canvas.drawRoundRect(marginrect, 12*pixelScale, 9*pixelScale, textpaint);
			textpaint.setColor(pressed?Color.BLACK:color);
			canvas.drawRoundRect(rect, 8, 5, textpaint);
			textpaint.setColor(pressed?Color.WHITE:Color.BLACK);
			int left = mapX() - (int)(textpaint.measureText(label)/2);
			int top = mapY();
			canvas.drawText(label, left, top, textpaint);
		}
		
		/**
		 * Builds the box around a label whose text is horizontally centred on mapX with its
		 * baseline at mapY; fm.top is negative, so top+fm.top lies above the baseline.
		 */
		public RectF rect()
		{
			Paint.FontMetrics fm = new Paint.FontMetrics();
			textpaint.getFontMetrics(fm);
			int left = mapX() - (int)(textpaint.measureText(label)/2);
			int top = mapY();
			RectF rect = new RectF(left-xpadding, top+fm.top-ypadding,
					left + textpaint.measureText(label) + xpadding, top+fm.bottom+ypadding);
			return rect;
		}
		
		/**
		 * Returns true only on the up that starts a lesson; the view uses that to suppress
		 * scrolling for the event.
		 */
		public boolean onTouchEvent(MotionEvent event)
		{
			boolean returncode = false;
			switch(event.getActionMasked()) 
			{
			case MotionEvent.ACTION_DOWN:
				// The box is in content coordinates and the event in view coordinates, so the
				// current scroll is added before the hit test.
				if(rect().contains(event.getX() + getScrollX(), event.getY() + getScrollY()))
					pressed = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving more than 5 pixels from downX/downY turns the press into a drag, so
				// releasing after a pan starts no lesson.
				if(pressed && Math.sqrt(Math.pow(downX-event.getX(), 2) + Math.pow(downY-event.getY(), 2)) > 5)
				{
					pressed = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				pressed = false;
				break;
			case MotionEvent.ACTION_UP:
				if(pressed) {
					pressed = false;
					// The context must be a MainActivity, or this cast throws when a lesson is
					// chosen.
					MainActivity activity = (MainActivity)context;
					activity.startLesson(number);
					returncode = true;
				}
				break;
			}
			return returncode;
		}
		
	}
	
	MapView(Context c) {
		super(c);
		init(c);
	}
	
	public MapView(Context c, AttributeSet attrs) {
		super(c, attrs);
		init(c);
	}

	public MapView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);		
		init(c);
	}
	
	private void init(Context c) {
		context = c;
		paint.setAntiAlias(true);
		paint.setColor(PEN_COLOR);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	public void addNode(int number, float x, float y, String label, float progress, int parent, int color)
	{
		Node node = new Node(number, x, y, label, progress, parent, color);
		nodes.put(number, node);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w,h,oldw,oldh);
		// With a drawable 1000 wide in a 600-wide view this gives 200, so the view can scroll 200
		// pixels either way from centre.
		maxScrollX = getDrawable().getIntrinsicWidth()/2-getWidth()/2;
		maxScrollY = getDrawable().getIntrinsicHeight()/2-getHeight()/2;
		if(maxScrollX < 0) maxScrollX = 0;
		if(maxScrollY < 0) maxScrollY = 0;
		xScale = getDrawable().getIntrinsicWidth()/2;
		yScale = getDrawable().getIntrinsicHeight()/2;
		offsetX = getWidth()/2;
		offsetY = getHeight()/2;
		// Density makes the label text and connection lines the same physical size on every
		// screen.
		pixelScale = getResources().getDisplayMetrics().density;
		textpaint.setTextSize(STROKE_WIDTH*pixelScale);
		paint.setStrokeWidth(STROKE_WIDTH*pixelScale);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for(Node node : nodes.values())
		{
			// A parent of 0 or less marks a root; a parent number with no node is skipped.
			if(node.parent > 0)
			{
				Node parent = nodes.get(node.parent);
				if(parent != null) {
					int x = node.mapX();
					int px = parent.mapX();
					int y = node.mapY();
					int py = parent.mapY();
					path.reset();
					path.moveTo(px, py);
					// With the control point equal to the start, the quadratic curve stays on the
					// straight segment from parent to child, shaded from the parent's progress
					// colour to the child's.
					path.quadTo(px, py, x, y);
					paint.setShader(
							new LinearGradient(px, py, x, y, parent.progressColor(), node.progressColor(), Shader.TileMode.CLAMP)
					);
					canvas.drawPath(path, paint);
				}
			}
		}
		// Drawn in a second pass so every label box lies above all connection lines.
		for(Node node : nodes.values())
		{
			node.onDraw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float x = event.getX();
		final float y = event.getY();
		boolean dontscroll = false;
		for(Node node : nodes.values())
		{
			// Every node sees the event, not just the first hit, so each one's pressed state is
			// reset or updated.
			if(node.onTouchEvent(event)) dontscroll = true;
		}
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if(!dontscroll) {
				// The scroll is the finger's travel since the last move, applied per axis only if
				// the total stays within the limit; at scroll 190 with limit 200, a 20-pixel step
				// would reach 210 and that axis is dropped.
				int scrollX = (int)(downX-x);
				int scrollY = (int)(downY-y);
				if(Math.abs(getScrollX() + scrollX) > maxScrollX) scrollX = 0;
				if(Math.abs(getScrollY() + scrollY) > maxScrollY) scrollY = 0;
				scrollBy(scrollX, scrollY);
				// The origin advances on every unsuppressed move, even when an axis was clamped,
				// so the next step is measured from here.
				downX = x;
				downY = y;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			break;
		}
		
		// Every event is consumed and triggers a redraw, so node press colours update immediately.
		invalidate();
		return true;
	}
}
