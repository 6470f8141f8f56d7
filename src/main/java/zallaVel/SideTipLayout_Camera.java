/*
 * Shows a full-width banner at the bottom of its parent that reports whether a photo upload
 * succeeded or failed, slides into view and hides itself ten seconds later. showNetworkPath,
 * showSuccess and showFailure set the shared state, source and path fields, and a later tap reads
 * them in onClick to open a file browser. For a wan success, the tap first logs in on a background
 * thread using saved credentials, then posts the result back to the UI thread. The hosting context
 * must be an Activity that implements HandlerHolder, because both the hide timer and the login
 * callbacks cast it.
 */
package zallaVel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.Anima.AnimationHelper;
import com.sydalia.ui.DialogHelper;
import com.sydalia.ui.TitleContextHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.HTTPShare.HttpShareApi;
import com.sydalia.ui.file.HTTPShare.HttpShareLoginAct;
import com.sydalia.ui.file.imi.FileAct_Imi;
import com.sydalia.ui.file.imi.FileViewActivity_Local_Camera_Cache;
import com.sydalia.ui.theme.Theme;

import java.io.File;

public class SideTipLayout_Camera extends TextView implements View.OnClickListener
{
	
	/**
	 * Drives the slide-in and slide-out animations used by animateVisibility.
	 */
	AnimationHelper animator=new AnimationHelper();
	
	public String successText=null;
	public String failureText=null;
	/**
	 * Set by showSuccess or showFailure; onClick uses it to choose between opening the uploaded
	 * file and opening the local picture cache.
	 */
	enum State
	{
		show_suc,
		show_fail
	}
	State state=State.show_suc;
	/**
	 * Defaults to lan; only showNetworkPath and showFailure change it, and showSuccess leaves it
	 * as it was.
	 */
	enum Source
	{
		wan,
		lan
	}
	Source source=Source.lan;
	
	/**
	 * Set only by showNetworkPath and sent as HTTP_PATH when a wan success is tapped.
	 */
	String httpPath;
	String localPath;
	
	/**
	 * Starting size in sp; the constructor shrinks it so the text fits the screen width.
	 */
	int textSize=15;

	public SideTipLayout_Camera(Context context)
	{
		super(context);
		
		successText=context.getResources().getString(R.string.w_photouploadsuccess);
		failureText=context.getResources().getString(R.string.w_photouploadfailed);
		
		// The banner starts GONE; from that state animateVisibility can only slide it in.
		setVisibility(View.GONE);
		setBackgroundColor(MainMetro_Cpy.wifiDiskColor);
		// Gives pressed-colour feedback while a finger is down. Returning false leaves the event
		// unconsumed, so the click listener still fires.
		setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v,MotionEvent event)
				{
					if(event.getAction()==MotionEvent.ACTION_DOWN)
					{
						setBackgroundColor(MainMetro_Cpy.wifiDiskPressedColor);
					}
					else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						setBackgroundColor(MainMetro_Cpy.wifiDiskColor);
					}
					return false;
				}
			});
		setTextColor(Color.WHITE);
		// Full width and bottom gravity, which only take effect when the parent is a FrameLayout.
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity=Gravity.BOTTOM;
		final int padding=UiUtils.dpToPx(context,10);
		
		DisplayMetrics dm=context.getResources().getDisplayMetrics();
		// The size is fitted to successText alone, against the screen width minus 10dp.
		textSize=com.sydalia.ui.common.DialogHelper.fitTextSizeBold(context,textSize,dm.widthPixels-UiUtils.dpToPx(context,10),successText);
		
		setTextSize(textSize);
		setPadding(0,padding,0,padding);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setOnClickListener(this);
		setLayoutParams(lp);
		
		// Created once so that each show call can cancel the same pending hide with
		// removeCallbacks.
		hideRunnable=new Runnable()
		{
			@Override
			public void run()
			{
				animateVisibility(false);
			}
		};
	}
	
	Runnable hideRunnable;
	
	@Override
	public void onClick(View v)
	{
		if(state==State.show_suc)
		{
			if(source==Source.lan)
			{
				Intent intent=new Intent(getContext(),FileAct_Imi.class);
				intent.putExtra(FileAct_Imi.MODE_KEY,(byte) 1);
				intent.putExtra("HTTP_PATH",localPath);
				Theme.getInstance().startThemed(getContext(),intent);
			}
			else if(source==Source.wan)
			{
				// The network check runs before the thread and loader start, so when offline only
				// a toast appears.
				if(!UiUtils.isNetworkAvailable(getContext()))
				{
					Toast.makeText(getContext(),getContext().getString(R.string.network_not_available),Toast.LENGTH_LONG).show();
					return;
				}
				
				Context context=getContext();
				String msg=getContext().getString(R.string.please_wait);
				// The loader stays up until one of the two UI-thread callbacks below calls
				// stopLoader.
				DialogHelper.startLoaderCancelled(context);

				new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// Each value defaults to an empty string when it was never saved.
							SharedPreferences settings=getContext().getSharedPreferences(HttpShareLoginAct.HTTP_SHARE_KEY,Context.MODE_PRIVATE);
							String url=settings.getString(HttpShareLoginAct.DATA_URL_KEY,"");
							String user=settings.getString(HttpShareLoginAct.DATA_USER_KEY,"");
							String pass=settings.getString(HttpShareLoginAct.DATA_PASS_KEY,"");
							if(!url.startsWith("http://"))
								url="http://"+url;
							// Passed to login so it can fill in title, which the failure toast
							// appends after the failure text.
							TitleContextHolder titleHolder=new TitleContextHolder();
							titleHolder.context=getContext();
							// The login call runs on this worker thread. Both outcomes return to
							// the UI thread through runOnUiThread before touching views or
							// starting an activity.
							if(HttpShareApi.login(url,user,pass,titleHolder))
							{
								// An effectively final copy, because url is reassigned above and
								// the inner class cannot capture it.
								final String finalUrl=url;
								((Activity) getContext()).runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											DialogHelper.stopLoader();
											Intent intent=new Intent(getContext(),FileAct_Imi.class);
											intent.putExtra(FileAct_Imi.MODE_KEY,(byte) 1);
											intent.putExtra("HTTP_PATH",httpPath);
											intent.putExtra("url",finalUrl);
											Theme.getInstance().startThemed(getContext(),intent);
										}
									});
							}
							else
							{
								((Activity) getContext()).runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											Toast.makeText(
												getContext(),
												getContext().getResources().getString(R.string.operationfailed)
												+" "
												+titleHolder.title,
												Toast.LENGTH_LONG)
											.show();
											DialogHelper.stopLoader();
										}
									});
							}
						}
					}).start();
			}
		}
		else if(state==State.show_fail)
		{
			if(source==Source.lan)
			{
				Intent intent=new Intent(getContext(),FileAct_Imi.class);
				// Creates the picture directory if it is missing, so the browser opened in mode 4
				// has a folder to list.
				String dir=UiUtils.getPicDirectory();
				File photoDir=new File(dir);
				if(!photoDir.exists())
				{
					photoDir.mkdirs();
				}

				intent.putExtra(FileAct_Imi.MODE_KEY,(byte) 4);
				intent.putExtra("PATH",UiUtils.getPicDirectory());
				// The lan and wan failure branches differ only in this src ordinal, which tells
				// the cache view which camera source failed.
				intent.putExtra("src",FileViewActivity_Local_Camera_Cache.CacheSource.src_lan_camera.ordinal());
				Theme.getInstance().startThemed(getContext(),intent);
			}
			else if(source==Source.wan)
			{
				Intent intent=new Intent(getContext(),FileAct_Imi.class);
				String dir=UiUtils.getPicDirectory();
				File photoDir=new File(dir);
				if(!photoDir.exists())
				{
					photoDir.mkdirs();
				}

				intent.putExtra(FileAct_Imi.MODE_KEY,(byte) 4);
				intent.putExtra("PATH",UiUtils.getPicDirectory());
				intent.putExtra("src",FileViewActivity_Local_Camera_Cache.CacheSource.src_wan_camera.ordinal());
				Theme.getInstance().startThemed(getContext(),intent);
			}
		}
	}
	
	/**
	 * Switches the source to wan and stores the path but shows nothing, so it has to be called
	 * before showSuccess for a wan upload.
	 */
	public final void showNetworkPath(String path)
	{
		source=Source.wan;
		httpPath=path;
	}
	
	public final void showSuccess()
	{
		// Cancelling the pending hide first means repeated calls restart the full ten-second timer
		// instead of hiding early.
		state=State.show_suc;
		((HandlerHolder)getContext()).getHandler().removeCallbacks(hideRunnable);
		
		setText(successText);
		
		animateVisibility(true);
		((HandlerHolder) getContext()).getHandler().postDelayed(hideRunnable,10000);
	}
	
	/**
	 * Unlike showSuccess, this call sets the source itself, so tapping the failure banner opens
	 * the cache for that source.
	 */
	public final void showFailure(Source source)
	{
		this.source=source;
		
		state=State.show_fail;
		((HandlerHolder)getContext()).getHandler().removeCallbacks(hideRunnable);
		setText(failureText);
		animateVisibility(true);
		
		((HandlerHolder) getContext()).getHandler().postDelayed(hideRunnable,10000);
	}

	/**
	 * From GONE only a show request animates, so hiding an already hidden banner does nothing.
	 * From VISIBLE, a show request slides in again and a hide request slides out. Any other
	 * visibility is left untouched.
	 */
	public final void animateVisibility(boolean visible)
	{
		if(getVisibility() == View.GONE)
		{
			if(visible)
			{
				animator.slideInFromBottom(this);
			}
		}
		else if(getVisibility() == View.VISIBLE)
		{
			if(visible)
			{
				animator.slideInFromBottom(this);
			}
			else
			{
				animator.slideOutToBottom(this);
			}
		}
	}
}
