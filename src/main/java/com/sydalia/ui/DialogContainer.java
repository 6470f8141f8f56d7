/*
 * Builds a full-size layout holding one vertical content area and returns it at once, then uses
 * delayed Handler posts to fill it. A waiting dialog is shown at 600 ms and a PicDlg fragment is
 * swapped into the content area at 700 ms. The Handler in field h is the state shared with
 * onDestroyView, which cancels whatever is still pending.
 */
package com.sydalia.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.PIC.PicDlg;
import com.widget.dialog.WaitingDialog;

public class DialogContainer extends Fragment {
	private Handler h;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("DialogContainer", "onCreateView");
		LinearLayout.LayoutParams world = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout parent = new LinearLayout(getActivity());
		parent.setLayoutParams(world);
		LinearLayout.LayoutParams column = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout contentContainer = new LinearLayout(getActivity());
		contentContainer.setOrientation(LinearLayout.VERTICAL);
		contentContainer.setBackgroundColor(-921103);
		contentContainer.setId(R.id.selfId_dialog_content);
		contentContainer.setLayoutParams(column);
		parent.addView(contentContainer);
		// new Handler() binds to the Looper of the thread that runs onCreateView, so both
		// runnables later run on that same UI thread.
		h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				WaitingDialog.showWaiting(getActivity()).show();
			}
		}, 600);
		// Posted 100 ms after the first runnable, so the waiting dialog appears before the swap.
		// The swap targets the content area's id, which must be in the view tree by then.
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				Fragment frag = new PicDlg();
				ft.replace(R.id.selfId_dialog_content, frag, "Picture");
				// Allows the commit even if the activity's state was already saved between the
				// post and this run.
				ft.commitAllowingStateLoss();
			}
		}, 700);
		return parent;
	}

	@Override
	public void onDestroyView() {
		Log.d("DialogContainer", "onDestroyView");
		if (h != null) {
			// A null token removes every pending callback, so neither runnable can run after this
			// view has been torn down.
			h.removeCallbacksAndMessages(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
