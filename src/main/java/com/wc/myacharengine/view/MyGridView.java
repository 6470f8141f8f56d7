/*
 * Draws one row of cells left to right, each a bordered box as tall as the view with its text
 * inside. addCell appends a cell and resetCells clears them all and sets the background colour.
 * onDraw walks the cells, moving the x offset by each cell's width.
 */
package com.wc.myacharengine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.sydalia.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class MyGridView extends View {

	public static final class Cell {

		public String text;
		public int width;

		public Cell(String text, int width) {
			this.text = text;
			this.width = width;
		}
	}

	private int backgroundColor = Color.parseColor("#a1c9dc");
	private int rowHeight = 40;
	private int textSize = 25;

	private List<Cell> cells = new ArrayList<Cell>();
	Paint paint;

	public MyGridView(Context context) {
		super(context);
		initPaint();
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		// Replaces the field's default of 25 with a size derived from 15 dp; onDraw uses it to
		// place the text baseline.
		textSize = UiUtils.dpToPx(getContext(), 15.0F);
		paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		paint.setTextSize(textSize);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.setBackgroundColor(backgroundColor);
		// Taken from the measured height on every draw, so the field's starting 40 is not what
		// gets drawn.
		rowHeight = this.getMeasuredHeight();
		int width = 0;
		for (Cell cell : cells) {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(width, 0, width + cell.width, rowHeight, paint);
			paint.setStyle(Paint.Style.FILL);
			// For example, height 50 and textSize 30 give (50 - 30) / 2 = 10, then 6, so the text
			// is drawn at y = 26.
			int baseLine = (rowHeight - textSize) / 2;
			baseLine = baseLine - 4;
			canvas.drawText(cell.text, width + 2, baseLine + 20, paint);
			// The next cell starts where this one ends: widths 200 and 880 start at x 0 and 200.
			width += cell.width;
		}
	}

	public final void addCell(String text, int width) {
		cells.add(new Cell(text, width));
	}

	public final void resetCells(int backgroundColor) {
		cells.clear();
		this.backgroundColor = backgroundColor;
		// addCell does not invalidate, so callers redraw after adding, as ItemAdapter does with
		// its own invalidate call.
		invalidate();
	}
}
