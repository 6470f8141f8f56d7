/*
 * Receives a fitted pixel size, stores it as sp in textSizeAlt, and applies it to the three labels
 * of the traffic display.
 */
package zallaVel;

import android.view.ViewGroup;
import android.widget.TextView;

import com.widget.util.TextSizeUtils;

// 给网速主界面调整字体的大小
final class MetroMainAct$26 implements TextSizeUtils.TextFitCallback {
    final MetroMainAct activity;

    MetroMainAct$26(MetroMainAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextSizeFit(float v) {
       activity.textSizeAlt = TextSizeUtils.pxToSp(activity.context, v);
       // Views may only be changed on the UI thread, so the size is applied through runOnUiThread
       // rather than in this callback.
       ApplyTextSizeTask task = new ApplyTextSizeTask();
       activity.runOnUiThread(task);
    }


    /**
     * It reads textSizeAlt when it runs, so the latest fitted value wins if several callbacks
     * arrive before it executes.
     */
    public class ApplyTextSizeTask implements Runnable{

       @Override
       public void run() {
         // 使用上述改变的大小显示在界面上
         ViewGroup trafficLayout = (ViewGroup) MetroMainAct.getTrafficContainer(activity.trafficView);
         // The container must hold TextViews at indexes 0, 1 and 2, or the lookups and casts fail.
         TextView uploadText = (TextView) trafficLayout.getChildAt(0);
         TextView downloadText = (TextView) trafficLayout.getChildAt(1);
         TextView tailText = (TextView) trafficLayout.getChildAt(2);

         uploadText.setTextSize(activity.textSizeAlt);
         downloadText.setTextSize(activity.textSizeAlt);
         tailText.setTextSize(activity.textSizeAlt);
       }
    }


}
