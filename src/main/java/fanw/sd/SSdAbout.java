/*
 * Shows question-and-answer pairs from the raw XML resource sd_about as a list. `onCreate` only
 * sets the title and shows the wait view. `onRetry` loads on a new thread: it reads the resource
 * as text for the log, then parses it again into HelpItem objects kept in `items`. It then posts
 * to `handler` to hide the status views and attach a ListView backed by HelpAdapter. If parsing
 * throws, it posts `showRetryView` instead. HelpAdapter reads `items`, so `items` must be set
 * before the adapter is attached, which the post order guarantees.
 */
package fanw.sd;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sydalia.cn.nubia.m3z.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import n2018.activity.SN2018BaseActivity;
import n2018.util.DisplayUtil;
import n2018.util.Logger;
import n2018.util.ScreenInfo;
import n2018.util.ScreenMetrics;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 关于
 */
public class SSdAbout extends SN2018BaseActivity {
	 /**
	  * Created in `onCreate` on the main thread, so `onRetry` must run after `onCreate`. The
	  * loader thread uses it to send view work back to that thread.
	  */
	 Handler handler;
	/**
	 * Written by the loader thread before the post that attaches the adapter. After that,
	 * HelpAdapter reads it on the main thread.
	 */
	List<HelpItem> items;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler=new Handler();
		setTitleRes ( R.string.fanw_sd_help_about_title );	
		setTitleBarType ( 1 );	
	
		showWaitView ();
	}
	@Override
	protected final void onHeatServiceConnected() {
		
	}
	@Override
	public final View[] getTouchableViews() {
		return null;
	}
	@Override
	public final EditText[] getEditTexts() {
		return null;
	}
	@Override
	public final void onRetry() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This text is only logged. The resource is opened a second time below for
				// parsing.
				String jsonText=readAboutText();
				Logger.log("获取的内容="+jsonText);
				try {
					InputStream is=getResources().openRawResource(R.raw.sd_about);
					items=parseItems(is);
					// View changes are posted because this code runs on the loader thread, not the
					// thread that owns the views.
					handler.post(new Runnable() {
						public void run() {
							hideStatusViews();
							ListView lv=new ListView(activity);
							addPageView(lv,true);
							lv.setAdapter(new HelpAdapter());
						}
					});
					// Returning skips the retry post below, so that post runs only after an
					// exception.
					return;
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} 
				handler.post(new Runnable() {
					public void run() {
						showRetryView ();
					}
				});
			}
		}).start();
	}
	/**
	 * Joins lines without separators because `readLine` strips line breaks, so "a\nb" comes back
	 * as "ab". Returns null on any exception.
	 */
	public final String readAboutText(){
	    try {
	    	InputStream inputStream=	getResources().openRawResource(R.raw.sd_about);
	    	InputStreamReader inputreader = new InputStreamReader(inputStream);
	    	BufferedReader buffreader = new BufferedReader(inputreader);
	    	String line="";
	    	String Result="";
	    	while((line = buffreader.readLine()) != null)
	    		Result += line;
	    	return Result;
	    } catch (Exception e) {
	       e.printStackTrace();
	    }
	    return null;
	 }

	/**
	 * Makes one HelpItem for each <item> element anywhere in the document. It takes the text of
	 * that element's direct <ask> and <answer> children. A missing child leaves the field null, a
	 * repeated child keeps its last value, and parse errors reach the caller.
	 */
	public final List<HelpItem> parseItems(InputStream is) throws Exception {
		List<HelpItem> items=new ArrayList<HelpItem>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder(); 
		Document doc = builder.parse(is);
		NodeList nodelist = doc.getElementsByTagName("item");
		for (int i = 0; i < nodelist.getLength(); i++) {  
		    Node node =  nodelist.item(i);
		    NodeList children = node.getChildNodes();
		    HelpItem it = new HelpItem();
		    for(int j = 0;j<children.getLength();j++){
		    	Node nd = children.item(j);
		    	if("ask".equals(nd.getNodeName())){
		    		it.ask = nd.getTextContent();
		    	}else if("answer".equals(nd.getNodeName())){
		    		it.answer = nd.getTextContent();
		    	}
		    }  
		    items.add(it);
		}  
		return items;
	}

	 /**
	  * Plain value holder. `parseItems` fills its private fields directly, which the enclosing
	  * class is allowed to do.
	  */
	 final class HelpItem{
		private String ask;
		private String answer;
		
		public final String getAsk() {
			return ask;
		}
		public final String getAnswer() {
			return answer;
		}
		@Override
		public final String toString() {
			return "HelpItem [ask=" + ask + ", answer=" + answer + "]";
		}
	}
	 /**
	  * Each row is a vertical layout holding an ask row and an answer row. Built rows are reused
	  * through a ViewHolder stored as the view's tag.
	  */
	 final class HelpAdapter extends BaseAdapter {
		public int getCount() {
			return items.size();
		}

		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			if(arg1==null){
				// `factor` scales the dp paddings by density/3. At density 3.0 the factor is 1.0,
				// so padding is `dpToPx(20)` by `dpToPx(7)`; at 1.5 it is half that.
				float factor=ScreenInfo.get(activity).density/3.0F;
				float density=ScreenInfo.get(activity).density;
				LinearLayout l=new LinearLayout(activity);
				l.setOrientation(LinearLayout.VERTICAL);
				int h=(int) (DisplayUtil.dpToPx(7.0F)*factor);
				int v=(int) (factor*DisplayUtil.dpToPx(20.0F));
				l.setPadding(v,h, v, h);
				l.setMinimumHeight(ScreenMetrics.keyGap);
				android.widget.AbsListView.LayoutParams layoutParams = new android.widget.AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				l.setLayoutParams(layoutParams);
				l.setFocusable(true);
				ViewGroup askGroup=createRow(density,activity.getString(R.string.fanw_sd_help_about_ask), Color.BLUE,0);
				ViewGroup answerGroup=createRow(density,activity.getString(R.string.fanw_sd_help_about_answer), Color.GREEN,5);
				l.addView(askGroup);
				l.addView(answerGroup);
				holder=new ViewHolder();
				holder.container=l;
				// Child 1 is the value TextView because `createRow` adds the label first and the
				// value second. Changing that order breaks these casts.
				holder.mTvAsk=(TextView) askGroup.getChildAt(1);
				holder.mTvAnswer=(TextView) answerGroup.getChildAt(1);
				arg1=holder.container;
				// A recycled `arg1` takes the else branch and reuses these TextViews without
				// rebuilding the row.
				arg1.setTag(holder);
			}else {
				holder=(ViewHolder) arg1.getTag();
			}
			HelpItem item = items.get(arg0);
			holder.mTvAsk.setText(item.getAsk());
			holder.mTvAnswer.setText(item.getAnswer());
			return arg1;
		}
		/**
		 * Builds a horizontal row: a single-line coloured label, then a black value text shifted
		 * right by 4*density pixels. `top` is a raw pixel top margin (0 for ask, 5 for answer).
		 */
		private ViewGroup createRow(float density,String label,int color,int top){
			LinearLayout rowLayout=new LinearLayout(activity);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin=top;
			rowLayout.setLayoutParams(layoutParams);
			TextView title=new TextView(activity);
			title.setSingleLine();
			title.setTextColor(color);
			title.setTextSize(14);
			title.setGravity(Gravity.TOP);
			title.setText(label);
			LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			title.setLayoutParams(titleLayoutParams);
			
			TextView desc=new TextView(activity);
			desc.setTextColor(Color.BLACK);
			desc.setTextSize(14);
			desc.setGravity(Gravity.TOP);
			LinearLayout.LayoutParams descLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			descLayoutParams.leftMargin=(int) (4*density);
			desc.setLayoutParams(descLayoutParams);
			rowLayout.addView(title);
			rowLayout.addView(desc);
			return rowLayout;
		}
		 final class ViewHolder{
			View container;
			TextView mTvAsk,mTvAnswer;
		}
	}
}
