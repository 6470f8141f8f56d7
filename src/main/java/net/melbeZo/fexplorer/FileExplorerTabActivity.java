/*
 * Hosts two tabs, tab_sd and tab_remote, as fragments in a ViewPager driven by action bar tabs.
 * TabsAdapter keeps the two in step: tapping a tab sets the pager page, and swiping a page selects
 * the tab. The selected index is saved under "tab" and restored when the activity is recreated,
 * and Back is first offered to the current page's fragment through TabBackHandler.
 */
package net.melbeZo.fexplorer;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;

public class FileExplorerTabActivity extends FragmentActivity  {
	TabsAdapter tabsAdapter;
	ViewPager viewPager;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_pager);
		viewPager = (ViewPager)findViewById(R.id.pager);
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// setDisplayOptions(0, mask) clears both show-home and show-title, leaving only the tabs
		// in the action bar.
		actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		tabsAdapter = new TabsAdapter(this, viewPager);
		tabsAdapter.addTab(actionBar.newTab().setText(R.string.tab_sd), FileViewActivity.class);
		tabsAdapter.addTab(actionBar.newTab().setText(R.string.tab_remote), ServerControlActivity.class);
		if (savedInstanceState != null) {
			// Selecting the saved tab triggers onTabSelected, which moves the pager to that page;
			// 0 is used when the key is absent.
			actionBar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
		}
	}

	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", getActionBar().getSelectedNavigationIndex());
	}

	@Override public void onBackPressed() {
		// Both tab fragment classes must implement TabBackHandler or this cast throws. getItem
		// returns the cached instance, which is the fragment currently shown.
		TabBackHandler target = (TabBackHandler) tabsAdapter.getItem(viewPager.getCurrentItem());
		if (!target.handleBackPress()) super.onBackPressed();
	}

	public static class TabsAdapter extends FragmentPagerAdapter
			implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
		private final Context context;
		private final ActionBar actionBar;
		private final ViewPager pager;
		private final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();

		static final class TabInfo {
			private final Class<?> clazz;
			private final Bundle args;
			/**
			 * This caches the instance for its position; getItem fills it, and instantiateItem
			 * replaces it.
			 */
			private Fragment fragment;

			TabInfo(Class<?> _class) {
				clazz = _class;
				args = null;
			}
		}

		public TabsAdapter(FragmentActivity activity, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			context = activity;
			actionBar = activity.getActionBar();
			this.pager = pager;
			this.pager.setAdapter(this);
			this.pager.setOnPageChangeListener(this);
		}
		public final void addTab(ActionBar.Tab tab, Class<?> clazz) {
			TabInfo info = new TabInfo(clazz);
			tab.setTag(info);
			tab.setTabListener(this);
			tabInfos.add(info);
			actionBar.addTab(tab);
			// Tabs must be added in page order, because a tab's position in tabInfos is the page
			// index that onTabSelected uses.
			notifyDataSetChanged();
		}
		@Override public int getCount() {
			return tabInfos.size();
		}
		@Override public Fragment getItem(int position) {
			TabInfo info = tabInfos.get(position);
			if (info.fragment == null) {
				// args is always null, so fragments are created without arguments.
				info.fragment = Fragment.instantiate(context, info.clazz.getName(), info.args);
			}
			return info.fragment;
		}
		@Override public Object instantiateItem(ViewGroup container, int position) {
			// The manager may hand back a restored fragment, so the cache tracks the shown instance.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			tabInfos.get(position).fragment = fragment;
			return fragment;
		}

		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override public void onPageSelected(int position) {
			// The resulting onTabSelected sets the same page again, which ends the cycle.
			actionBar.setSelectedNavigationItem(position);
		}
		@Override public void onPageScrollStateChanged(int state) {
		}
		// A tapped tab shows its page.
		@Override public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
			// indexOf finds the TabInfo that addTab stored as the tag.
			pager.setCurrentItem(tabInfos.indexOf(tab.getTag()));
		}
		@Override public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		}
		@Override public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		}
	}

	public interface TabBackHandler {
		boolean handleBackPress();
	}
}
