/*
 * Fluent builder around one ImageView created in the constructor. Each setter changes that view
 * and returns the builder so calls chain, and getView returns the view. Layout params are created
 * by createLayoutParams only when the view has none and are otherwise reused, so the first call
 * that needs them fixes their type.
 */
package n2018.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sydalia.cn.nubia.m3z.R;

/**
 * 方便View 的创建
 */
public final class ViewBuilder
{
    /**构建的View*/
    private View view = null;
    
    /**
     * 构造函数
     * @param context 上下文
     */
    public ViewBuilder(Context context)
    {
        super();
        view = new ImageView(context);
    }
    
    public final ViewBuilder setSuspensionBackground()
    {
        view.setBackgroundResource(R.drawable.sd_shortcut_suspension_button);
        
        return this;
    }
    
	public final ViewBuilder setImage(int resId)
    {
        if(view instanceof ImageView)
        {
            ImageView imgView = (ImageView) view;
            imgView.setImageResource(resId);
        } 
        
        return this;
    }
    
    public final ViewBuilder setWidth(int width)
    {
        // Type 0 makes fresh params the base ViewGroup type.
        LayoutParams layoutParams = 
                createLayoutParams(0, width, LinearLayout.LayoutParams.
                        WRAP_CONTENT);
        
        // Width is set explicitly because reused params keep their old width, and only fresh
        // params take it from the constructor.
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
        
        return this;
    }
    
    public final ViewBuilder setHeight(int height)
    {
        LayoutParams layoutParams = 
                createLayoutParams(0, LinearLayout.LayoutParams.
                        WRAP_CONTENT, height);
        // As in setWidth, when params already exist only the height changes and the width is kept.
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
        
        return this;
    }
    
    public final ViewBuilder setPaddingAll(int padding)
    {
        setPadding(padding, padding, padding, padding);
        return this;
    }
    
    public final ViewBuilder setPadding(int left, int top, int right, int bottom)
    {
        view.setPadding(left, top, right, bottom);
        return this;
    }
    
    /**
     * <p>创建parentLayoutParams。</p>
     * @param parentType 父容器的类型。1-LinearLayout, 2-RelativeLayout。
     * @param width parentLayoutParams的width。
     * @param height parentLayoutParams的height。
     * @return 特定类型的布局参数。
     */
    private LayoutParams createLayoutParams(
            final int parentType, final int width, final int height)
    {
        // Existing params are returned as they are, and parentType, width and height are ignored.
        LayoutParams params = view.getLayoutParams();
        
        if (params == null)
        {
            if (parentType == 1)
            {
                params = new LinearLayout.LayoutParams(width, height);
            }
            else if (parentType == 2)
            {
                params = new RelativeLayout.LayoutParams(width, height);
            }
            else
            {
                // Any type other than 1 or 2, such as the 0 passed by setWidth and setHeight, gets
                // base params.
                params = new LayoutParams(width, height);
            }
        }
        
        return params;
    }
    
    /**
     * <p>设置在线性布局中垂直居中。</p>
     * @return 当前视图构造器。
     */
    public final ViewBuilder setCenterGravity()
    {
        LayoutParams params = 
                createLayoutParams(1, LayoutParams.
                        WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        // If setWidth or setHeight created base params earlier, this does nothing, so it must be
        // called first to get LinearLayout params with gravity.
        if (params instanceof LinearLayout.LayoutParams) 
        {
            ((LinearLayout.LayoutParams)params).gravity = Gravity.CENTER_VERTICAL;
            view.setLayoutParams(params);
        }
        
        return this;
    }
    
    /**
     * <p>获取当前构造的视图。</p>
     * @return 构造视图。
     */
    public final View getView()
    {
        return this.view;
    }
}
