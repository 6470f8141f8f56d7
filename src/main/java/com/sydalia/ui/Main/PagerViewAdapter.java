/*
 * Adapts a list of ready-made views to a ViewPager. Each position's page object is the view
 * itself: it is added to the pager when instantiated and removed when destroyed.
 */
package com.sydalia.ui.Main;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class PagerViewAdapter extends PagerAdapter {  
	//界面列表  
	public List<View> views ;  
	
	
	public PagerViewAdapter(List<View> views) {
		super();
		// The list reference is kept, so getCount and the add and remove calls always read its
		// current contents by position.
		this.views = views;
	}  
	//销毁position位置的界面  
	@Override  
	public void destroyItem(View container, int position, Object object) {  
		((ViewPager) container).removeView(views.get(position));  
	
	}  
	@Override  
	public void finishUpdate(View container) {  
	
	}  
	//获得当前界面数  
	@Override  
	public int getCount() {  
		return views.size();  
	}  
	//初始化position位置的界面  
	@Override  
	public Object instantiateItem(ViewGroup container, int position) {  
	
		((ViewPager) container).addView(views.get(position), 0);  
	
		return views.get(position);  
	}  
	//判断是否由对象生成界面  
	@Override  
	public boolean isViewFromObject(View view, Object object) {  
		// A reference comparison is enough, because instantiateItem returns the view itself as the
		// key object.
		return (view == object);  
	}  
	@Override  
	public void restoreState(Parcelable state, ClassLoader loader) {  
	
	}  
	@Override  
	public Parcelable saveState() {  
		// No state is saved, so restoreState has nothing to restore.
		return null;  
	}  
	@Override  
	public void startUpdate(View container) {  
	
	}  
}
