/*
 * Draws one of two looping wait animations chosen by type: type 1 is a ring of radial strokes
 * masked by a rotating sweep gradient, and type 2 is a set of concentric 270-degree arcs turning
 * at alternating speeds. setType and setDensity rebuild the per-ring angle and speed arrays that
 * onDraw reads. startAnimation launches a daemon thread that posts a frame task to the view's
 * handler every 60 ms; the task advances angle by 2, recomputes each ring angle and requests a
 * redraw. stopAnimation clears the task, which ends the thread loop.
 */
package com.widget.status;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

/**
 * 两种等待动画，使用过程中只需要设置好每个WaitView的type和density
 *   type是一个在1~2的整数，density的意义在不同type下可能不一样，保证在同一对该view的引用中总为正整数即可
 * 动画通过startAnimation开始，请在不需要时调用stopAnimation停止动画
 *
 */
public class WdgWaitView extends View {
	
	// 默认的animation颜色配置
	public static final int[] SWEEP_COLORS = new int[] {
		0xFFFFFFFF,
		0x668A8A8A,
		0x668A8A8A,
		0x668A8A8A,
		0x668A8A8A,
		0x908A8A8A,
		0x90DCDCDC,
		0xA0DFDFDF,
		0xA0E6E6E6,
		0xFFFFFFFF};
	
	Context context = null;
	Paint ringPaint = null;
	int width;
	int height;
	
	// 自定义点颜色
	int[] sweepColors = null;
	Paint sweepPaint = null;
	
	// 样式参数
	int type = 2; // 默认1
	/**
	 * For type 1 this is the number of radial strokes, and for type 2 the number of rings.
	 */
	int density;
	
	
	// type = 1参数
	SweepGradient sweepGradient = null;
	
	
	// type = 2参数
	// 每个环的当前角度
	float[] ringAngles = null;
	// 每个环的转速
	float[] ringSpeeds = null;
	// 转速交替的相位，在setDensity函数中使用
	int phase;
	
	public WdgWaitView(Context context) {
		this(context, null);
	}
	
	public WdgWaitView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// 预设颜色
		this.sweepColors = WdgWaitView.SWEEP_COLORS;
		
		// 创建默认画笔
		this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.ringPaint.setStyle(Paint.Style.STROKE);
		this.ringPaint.setDither(true);
		this.ringPaint.setStrokeJoin(Paint.Join.ROUND);
		this.ringPaint.setStrokeCap(Paint.Cap.ROUND);
		this.ringPaint.setColor(Color.WHITE);
		
		// 创建渐变彩色画笔
		this.sweepPaint = new Paint();
		this.sweepPaint.setAntiAlias(true);
		this.sweepPaint.setFlags(android.graphics.Paint.ANTI_ALIAS_FLAG);
		this.sweepPaint.setStyle(Paint.Style.FILL);
		this.sweepPaint.setDither(true);
		this.sweepPaint.setStrokeJoin(Paint.Join.ROUND);
		this.sweepPaint.setColor(Color.WHITE);
		
		// 预加载样式配置
		this.applyDefaults();
	}
	
	/**
	 * <p> Set color of sweepGradient effect,<br/>
	 *       Integer as parameter, HEX value only
	 *       e.g. setSweepColor(new int[] {
     *               0xFFFFFFFF,
     *               0x88324410,
     *               0x66435511,
     *               0x53545230,
     *               0x99674510,
     *               0xFFFFFFFF
     *			});
	 * @param mColor
	 */
	public void setSweepColor(int[] mColor){
		// Stored as given; onDraw falls back to SWEEP_COLORS when this is null or has fewer than
		// two entries.
		this.sweepColors = mColor;
	}
	
	/**
	 * 设置动画类型
	 * @param type 1 / 2，其中1是旋转渐变，2是流星璀璨
	 */
	public void setType(int type) {
		this.type = type;
		// Re-runs setDensity so the arrays match the new type; a density of 0 selects that type's
		// default.
		this.setDensity(this.density);
	}
	
	/**
	 * <p>
	 * Set number of sliding spark in waiting view.
	 * </p>
	 * 
	 * @param density
	 *            sparkle numbers(dots per ring).
	 */
	public void setDensity(int density){
		// Any type other than 1 or 2 leaves density and the arrays unchanged, and onDraw draws
		// nothing for it.
		switch( this.type ) {
		
		case 1:
			// 如果没有设置数目
			if( density == 0 ) density = 12;
			
			// 分布数目
			this.density = density;
			
			// 固定单一转速
			this.ringSpeeds = new float[] {18.0f};
			this.ringAngles = new float[] {0.0f};
			this.phase = 0;
			
			break;
			
		case 2:
			// 如果没有设置数目
			if( density == 0 ) density = 1;
			
			// 流星环数量
			this.density = density; // 密集流星圈的圈数
			
			// 环开始角度
			this.ringAngles = new float[this.density];
			// 环的转动速度
			this.ringSpeeds = new float[this.density];
			// 相邻环交替加速减速
			this.phase = 0;
			for( int i = 0; i < this.density; i++ ) {
				// Speeds alternate 21, 15, 21 and so on, starting from ring 0; density 3 gives
				// {21, 15, 21}.
				this.ringSpeeds[i] = 18.0f + (float) Math.pow(-1D, this.phase + i) * 3.0f;
				this.ringSpeeds[i] = (float) Math.ceil(this.ringSpeeds[i]);
				this.ringAngles[i] = 0.0f;
			}
			
			break;
			
		default:
			// 未配置
		}
		
	}
	
	/**
	 * 默认动画配置
	 */
	private void applyDefaults() {
		// On the first call density is still 0, so setType(1) picks 12; setDensity(12) then forces
		// 12 even when a density was set earlier.
		this.setType(1);
		this.setDensity(12);
	}
	
	/**
	 * Frame counter in degrees, kept in 0..359; each ring angle is angle times that ring's speed,
	 * mod 360.
	 */
	int angle = 0;
	Handler handler = new Handler();
	/**
	 * Null when stopped; the render thread compares it with its own captured task, so a stop
	 * followed by a new start ends the old thread.
	 */
	volatile Runnable frameTask = null;
	volatile boolean running;
	
	/**
	 * 尝试开始动画，如果之前没有实例化任何线程，则启动渲染线程（异步线程）
	 *   异步线程会一直运行，直到调用stopAnimation
	 */
	public final void startAnimation() {
		
		// Starts only when no task exists, so repeated calls do not spawn extra threads.
		if( this.frameTask == null ){
			
			this.angle = 0;
			this.frameTask = new Runnable(){

				@Override
				public final void run() {
					
					switch( type ) {
					
					case 1:
						
						// 每条trace更新
						ringAngles[0] = (angle * ringSpeeds[0]) % 360;
						
						break;
					
					case 2:
						
						// 每条trace更新
						for(int i = 0; i < density; i++){
							ringAngles[i] = (angle * ringSpeeds[i]) % 360;
						}
						
						break;
					
					default:
						// 未设置
					}
					
					// 角度增加，但总角度超出360时，减去360，规整取值范围于0~359
					angle += 2;
					// Because the step is 2, angle wraps from 358 to 0.
					angle = angle > 359 ? angle - 360 : angle;
					
					// 刷新
					postInvalidate();
				}
			};
			
			final Runnable task = this.frameTask;
			this.running = true;
			Thread t = new Thread( new Runnable() {
				@Override
				public final void run() {
					// Runs while running is set and this thread's task is still current, and posts
					// only that task, so a stale thread drives no frames after stopAnimation.
					while( running && frameTask == task ) {
						try {
							Thread.sleep(60L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if( frameTask == task ) handler.post(task);
					}
				}
			});
			t.setDaemon(true);
			t.start();
		}
		
	}
	
	/**
	 * stop sparkle loop animation.
	 */
	public final void stopAnimation(){
		if(frameTask != null){
			this.running = false;
			// Removing callbacks drops a frame already queued; nulling frameTask lets
			// startAnimation run again.
			this.handler.removeCallbacks(frameTask);
			this.frameTask = null;
		}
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
			this.applyDefaults();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		switch( this.type ) {
		
		case 1:
			
			// Renders into a square bitmap with the smaller side, then centres it in the view.
			int diam = Math.min(width, height);
			
			//bitmap for sparkles container.
			Bitmap bitmap = Bitmap.createBitmap( diam, diam, Bitmap.Config.ARGB_8888);
			Canvas bc = new Canvas(bitmap);
			
			Paint p = new Paint(ringPaint);
			
			// 绘制每条trace
			float lineWidth = (diam) / (float) (this.density < 5 ? 5 : this.density);
			float lineSpacing = diam / 6.0f;
			float radius = (diam - lineWidth) / 2.0f;
			float offset = diam / 2.0f;
			p.setStrokeWidth(lineWidth);
			  for (int i = 0; i < this.density; i++) {
			   // Strokes are spaced 360/density degrees apart by integer division, for example 30
			   // degrees for density 12.
			   int tempA = (360 / this.density) * i;
			   bc.drawLine(
			     (float) (offset + radius * Math.cos(Math.toRadians(tempA))),
			     (float) (offset - radius * Math.sin(Math.toRadians(tempA))),
			     (float) (offset + (radius - lineSpacing) * Math.cos(Math.toRadians(tempA))),
			     (float) (offset - (radius - lineSpacing)
			       * Math.sin(Math.toRadians(tempA))), p);
			  }
			
			//bitmap for sweeping bg.
			Bitmap sweepBit = Bitmap.createBitmap( diam, diam, Bitmap.Config.ARGB_8888);
			// 未设置有效的自定义颜色时使用默认颜色
			int[] colors = this.sweepColors != null && this.sweepColors.length >= 2 ? this.sweepColors : WdgWaitView.SWEEP_COLORS;
			this.sweepGradient = new SweepGradient(radius, radius, colors, null);
			this.sweepPaint.setShader(sweepGradient);
			Canvas sweepCanvas = new Canvas(sweepBit);
			sweepCanvas.drawArc(new RectF(0, 0, sweepBit.getWidth(), sweepBit.getHeight()), 0,
			  360, false, this.sweepPaint);
			
			// SRC_IN keeps the gradient only where strokes were drawn, so the strokes take its
			// colours.
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			
			Matrix mt = new Matrix();
			// Rotates the gradient bitmap about its centre: translate to the origin, rotate by
			// ring angle 0, translate back.
			mt.postTranslate(-offset, -offset);
			mt.postRotate(this.ringAngles[0]);
			mt.postTranslate(offset, offset);
			
			bc.drawBitmap(sweepBit, mt, p);
			sweepBit.recycle();
			
			// 画上去
			canvas.drawBitmap(bitmap, (float) (width - diam) / 2.0f, (float) (height - diam) / 2.0f, this.ringPaint);
			
			// 画完了，清理资源
			bitmap.recycle();
			
			break;
		
		case 2:
			
			// 计算正方形尺寸
			int size = Math.min(width, height);
			
			// 绘制环
			Bitmap ring = this.createRingBitmap(size);
			
			// 绘制到相应位置
			canvas.drawBitmap(ring, ((float) this.width - size) / 2, ((float) this.height - size) / 2, this.ringPaint);
			
			// 清理
			ring.recycle();
			break;
		
		default:
			// 未设置样式
		}
	}
	
	/**
	 * create ring bitmap
	 */
	private Bitmap createRingBitmap(int size) {
		
		// 结果图片
		Bitmap ring = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ring);
		
		Paint p = new Paint(this.ringPaint);
		
		float lineLen = (float) size / 20.0f; // 线段间距
		float lineWidth = (float) size / 10.0f; // 线段宽度
		
		// With more than one ring, width shrinks so all rings and gaps fit; size 200 and density 3
		// give (200 - 60) / 7 = 20, equal to the default size/10.
		if( this.density != 1 ) {
			// 当线段多于1根，控制所有环的总宽度在size内
			float tempLineWidth = ( size - (lineLen * (float) this.density * 2.0f) ) / (this.density * 2 + 1);
			if( tempLineWidth < lineWidth ) {
				lineWidth = tempLineWidth; // 取较小值以放得下所有环
			}
		}
		
		p.setStrokeWidth(lineWidth);
		
		for( int i = 0; i < this.density; i++ ) {
			
			// 第 i 个环所在正方形的左上角坐标
			float sl = ((float) i * lineLen) + (lineWidth / 2.0f) + ((float) i * lineWidth);
			// 右下角坐标
			float el = ((float) ring.getWidth()) - (lineWidth / 2.0f) - ((float) i * lineWidth) - ((float) i * lineLen);
			
			RectF oval = new RectF(sl, sl, el, el);
			
			// 绘制270度的弧
			canvas.drawArc(oval, 0.0f + this.ringAngles[i], 270, false, p);
		}
		
		return ring;
	}
	
}
