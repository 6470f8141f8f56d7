package n2018.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Base of the n2018 pager fragments: visibility hooks driven by the pager's user-visible hint, and
 * the design-unit scaling helpers of N2018BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * viewCreated is set once and never cleared, so a view created again later does not replay the
     * visibility hooks.
     */
    private boolean viewCreated = false;
    private boolean firstVisible = true;
    private boolean visible = false;

    /**
     * Called the first time the fragment is shown with its view in place.
     */
    protected void onFragmentFirstVisible() {
    }

    /**
     * Called whenever the fragment becomes visible or stops being visible.
     */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists the hint is only stored; onViewCreated reads it back.
        if (viewCreated) {
            updateVisible(isVisibleToUser);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the first onViewCreated forwards the stored hint.
        if (!viewCreated) {
            viewCreated = true;
            updateVisible(getUserVisibleHint());
        }
    }

    private void updateVisible(boolean isVisible) {
        // On the first showing, onFragmentFirstVisible runs before onFragmentVisibleChange(true).
        if (isVisible && firstVisible) {
            firstVisible = false;
            onFragmentFirstVisible();
        }
        // A repeated hint with the same value fires no change callback.
        if (isVisible != visible) {
            visible = isVisible;
            onFragmentVisibleChange(isVisible);
        }
    }

    /*
        尺寸：与 N2018BaseActivity 相同的缩放规则
     */

    public void setLinearLayoutSizeScaled(View v, int w, int h, int topMargin) {
        // Gravity -3 leaves the gravity as it is.
        N2018BaseActivity.adjustSize(v, w, h, topMargin, -3);
    }

    public final void setTextSizeScaled(TextView tv, int size) {
        N2018BaseActivity.setTextSizeScaled(tv, size);
    }

    public final void setPaddingScaled(View v, int left, int top, int right, int bottom) {
        N2018BaseActivity.setPaddingScaled(v, left, top, right, bottom);
    }

    public final void setTopMarginScaled(View v, int topMargin) {
        // Only the top margin changes; -3 leaves the other margins alone.
        N2018BaseActivity.adjustMargins(v, -3, topMargin, -3, -3);
    }

    /**
     * Width, height and left/top/right margins on any margin layout params.
     */
    public final void setLayoutParamsScaled(View v, int w, int h, int left, int top, int right) {
        // The view must already have layout params. The bottom margin is never touched here.
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (w != -3) lp.width = N2018BaseActivity.scaled(v, w);
        if (h != -3) lp.height = N2018BaseActivity.scaled(v, h);
        v.setLayoutParams(lp);
        N2018BaseActivity.adjustMargins(v, left, top, right, -3);
    }

    /**
     * Keeps Chinese characters out of a password field.
     */
    public final void setCjkInputFilter(EditText editText) {
        editText.setFilters(N2018BaseActivity.createNameFilters());
    }
}
