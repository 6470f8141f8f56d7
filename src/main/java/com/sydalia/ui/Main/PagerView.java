/*
 * Shows a fixed list of page views in a ViewPager backed by PagerViewAdapter. One page on each
 * side of the current one is kept alive, and paging starts at page 0. Its page-change listener
 * keeps no state and its three callbacks are empty.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class PagerView extends ViewPager{
	
	private int pageGap;
	
	private List<View> pages;


    ImageView leftIndicator  = null;
	ImageView rightIndicator = null;
	
	private int startPage = 0 ;
	
	

	public PagerView(Context context , List<View> pages) {
		super(context);
		
		this.pages = pages;
		// A limit of 1 keeps the pages next to the current one attached.
		this.setOffscreenPageLimit(1);
		this.setAdapter(new PagerViewAdapter(this.pages)) ;
		
		
		// pageIndex is already 0 here, because its field initializer runs before the constructor
		// body even though the field is declared below.
		this.setCurrentItem(pageIndex) ;
		this.setOnPageChangeListener(new MyOnPageChangeListener()) ;
		
		
	}
	//当前操作的页数索引
	private int pageIndex = 0 ;
	
	public class MyOnPageChangeListener implements OnPageChangeListener {
	    /**
	     * Computed once, when the listener is created. startPage and pageGap are both 0 at that
	     * point, so both offsets are 0.
	     */
	    int baseOffset = (startPage * 2 ) + pageGap ;
	    int doubleBaseOffset = baseOffset *2  ;
	    
		@Override
		public void onPageScrollStateChanged(int index) {
			
		}

		@Override
		public void onPageScrolled(int index, float offset, int offsetPixels) {}

		@Override
		public void onPageSelected(int index) {}
	}



}
