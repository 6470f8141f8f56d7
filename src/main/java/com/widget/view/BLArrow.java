/*
 * Draws one stroked chevron-like shape scaled to the view. The starting direction and color come
 * from the Arrow styleable attributes. The path is rebuilt in onSizeChanged from the current
 * direction, using bounds inset by half the stroke so the whole stroke stays inside the view.
 * onDraw only strokes that stored path with the shared paint.
 */
package com.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;

public class BLArrow extends View {

	private Context context;
	private Paint paint;
	private Path path;
	private int color;
	/**
	 * Picks the shape in onSizeChanged: 1 to 4 put the tip at the left, right, top or bottom, and
	 * any other value leaves the path empty.
	 */
	private int direction;
	/**
	 * Held within 1 to 4 by setDenstinationDirection and starts at 0.
	 */
	private int destinationDirection;

	public BLArrow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public BLArrow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BLArrow(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * Shared by every constructor. It reads attribute index 0 as direction (default 2) and index 1
	 * as the color, then builds the stroke paint. The 5-pixel width is only a start value that the
	 * first size change replaces.
	 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;

		TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.Arrow);
		direction = a.getInt(0, 2);
		int color = a.getColor(1, 0xfff78f1e);
		a.recycle();

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		setPaintWidth(5f);
		setColor(color);

		path = new Path();
	}

	/**
	 * Rebuilds the path for the new size, with the stroke set to a tenth of the height and at
	 * least 1. For example, w = 30 and h = 50 give stroke 5, halfStroke 2.5, left and top 2.5,
	 * right 27.5, bottom 47.5 and innerWidth 25. The path is built only here, so a later direction
	 * change shows after the next size change.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float strokeWidth = h / 10f;
		setPaintWidth(strokeWidth > 1f ? strokeWidth : 1f);

		Geometry g = new Geometry(w, h);


		// Read back from the paint so the inset uses the width just set, including the 1-pixel
		// floor.
		g.halfStroke = paint.getStrokeWidth() / 2f;
		g.innerHeight = g.height - (g.halfStroke * 2f);
		g.innerWidth = g.width - (g.halfStroke * 2f);

		g.left = g.halfStroke;
		g.top = g.halfStroke;
		g.right = g.width - g.halfStroke;
		g.bottom = g.height - g.halfStroke;

		int direction = this.direction;
		int nextDirection = this.direction;

		// Cleared first so the new shape never overlaps the previous one.
		this.path.reset();

		// The path shape is chosen from the pair (direction, nextDirection), each in 1..4
		if(direction == 3 || direction == 4) {
			// Tip at the bottom centre: top-left down to (width/2, bottom) and back up to
			// top-right, which in the example above is (2.5, 2.5) to (15, 47.5) to (27.5, 2.5).
			if(direction == 4 && nextDirection == 4) {
				path.moveTo(g.left, g.top);
				path.lineTo(g.width / 2f, g.bottom);
				path.lineTo(g.right, g.top);
			}
			else if(direction == 3 && nextDirection == 3) {
				path.moveTo(g.left, g.bottom);
				path.lineTo(g.width / 2f, g.top);
				path.lineTo(g.right, g.bottom);
			}
			else if(direction == 3 && nextDirection == 4) {
				path.moveTo(g.left + g.innerWidth * 0f / 2f, g.top);
				path.lineTo(g.left + g.innerWidth / 2f, g.bottom);

				path.moveTo(g.left + g.innerWidth * 2f / 2f, g.top);
				path.lineTo(g.left + g.innerWidth / 2f, g.bottom);
			}
			else if(direction == 4 && nextDirection == 3) {
				path.moveTo(g.left + g.innerWidth / 2f, g.top);
				path.lineTo(g.left + g.innerWidth * 0f / 2f, g.bottom);

				path.moveTo(g.left + g.innerWidth / 2f, g.top);
				path.lineTo(g.left + g.innerWidth * 2f / 2f, g.bottom);
			}else if(direction == 3 && nextDirection == 1) {
				path.moveTo(g.right, g.top + g.innerHeight * 0f);
				path.lineTo(g.left, g.top + g.innerHeight * 0.5f);
				path.lineTo(g.left + g.innerWidth, g.bottom);
			}else if(direction == 3 && nextDirection == 2) {
				path.moveTo(g.left, g.top + g.innerHeight * 0f);
				path.lineTo(g.right, g.top + g.innerHeight * 0.5f);
				path.lineTo(g.left + g.innerWidth * 0f, g.bottom);
			}else if(direction == 4 && nextDirection == 1) {
				path.moveTo(g.left + g.innerWidth, g.top);
				path.lineTo(g.left, g.top + g.innerHeight * 0.5f);
				path.lineTo(g.right, g.top + g.innerHeight );
			}else if(direction == 4 && nextDirection == 2) {
				path.moveTo(g.left + g.innerWidth * 0f, g.top);
				path.lineTo(g.right, g.top + g.innerHeight * 0.5f);
				path.lineTo(g.left, g.top + g.innerHeight );
			}


		}
		else if(direction == 1 || direction == 2) {
			// Tip at the right: top-left to the right edge at mid-height, then back to
			// bottom-left.
			if(direction == 2 && nextDirection == 2) {
				path.moveTo(g.left, g.top);
				path.lineTo(g.right, g.height / 2f);
				path.lineTo(g.left, g.bottom);
			}
			else if(direction == 1 && nextDirection == 1) {
				path.moveTo(g.right, g.top);
				path.lineTo(g.left, g.height / 2f);
				path.lineTo(g.right, g.bottom);

			}
			else if(direction == 2 && nextDirection == 1) {
				path.moveTo(g.left, g.top + g.innerHeight / 2f);
				path.lineTo(g.right, g.top + g.innerHeight * 0f / 2f);

				path.moveTo(g.left, g.top + g.innerHeight / 2f);
				path.lineTo(g.right, g.top + g.innerHeight * 2f / 2f);
			}
			else if(direction == 1 && nextDirection == 2) {
				path.moveTo(g.left, g.top + g.innerHeight * 0f / 2f);
				path.lineTo(g.right, g.top + g.innerHeight / 2f);

				path.moveTo(g.left, g.top + g.innerHeight * 2f / 2f);
				path.lineTo(g.right, g.top + g.innerHeight / 2f);
			}else if(direction == 1 && nextDirection == 4) {
				path.moveTo(g.left + g.innerWidth * 0f, g.top);
				path.lineTo(g.left + g.innerWidth / 2f, g.bottom);
				path.lineTo(g.right, g.top + g.innerHeight * 0f);
			}else if(direction == 1 && nextDirection == 3) {
				path.moveTo(g.left + g.innerWidth * 0f, g.bottom);
				path.lineTo(g.left + g.innerWidth / 2f, g.top);
				path.lineTo(g.right, g.top + g.innerHeight);
			}else if(direction == 2 && nextDirection == 4) {
				path.moveTo(g.left + g.innerWidth, g.top);
				path.lineTo(g.left + g.innerWidth * 0.5f, g.bottom);
				path.lineTo(g.left, g.top + g.innerHeight * 0f);
			}else if(direction == 2 && nextDirection == 3) {
				path.moveTo(g.left, g.top + g.innerHeight);
				path.lineTo(g.left + g.innerWidth * 0.5f, g.top);
				path.lineTo(g.left + g.innerWidth, g.bottom);
			}

		}

	}

	private void setPaintColor(int color) {
		this.paint.setColor(color);
	}

	private void setPaintWidth(float strokeWidth) {
		paint.setStrokeWidth(strokeWidth);
	}

	public void setColor(int color) {
		this.color = color;
		setPaintColor(color);
	}

	public int getColor() {
		return color;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	public int getDirection() {
		return direction;
	}

	/**
	 * Does nothing for a value equal to the current one and accepts only 1 to 4. Any other value
	 * builds and catches an exception only to print its stack trace, leaving the field unchanged.
	 */
	public void setDenstinationDirection(int dircetion) {
		if(this.destinationDirection != dircetion) {
			if(dircetion > 0 && dircetion <= 4) {
				this.destinationDirection = dircetion;
			}
			else {
				try {
					throw new Exception("方向只能设置为：DIRECTION_LEFT DIRECTION_RIGHT DIRECTION_UP DIRECTION_DOWN");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Strokes the path last built in onSizeChanged, which is empty before the first size change.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawPath(path, paint);
	}

	/**
	 * Holds the view size plus the stroke-inset edges and inner size that the path branches read.
	 */
	final class Geometry {
		float left;
		float top;
		float right;
		float bottom;
		float innerWidth;
		float innerHeight;

		float halfStroke;

		int width;
		int height;

		public Geometry(int w, int h) {
			this.width = w;
			this.height = h;
		}
	}

}
