/*
 * A support-library Fragment whose view is the dlg_other layout, inflated unattached so the
 * fragment manager adds it to the container.
 */
package com.sydalia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydalia.cn.nubia.m3z.R;

public class FragOther extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dlg_other, container, false);
	}
}
