/*
 * Draws one table row from a list of cells: an optional background fill, a line along the bottom
 * edge under each cell, and each cell's text centered across its cell width.
 */
package com.sydalia.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.view.View;

import com.wc.myacharengine.view.MyGridView;

import java.util.ArrayList;

public class MyTableSheetItem extends View {
	/**
	 * columns and paint must be assigned before the first draw, since onDraw uses both directly.
	 */
	ArrayList<MyGridView.Cell> columns;
	boolean hasBackground;
	int backgroundColor;
	int height;
	int textBaseline;
	Paint paint;
	
	public MyTableSheetItem(Context context) { super(context); }

	@Override
	protected void onDraw(Canvas canvas) {
		if (hasBackground)
			canvas.drawColor(backgroundColor);
		
		height = getMeasuredHeight();
		int tx = 0;
		for (MyGridView.Cell cell : columns) {
			paint.setStyle(Style.STROKE);
			canvas.drawLine(tx, height - 1, tx + cell.width, height - 1, paint);
			paint.setStyle(Style.FILL);
			int ty = (height - textBaseline)/2 - 4;
			float textLen = paint.measureText(cell.text);
			// Splits the leftover width equally, e.g. cell width 100 with text 60 wide starts the
			// text 20 in.
			float blankLeft = (cell.width - textLen)/2;
			canvas.drawText(cell.text, tx + blankLeft, textBaseline + ty, paint);
			tx += cell.width;
		}
	}

}
