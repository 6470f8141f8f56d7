/*
 * Fills a LinearLayout with the caller's views separated by OccupyView spacers, sizing every child
 * by layout weight. The row and column variants differ in which axis gets size 0 with the weight
 * and which fills the parent, and column spacers are built with an extra false argument.
 */
package com.sydalia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class WeightLayoutHelper {

    /**
     * 权重列表依次为：占位、视图、占位……，长度须为视图数的两倍加一，否则不做任何处理。
     */
    public static void addWeightedRowViews(LinearLayout container,
                                           ArrayList<View> views, ArrayList<Integer> weightValues) {
        int viewCount = views.size();
        // Two weights per view plus one closing spacer are expected; with no views, one weight is
        // expected and a single spacer is added.
        int expectedWeightCount = (viewCount << 1) + 1;
        if (weightValues.size() != expectedWeightCount) {
            return;
        }
        // Even indexes are spacers and odd indexes are views, with i / 2 picking the view. For two
        // views and weights [1,3,1,3,1], index 1 maps to view 0 and index 3 to view 1, so the
        // row's width is shared 1:3:1:3:1.
        for (int i = 0; i < weightValues.size(); i++) {
            if (i % 2 == 0) {
                Integer weight = weightValues.get(i);
                OccupyView occupy = new OccupyView(container.getContext());
                occupy.setLayoutParams(new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT, weight.intValue()));
                container.addView(occupy);
            } else {
                View view = views.get(i / 2);
                Integer weight = weightValues.get(i);
                int weightInt = weight.intValue();
                view.setLayoutParams(new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.FILL_PARENT, weightInt));
                container.addView(view);
            }
        }
    }

    public static void addWeightedColumnViews(LinearLayout container,
                                              ArrayList<View> views, ArrayList<Integer> weightValues) {
        int viewCount = views.size();
        int expectedWeightCount = (viewCount << 1) + 1;
        if (weightValues.size() != expectedWeightCount) {
            return;
        }
        for (int i = 0; i < weightValues.size(); i++) {
            if (i % 2 == 0) {
                Integer weight = weightValues.get(i);
                OccupyView occupy = new OccupyView(container.getContext(), false);
                // Width fills the parent, while a height of 0 lets the weights divide the column's
                // height.
                occupy.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, 0, weight.intValue()));
                container.addView(occupy);
            } else {
                View view = views.get(i / 2);
                Integer weight = weightValues.get(i);
                int weightInt = weight.intValue();
                view.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, 0, weightInt));
                container.addView(view);
            }
        }
    }

}
