/*
 * Static helpers for dialog and form building: two dialog shortcuts, three routines that measure
 * or shrink text by drawing it with a Paint at sp sizes converted to pixels, and three builders
 * for label-plus-input rows. Each row builder returns its views in an untyped list that callers
 * must read and cast by position, with the row container always first and the label second.
 * Nothing is stored between calls.
 */
package com.sydalia.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.pages.other.utils.BaseDialog;
import com.pages.other.utils.DialogListener;
import com.pages.other.utils.MessageDialog;
import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;

import java.util.ArrayList;

public final class DialogHelper {

	/**
	 * Shows a MessageDialog with only a title; its listener gives positive and neutral clicks no
	 * effect, so only the negative button closes it.
	 */
	public static void showMessage(String title,Context ctx){
		MessageDialog msg = new MessageDialog(ctx);
		msg.setTitle(title);
		msg.setButtonClickListener(new DialogListener() {
			
			@Override
			public void onPositiveClick(BaseDialog dialog) {}
			
			@Override
			public void onNeutralClick() {}
			
			@Override
			public void onNegativeClick(BaseDialog dialog) {
				dialog.dismissDialog();
			}
		});
		msg.showDialog();
	}
	
	/**
	 * Builds a dialog with one confirm button that runs r when clicked; there is no cancel button,
	 * so closing the dialog any other way never runs r.
	 */
	public static void showConfirmDialog(String content,Context ctx,final Runnable r) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setMessage(content);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                r.run();
            }
        });
        builder.create().show();
	}
	
	/**
	 * Returns the tight pixel box around message drawn at fontSize sp in typeFace; the box is
	 * measured from the baseline, so its top is usually negative.
	 */
	public static Rect measureTextBounds(Context ctx,int fontSize,String message,Typeface typeFace){
		Paint p=new Paint();
		p.setTypeface(typeFace);
		p.setTextSize(UiUtils.spToPx(ctx, fontSize));
		Rect bound = new Rect();
		p.getTextBounds(message, 0, message.length(), bound);
		return bound;
	}
	// fit the text into the given width
	public static int fitTextSize(Context ctx,int minFontSize, int maxWidth, String message,Typeface typeface){
		// Despite its name, minFontSize is the first and largest size tried; the loop lowers it
		// one sp at a time until the measured width fits, e.g. text 230 px wide at 18 sp and 195
		// px at 17 sp with maxWidth 200 gives 17.
		int fontSize=minFontSize;
		Paint p=new Paint();
		p.setTypeface(typeface);
		while(true){
			p.setTextSize(UiUtils.spToPx(ctx, fontSize));
			if(p.measureText(message)<=maxWidth)break;
			fontSize--;
		}
		return fontSize;
	}
	/**
	 * Same downward search as fitTextSize, fixed to the default bold typeface.
	 */
	public static int fitTextSizeBold(Context ctx,int minFontSize, int maxWidth, String message){
		int fontSize=minFontSize;
		Paint p=new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		while(true){
			p.setTextSize(UiUtils.spToPx(ctx, fontSize));
			if(p.measureText(message)<=maxWidth)break;
			fontSize--;
		}
		return fontSize;
	}
	
	public static int fitTextSizeToWidth(Context context, int minFont,int reservedWidth,String message){
		// Available width is the screen width in pixels minus reservedWidth, e.g. 1080 - 200 = 880
		// px; the search then works as in fitTextSizeBold.
		int maxWidth = context.getResources().getDisplayMetrics().widthPixels-reservedWidth;
		int fontSize=minFont;
		Paint p=new Paint();
		p.setTypeface(Typeface.DEFAULT_BOLD);
		while(true){
			p.setTextSize(UiUtils.spToPx(context, fontSize));
			if(p.measureText(message)<=maxWidth)break;
			fontSize--;
		}
		return fontSize;
	}
	
	public static ArrayList<Object> createTextSpinnerRow(Context context,int maxLabelWidth,String label,int fontSize){
		LinearLayout l=new LinearLayout(context);
		l.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(l);
		TextView text=new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setTextSize(fontSize);
		text.setText(label);
		UiUtils.applyFixedWidthParams(text, maxLabelWidth);
		l.addView(text);
        Spinner sp = new Spinner(context);
        UiUtils.applyHorizontalWeightWrapParams(sp);
        l.addView(sp);
        // Order is [row, label, spinner]; callers read the views back by these indexes.
        ArrayList<Object> objArr = new ArrayList<Object>();
        objArr.add(l);
        objArr.add(text);
        objArr.add(sp);
        return objArr;
	}
	
	public static ArrayList<Object> createTextRadioRow(Context context,int maxLabelWidth,
			String label,String opt1,String opt2,int fontSize){
		LinearLayout l=new LinearLayout(context);
		l.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(l);
		TextView text=new TextView(context);
		text.setTextSize(fontSize);
		text.setTextColor(Color.BLACK);
		text.setText(label);
		UiUtils.applyFixedWidthParams(text, maxLabelWidth);
		l.addView(text);
        RadioGroup rg = new RadioGroup(context);
        UiUtils.applyHorizontalWeightWrapParams(rg);
        rg.setOrientation(RadioGroup.HORIZONTAL);
        RadioButton rb1 = new RadioButton(context);
        rb1.setTextSize(fontSize);
        rb1.setText(opt1);
        // Width 0 with weight 1 on both buttons splits the group's width equally between the two
        // options.
        rb1.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
        rg.addView(rb1);
        RadioButton rb2 = new RadioButton(context);
        rb2.setTextSize(fontSize);
        rb2.setText(opt2);
        rg.addView(rb2);
        rb2.setLayoutParams(new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.WRAP_CONTENT, 1));
        l.addView(rg);
        // Order is [row, label, group, first button, second button].
        ArrayList<Object> objArr = new ArrayList<Object>();
        objArr.add(l);
        objArr.add(text);
        objArr.add(rg);
        objArr.add(rb1);
        objArr.add(rb2);
        return objArr;
	}
	
	public static ArrayList<Object> createTextEditRow(Context context,int maxLabelWidth,String label,int fontSize){
		LinearLayout l=new LinearLayout(context);
		l.setGravity(Gravity.CENTER_VERTICAL);
		UiUtils.applyMatchWidthWrapHeightParams(l);
		TextView text=new TextView(context);
		text.setTextColor(Color.BLACK);
		text.setTextSize(fontSize);
		text.setText(label);
		UiUtils.applyFixedWidthParams(text, maxLabelWidth);
		l.addView(text);
        EditText et = new EditText(context);
        UiUtils.applyHorizontalWeightWrapParams(et);
        et.setTextSize(fontSize);
        l.addView(et);
        // Order is [row, label, edit field]; the field takes the width left after the fixed-width
        // label.
        ArrayList<Object> objArr = new ArrayList<Object>();
        objArr.add(l);
        objArr.add(text);
        objArr.add(et);
        return objArr;
	}
}
