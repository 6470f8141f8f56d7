/*
 * Hosts two file-browsing screens as swipeable pages tied to action-bar tabs. onCreateView only
 * inflates the pager layout; onStart then finds the pager in the activity's views, switches the
 * action bar to tab mode and builds a TabsAdapter with an SD tab and a remote tab. The adapter
 * keeps tabs and pages in step both ways: a swipe selects the matching tab, and a tapped tab moves
 * the pager. The selected tab index is written to saved state.
 */
package com.sydalia.ui.file;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;

import net.melbeZo.fexplorer.FileViewActivity;
import net.melbeZo.fexplorer.ServerControlActivity;

public class FragmentFileExplre extends Fragment {
	
    TabsAdapter tabsAdapter;
    ViewPager pager;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // Inflate the layout.
        View v = inflater.inflate(R.layout.fragment_pager, container, false);
        
        return v;
    }

	@Override
	public void onStart() {
		super.onStart();
		Activity act = getActivity();
		// The pager is found through the activity's view tree, inside the view with id
		// dialog_container_fragment, not through this fragment's own view.
		pager = (ViewPager) act.findViewById(R.id.dialog_container_fragment).findViewById(R.id.pager);
		// setup action bar for tabs
        ActionBar actionBar = act.getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // A value of 0 under this mask clears the home and title flags and leaves other display
        // options as they were.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        // onStart runs again on every restart, so earlier tabs are removed before new ones are
        // added; the fresh adapter also replaces the old one on the pager.
        actionBar.removeAllTabs();
        tabsAdapter = new TabsAdapter(this, pager);

        // Tab order fixes page order: index 0 is the SD browser and index 1 the remote one.
        tabsAdapter.addTab(actionBar.newTab().setText(R.string.tab_sd), FileViewActivity.class);
        tabsAdapter.addTab(actionBar.newTab().setText(R.string.tab_remote), ServerControlActivity.class);
	}
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", getActivity().getActionBar().getSelectedNavigationIndex());
    }

    /**
     * Pairs the action bar tabs with the pages of a ViewPager; each tab's
     * fragment is created on first request and kept for later use.
     */
    public static class TabsAdapter extends FragmentPagerAdapter
            implements ViewPager.OnPageChangeListener, ActionBar.TabListener {
        private final Context context;
        private final ActionBar actionBar;
        private final ViewPager viewPager;
        private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
        
        /**
         * Holds one page's fragment class and, once created, its fragment; args is always null, so
         * pages get no arguments.
         */
        static final class TabInfo {
        	private final Class<?> tabClass;
        	private final Bundle args;
        	private Fragment fragment;

        	TabInfo(Class<?> _class) {
        		tabClass = _class;
        		args = null;
        	}
        }
        
        public TabsAdapter(Fragment fragment, ViewPager pager) {
            // support-v4 r7 has no child fragment manager; the pager lies in the activity's views
            super(fragment.getFragmentManager());
            context = fragment.getActivity();
            actionBar = fragment.getActivity().getActionBar();
            viewPager = pager;
            // The adapter registers itself both as the pager's adapter and as its single
            // page-change listener.
            viewPager.setAdapter(this);
            viewPager.setOnPageChangeListener(this);
        }

        public final void addTab(ActionBar.Tab tab, Class<?> clss) {
            TabInfo info = new TabInfo(clss);
            // The TabInfo tag lets onTabSelected find the tab's page index with indexOf.
            tab.setTag(info);
            tab.setTabListener(this);
            tabs.add(info);
            actionBar.addTab(tab);
            // Tells the pager that the page count has grown so it can show the new page.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = tabs.get(position);
            // The first call creates the fragment by class name and caches it in the TabInfo;
            // later calls return the same instance.
            if (info.fragment == null) {
	            info.fragment = Fragment.instantiate(context,
	                    info.tabClass.getName(), info.args);
            }
            return info.fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A swipe selects the matching tab, so the tab bar follows the pager.
            actionBar.setSelectedNavigationItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // A tapped tab shows its page.
        @Override
        public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
            viewPager.setCurrentItem(tabs.indexOf(tab.getTag()));
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
        }

    }
}
