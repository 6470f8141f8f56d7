/*
 * Shows a fixed list of menu strings in a PopupWindow and reports the tapped row's index to an
 * ItemListener. The constructor copies the string array and fixes the width at a third of the
 * screen. showMenu builds the ListView, adapter and window on its first call and reuses them
 * afterwards. Without an anchor the menu opens at the bottom of the activity window; with one it
 * drops down under the anchor. A fadeWindow(true) before each show is paired with
 * fadeWindow(false) in the dismiss listener.
 */
package n2018.widget.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import java.util.ArrayList;
import java.util.List;

import n2018.util.Logger;
import n2018.util.ScreenInfo;
import n2018.widget.BasePopup;

public final class MenuPopup extends BasePopup {

	ItemListener listener = null;
	private View anchorView = null;
	private int menuWidth;
	List<String> items;

	public MenuPopup(Context context) {
		super(context);
		String[] sArray = context.getResources().getStringArray(R.array.fanw_sd_right_menu);
		items = new ArrayList<String>(sArray.length);
		for(int i=0;i<sArray.length;i++){
			items.add(sArray[i]);
		}
		// Integer division by 3, so a 1080 px wide screen gives a 360 px menu; the same value sets
		// the window width and the dropdown offset.
		menuWidth = context.getResources().getDisplayMetrics().widthPixels / 3;
	}

	public void setItemListener(ItemListener listener) {
		this.listener = listener;
	}

	public void setAnchor(View anchor) {
		this.anchorView = anchor;
	}

	public void showMenu() {
		// 第一次调用
		if (popupWindow == null) {
			ScreenInfo sInfo = ScreenInfo.get(context);
			float density = sInfo.density;
			ListView listView = new ListView(context);
			listView.setDivider(new ColorDrawable(context.getResources().getColor(R.color.gray)));
			// Rounds density to whole pixels: density 2.75 gives (int)3.25 = 3 px dividers.
			listView.setDividerHeight((int) (0.5f + density));
			listView.setAdapter(new ItemAdapter());
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int index, long id) {
					// The window is dismissed before the callback runs, so the listener always
					// sees the menu already closed.
					popupWindow.dismiss();
					if (listener != null) {
						items.get(index);
						listener.onItemSelected(index);
					}
				}
			});
			Log.i("宽度", menuWidth + "");
			popupWindow = new PopupWindow(listView, menuWidth, LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			ColorDrawable drawable = new ColorDrawable(0xFFFFFFFF);
			popupWindow.setBackgroundDrawable(drawable);
			// 定义显示消失动画效果
			popupWindow.setAnimationStyle(R.style.popwindow_anim_style_alphashow);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					fadeWindow(false);
				}
			});
			Logger.log("创建PopWindow弹窗完成");
		}
		fadeWindow(true);
		// The context must be an Activity in both branches, since the bottom position uses its
		// decor view.
		if (anchorView == null) {
			// 显示到界面底部
			popupWindow.showAtLocation(anchorView==null?((Activity)context).getWindow().getDecorView():anchorView, 
					Gravity.BOTTOM, 0, 0);
		} else {
			// 显示到指定View的下方
			int h=(int) (5 * ScreenInfo.get(context).density);
			int[] location = new int[2];
			anchorView.getLocationOnScreen(location);
			Activity aty = (Activity) context;
			aty.getWindow().getDecorView().getWidth();
			// Places the menu's right edge at the anchor's horizontal centre: a 100 px anchor and
			// a 360 px menu give 50 - 360 = -310, and -h raises the menu 5 dp so it overlaps the
			// anchor.
			int xpos = anchorView.getWidth() / 2 - menuWidth;
			popupWindow.showAsDropDown(anchorView, xpos, -h);
		}
	}

	/**
	 * Rows are single-line TextViews 40 dp tall with 4 dp side padding; a recycled row keeps its
	 * styling and only its text is replaced.
	 */
	final class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			TextView text=null;
			if(convertView == null){
				float density = ScreenInfo.get(context).density;
				int pad=(int) (4 * density);
				text=new TextView(context);
				text.setSingleLine();
				text.setTextColor(0xFF000000);
				text.setTextSize(14.0f);
				text.setBackgroundResource(R.drawable.fanw_sd_popupwindow_backgroud);
				text.setPadding(pad, 0, pad, 0);
				text.setGravity(Gravity.CENTER_VERTICAL);
				text.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) (40f*density)));
				convertView=text;
			}else{
				text=(TextView) convertView;
			}
			text.setText(items.get(index));
			return convertView;
		}
	}

	/**
	 * 回调信息接口
	 * 
	 */
	public interface ItemListener {
		public void onItemSelected(int index);
	}
}
