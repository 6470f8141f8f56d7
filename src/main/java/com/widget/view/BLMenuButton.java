/*
 * A View that holds a round-capped, round-joined stroke paint and resizes that stroke to the view.
 */
package com.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

//菜单按钮
public class BLMenuButton extends View {
	private Context context;
	private Paint paint;
	private int color;
	
	private int width;
	private int height;

	/**
	 * Start width, used until the first onSizeChanged replaces it.
	 */
	private float strokeWidth = 5.0f;

	public BLMenuButton(Context context) {
		super(context);
		this.context = context;
		this.init();
	}

	public BLMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.init();
	}

	public BLMenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.init();
	}

	private void init() {

		this.paint = new Paint();

		this.paint.setAntiAlias(true);
		this.paint.setDither(true);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		
		this.paint.setStyle(Paint.Style.STROKE);
		this.paint.setStrokeWidth(this.strokeWidth);
		this.paint.setColor(this.color);

	}

	/**
	 * Keeps the stroke at a twentieth of the smaller side, with a floor of 1: a 48 by 48 view
	 * gives 2.4, and a 10 by 10 view gives 1 instead of 0.5.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		this.height = h;
		this.width = w;
		
		float val = Math.min(this.height, this.width) / 20f;
		this.strokeWidth = val < 1f ? 1f : val;
		this.paint.setStrokeWidth(this.strokeWidth);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);


	}


}
