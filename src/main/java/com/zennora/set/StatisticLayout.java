/*
 * Builds a horizontal statistics card with a blue title cell on the left and a column of four
 * label/value rows on the right. With weights 1 and 2, the title cell gets a third of the width
 * and the column two thirds. The value TextViews are public and start empty for callers to fill.
 * setTitle stacks the words of a title on separate lines.
 */
package com.zennora.set;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import n2018.util.ScreenInfo;

public class StatisticLayout extends LinearLayout {
    
    public static int defaultPadding = 20;
    
    int labelSize = 15;
    int titleTextSize = 18;
    int valueTextSize = 14;
    int titleTextColor = 0xffffffff;
    int valueTextColor = 0xff999999;
    
    public TextView totalView;
    public TextView duringView;
    public TextView downloadView;
    public TextView uploadView;
    public TextView titleView;
    
    Context context;
    
    public StatisticLayout(Context context) {
        super(context);
        this.context = context;
        setOrientation(HORIZONTAL);

        setBackgroundResource(R.drawable.bg_shadow_layout_around);
        
        
        // Padding comes from ScreenInfo spacing; this local shadows the static defaultPadding
        // field.
        final int defaultPadding = ScreenInfo.get(context).spacing;
        // Init left side
        titleView = new TextView (context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(titleTextSize);
        titleView.setTextColor(titleTextColor);
        titleView.setText("");
        titleView.setBackgroundColor(0xff014da1);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        addView(titleView,params);
     
        // Init right side
        LinearLayout rightLyt = new LinearLayout(context);
        rightLyt.setOrientation(VERTICAL);
        rightLyt.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 2;
        addView(rightLyt,params);
        
        downloadView = createRow(rightLyt, context.getString(R.string.connection_currentdownload));
        uploadView = createRow(rightLyt, context.getString(R.string.connection_currentupload));
        // Total
        totalView = createRow(rightLyt, context.getString(R.string.connection_currenttotal));
        // During
        duringView = createRow(rightLyt, context.getString(R.string.connection_currentduring));

    }
    
    /**
     * Splits on single spaces and joins the words with newlines, so "Data Usage" becomes two
     * lines. Consecutive spaces produce empty lines between words.
     */
    public void setTitle(String title) {
    	String titleS = title;
    	String[] ss = titleS.split(" ");
    	if (ss != null){
    		String titleshow =ss[0];
    		if (ss.length > 1){
    			for (int k=1; k<ss.length; k++){
    				
    				
    				titleshow = titleshow+"\n"+ss[k];
    			}
    		}
    		titleView.setText(titleshow);
    	}
    }
    
    /**
     * Adds a row below the previous one with a top margin equal to the ScreenInfo spacing. The
     * label takes 3/8 and the value 5/8 of the row width. Returns the value view for the caller to
     * keep.
     */
    private TextView createRow(LinearLayout container, String labelTextStr) {
        final int defaultPadding = ScreenInfo.get(context).spacing;
        
        LinearLayout rowLyt = new LinearLayout(context);
        rowLyt.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams rowParams2 =
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        rowParams2.topMargin = defaultPadding;
        container.addView(rowLyt, rowParams2);

        TextView labelText = new TextView(context);
        labelText.setTextSize(valueTextSize);
        labelText.setTextColor(valueTextColor);
        labelText.setText(labelTextStr);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 3;
        params.gravity = Gravity.CENTER_VERTICAL;
        rowLyt.addView(labelText, params);
        
        TextView valueText = new TextView(context);
        valueText.setGravity(Gravity.LEFT);
        valueText.setTextSize(valueTextSize);
        valueText.setTextColor(valueTextColor);
        valueText.setText("");
        params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        params.weight = 5;
        params.gravity = Gravity.CENTER_VERTICAL;
        rowLyt.addView(valueText, params);
        
        return valueText;
    }
}
