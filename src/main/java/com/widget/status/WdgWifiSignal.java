/*
 * Draws a Wi-Fi icon: a filled dot at the bottom centre and density concentric 90-degree arcs
 * above it, with arcs lit by power in light grey and the rest in black. setDensity and setPower
 * only store values, and onDraw recomputes the whole layout from the view height on every draw.
 */
package com.widget.status;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class WdgWifiSignal extends View {
	
	Context context = null;
	int width;
	int height;
	
	// 参数
	Paint paint = null;
	int density;
	int power; // 信号级别，0~3，越大级别越高
	float strokeWidth; // 扇形线条宽度
	float radius; // 底部圆的半径
	
	public WdgWifiSignal(Context context) {
		this(context, null);
	}
	
	public WdgWifiSignal(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// 创建默认画笔
		this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.paint.setDither(true);
		this.paint.setStrokeJoin(Paint.Join.ROUND);
		this.paint.setStrokeCap(Paint.Cap.ROUND);
		this.paint.setColor(Color.BLACK);
		
		// 预加载样式配置
		this.setDensity(3);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 取得了实际尺寸
		this.height = h;
		this.width = w;
		
		// 为可视化编辑初始化
		if( this.isInEditMode() ) {
			// 可视化编辑器无法执行动画
			this.setDensity(3);
			this.setPower(1); // 可视化编辑器内显示信号一级
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Integer division splits the height into 2*density+1 bands; height 70 with density 3
		// gives 10 for both stroke width and dot size.
		this.radius = this.strokeWidth = this.height / (this.density << 1 | 0x01);
		
		// 绘制底部的圆
		this.paint.setStrokeWidth(1); // 重置屏蔽冲突
		this.paint.setStyle(Paint.Style.FILL);
		RectF oval = new RectF((this.width - this.radius) / 2, this.height - this.radius, (this.width + this.radius) / 2, this.height);
		// A full 360-degree sweep with useCenter fills a disc.
		canvas.drawArc(oval, 225, 360, true, this.paint);
		
		// 绘制扇形曲线
		Path p = new Path();
		this.paint.setStrokeWidth(this.strokeWidth); // 宽度按圈数均分高度（去除中间圆区域）
		this.paint.setStyle(Paint.Style.STROKE);
		float dh = (this.height - (this.radius / 2) - (this.strokeWidth / 2)) / this.density;
		// Each arc box is inset width/(2*density) per side for every ring, so the innermost box is
		// still width/density wide.
		float dw = (float) this.width / (this.density << 1 | 0x00);
		for( int i = 0; i < this.density; i++ ) {
			p.reset();
			// Arc 0 is the outermost, so power n lights arcs 0 to n-1; other power values leave
			// the paint colour as it was.
			switch( this.power ) {
			
			case 0:
				// 没信号
				this.paint.setColor(0xFF000000);
				break;
			case 1:
				// 一格信号，以此类推
				if( i == 0 ) {
					this.paint.setColor(0xFFC7C7C7);
				} else {
					this.paint.setColor(0xFF000000);
				}
				break;
				
			case 2:
				if( i <= 1 ) {
					this.paint.setColor(0xFFC7C7C7);
				} else {
					this.paint.setColor(0xFF000000);
				}
				break;
				
			case 3:
				if( i <= 2 ) {
					this.paint.setColor(0xFFC7C7C7);
				} else {
					this.paint.setColor(0xFF000000);
				}
				break;
			}
			// 第 i 圈弧所在矩形的左上角坐标
			float sl = ((float) i * dw);
			float sh = ((float) i * dh) + (this.strokeWidth / 2);
			// 右下角坐标
			float el = this.width - (i * dw);
			float eh = ((float) this.density * dh * 2) + (this.strokeWidth / 2) - ((float) i * dh);
			
			oval = new RectF(sl, sh, el, eh);
			
			// 添加90度的弧
			p.addArc(oval, 225, 90);
			canvas.drawPath(p, this.paint);
		}
	}
	
	/**
	 * 设置扇扇形曲线的圈数
	 * @param density 圈数，不小于2时生效
	 */
	public void setDensity(int density){
		if( density >= 2 ) {
			this.density = density;
			// Applies only for 2 or more; onDraw overwrites these two values on every draw.
			this.strokeWidth = this.radius = (float) this.height / 8.0f;
		}
	}
	
	/**
	 * 设置信号级别
	 * @param power 信号级别，0~3，越大级别越高
	 */
	public void setPower(int power) {
		this.power = power;
	}
	
}
