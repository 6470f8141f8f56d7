/*
 * Fragment whose view is a new LeftPage built with the context of the container it is placed in.
 */
package com.sydalia.ui.Main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LeftPageFragment extends Fragment {
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		return new LeftPage(container.getContext());
	}
}
