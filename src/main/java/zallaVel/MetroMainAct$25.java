/*
 * Receives a fitted text size in pixels and stores it in the activity's textSize, converted to sp
 * with the activity's context.
 */
package zallaVel;

import com.widget.util.TextSizeUtils;

final class MetroMainAct$25 implements TextSizeUtils.TextFitCallback {
    final MetroMainAct activity;

    MetroMainAct$25(MetroMainAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextSizeFit(float v) {
        activity.textSize = TextSizeUtils.pxToSp(activity.context, v);
    }
}
