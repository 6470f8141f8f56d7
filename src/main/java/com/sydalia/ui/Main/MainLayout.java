/*
 * Assembles the main screen: four page views are created in a fixed order, a DockBarLayout goes on
 * top and a PagerView built from the page list goes below. The list order is the page order handed
 * to the pager: a plain MainGlView, a GLSurfaceView with a SurfaceRenderer, the grid view of a
 * PicLayout, and a MainGlView whose root layer is a FileGridScene.
 */
package com.sydalia.ui.Main;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.cooliris.media.y;
import com.sydalia.ui.PIC.PicLayout;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.openGl.FileGridScene;
import com.sydalia.ui.openGl.MainGlView;
import com.sydalia.ui.openGl.SurfaceRenderer;

import java.util.ArrayList;
import java.util.List;

public class MainLayout extends LinearLayout {

	DockBarLayout dockBar;
	PagerView pager;

	List<View> pageViews;

	Context context;

	public MainLayout(Context context) {
		super(context);
		this.context = context;
		pageViews = new ArrayList<View>();

		MainGlView v = new MainGlView(this.context);
		pageViews.add(v);

		GLSurfaceView g = new GLSurfaceView(this.context);
		g.setRenderer(new SurfaceRenderer(this.context));
		pageViews.add(g);

		PicLayout lout = new PicLayout(this.context);
		pageViews.add(lout.getGridView());

		MainGlView rv = new MainGlView(this.context);
		// The scene and the view reference each other: the scene gets rv in its constructor, and
		// rv then receives the scene as its root layer. The two sizes are given in dp and
		// converted to pixels first.
		y model = new y(4);
		FileGridScene root;
		root = new FileGridScene(this.context, UiUtils.dpToPx(this.context, 96),
				UiUtils.dpToPx(this.context, 72), model, rv);
		rv.setRootLayer(root);
		pageViews.add(rv);
		
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(0xFFDDF1FB);
		this.setLayoutParams(llp);
		dockBar = new DockBarLayout(context);
		this.addView(dockBar);

		// Added after the dock so it sits below the dock in this vertical layout.
		pager = new PagerView(this.context, pageViews);
		this.addView(pager);

	}

}
