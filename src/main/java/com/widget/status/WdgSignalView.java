/*
 * Draws a five-bar mobile signal meter with an optional network-type label, and animates bar
 * changes on a background thread. onSizeChanged lays out the bars and then marks the view ready.
 * setSignal maps the incoming level and passes it to setSignalLevel, which either empties every
 * bar at once for no signal or starts or retargets a single SignalAnimator. The animator raises or
 * lowers one bar at a time, writing currentY under the view's monitor while onDraw reads it, and
 * posts redraws until its bar cursor reaches the target. While settled is true, onDraw shows an
 * antenna glyph instead of bars.
 */
package com.widget.status;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import n2018.util.Logger;

public class WdgSignalView extends View {
	
	/**
	 * Geometry of one bar: x is its horizontal centre, targetY the top it reaches when lit, and
	 * currentY the top of the white fill; a currentY equal to baseY means the bar is empty.
	 */
	final class BarSegment {
		// 每根柱子的属性
		float x;
		float targetY;
		float currentY;
	}
		
	final class SignalAnimator implements Runnable {
		
		/**
		 * barIndex counts lit bars, so raising fills bars[barIndex] and then increments, while
		 * lowering empties bars[barIndex-1] and then decrements.
		 */
		private int barIndex; // 当前正在渲染的柱的序号
		private int targetLevel; // 目标信号级别
		private float animY; // 像素动画游标
		private volatile boolean running = true;
		
		public SignalAnimator(int from, int to) {
			// A negative starting level, either the initial -1 or a disconnect, starts from zero
			// lit bars.
			this.barIndex = from < 0 ? 0 : from;
			this.targetLevel = to;
			Logger.trace("this.recordY=" + barIndex);
			Logger.trace("this.current=" + targetLevel);
		}
		
		@Override
		public final void run() {
			
			// 等待绘图初始化完毕
			int count = 0;
			// Polls up to about two seconds, 100 ms at a time, for onSizeChanged to build the bars
			// that the loop below indexes.
			while( !ready ) {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if( ++count > 20 ) break;
			}
			if( !ready ) {
				// Gives up and frees the animator slot so a later setSignalLevel can start a fresh
				// animator.
				synchronized( WdgSignalView.this ) {
					this.running = false;
					if( animator == this ) animator = null;
				}
				return;
			}
			
			// 执行动画直到达到目标高度
			while( running ) {
				
				int target;
				// targetLevel is read under the same lock setSignalLevel uses to retarget, so a
				// new target is picked up between bars; reaching it commits signalLevel and frees
				// the slot.
				synchronized( WdgSignalView.this ) {
					if( !this.running ) break;
					target = this.targetLevel;
					if( this.barIndex == target ) {
						signalLevel = target;
						this.running = false;
						animator = null;
						postInvalidate();
						break;
					}
				}
				
				// Example: barIndex 1 and target 3 raises bars 1 and 2 in turn and ends with
				// barIndex 3.
				if( this.barIndex < target ) {
					
					// 升起当前柱子
					Logger.debug("recordY = " + this.barIndex);
					float targetPixel = bars.get(this.barIndex).targetY;
					this.animY = baseY;
					// Moves the bar top up 9 px every 40 ms, clamped at targetY; a cleared running
					// flag ends the loop early.
					while( targetPixel < this.animY && this.running ) {
						this.animY -= 9.0f;
						if( this.animY < targetPixel ) this.animY = targetPixel; // 不能低于目标
						synchronized( WdgSignalView.this ) {
							if( this.running ) bars.get(this.barIndex).currentY = this.animY; // 更新当前柱子的动画游标
						}
						postInvalidate();
						try {
							Thread.sleep(40L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					// 移到下一根柱子
					this.barIndex += 1;
					
				} else {
					
					// 下降当前游标所在的柱子
					float targetPixel = baseY;
					// Starts from the lit top of the highest lit bar and lowers it to baseY at the
					// same 9 px per 40 ms pace.
					this.animY = bars.get(this.barIndex-1).targetY;
					while( this.animY < targetPixel && this.running ) {
						this.animY += 9.0f;
						if( this.animY > targetPixel ) this.animY = targetPixel; // 不能高于目标
						synchronized( WdgSignalView.this ) {
							if( this.running ) bars.get(this.barIndex-1).currentY = this.animY; // 修改当前游标处的柱子
						}
						postInvalidate();
						try {
							Thread.sleep(40L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					// 记录游标也要下移一位
					this.barIndex -= 1;
				}
			}
			
		}
	}
	
	Context context = null;
	Paint barPaint = null;
	Paint labelPaint = null;
	
	/**
	 * Set at the end of onSizeChanged; SignalAnimator waits for it before touching bars.
	 */
	boolean ready = false;
	int width = -1;
	int height = -1;
	
	// 记录显示高度设置
	int signalLevel = -1;
	/**
	 * True in the initial state and after any negative level; onDraw then draws the antenna glyph.
	 */
	boolean settled = true;
	ArrayList<BarSegment> bars;
	/**
	 * At most one animator exists, because setSignalLevel creates one only while this is null; it
	 * is null when idle.
	 */
	SignalAnimator animator = null;
	
	// 计算得到的柱子底线y位置
	float baseY;
	
	// 网络类型标注
	boolean hasLabel;
	String label = null;
	
	public WdgSignalView(Context context) {
		this(context, null);
	}
	
	public WdgSignalView(Context context, AttributeSet attrs) {		
		super(context, attrs);
		this.context = context;
		
		// 创建默认画笔
		this.barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.barPaint.setStyle(Paint.Style.STROKE);
		this.barPaint.setDither(true);
		this.barPaint.setStrokeJoin(Paint.Join.ROUND);
		this.barPaint.setStrokeCap(Paint.Cap.ROUND);
		this.barPaint.setColor(Color.WHITE);
		
		// 建立信号标注画笔
		this.labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.labelPaint.setColor(Color.WHITE);
		this.labelPaint.setStyle(Paint.Style.FILL);
		
		// 准备绘图参数
		this.bars = new ArrayList<WdgSignalView.BarSegment>();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 取得了实际尺寸
		this.height = h;
		this.width = w;
		
		// 计算参数
		float deltaX = (float) w / 6.0f;
		baseY = h;
		// 每根柱子的位置属性
		this.bars.clear();
		// Five bars at x = w/6 through 5w/6; bar i reaches (6-i)/6 of the height, so with h = 120
		// the bar tops are at 100, 80, 60, 40 and 20.
		for( int i = 1; i < 6; i++ ) {
			BarSegment b = new BarSegment();
			b.x = i * deltaX; // 一共五根柱子
			b.targetY = (h / 6.0f) * (6-i);
			b.currentY = baseY;
			
			this.bars.add(b);
		}
		
		// 重新计算字体大小
		final float initSize = 24.0f;
		final float maxWidth = ((float) w / 5.0f) * 3.0f;
		// On its own thread, shrinks the label size by 1 from 24 until "100%" fits in three fifths
		// of the width, then redraws the right half.
		Thread t = new Thread( new Runnable() {
			@Override
			public final void run() {
				float fontSize = initSize; // 画笔的字体初始化尺寸
				android.graphics.Paint initPaint = new Paint();
				while( true ) {
					initPaint.setTextSize(fontSize);
					if( initPaint.measureText("100%") > maxWidth ) {
						fontSize = fontSize - 1.0f;
					}
					else {
						break;
					}
				}
				Logger.info("信号的文字大小：" + fontSize);
				labelPaint.setTextSize(fontSize); // 根据位置重计算字体大小
				postInvalidate(width / 2, 0, width, height);
			}
		});
		t.start();
		
		// 为可视化编辑初始化
		if( this.isInEditMode() ) {
			// 可视化编辑器无法执行动画
			this.setSignal(7);
		}
		
		// 绘图初始化完毕
		this.ready = true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Antenna glyph: a crossbar at h/6 from w/10 to 3w/10, a mast at x = w/5, and two crossing
		// strokes forming an X near the bottom.
		if( this.settled && !this.isInEditMode() ) {
			// 绘制处于未连接状态的天线图
			this.barPaint.setStrokeWidth(width / 12);
			this.barPaint.setColor(Color.WHITE);
			
			// 绘制天线图
			float max = (float) this.height / 6.0f;
			float min = (float) this.height - ((float) this.width / 20.0f);
			float center = (float) this.width / 5.0f;
			canvas.drawLine((float) this.width / 10.0f, max, ((float) this.width / 10.0f) * 3.0f, max, this.barPaint);
			canvas.drawLine(center, max, center, min, this.barPaint);
			canvas.drawLine(((float) this.width / 20.0f) * 6.0f, min - (((float) this.width / 20.0f) * 3.0f), ((float) this.width / 20.0f) * 9.0f, min, this.barPaint);
			canvas.drawLine(((float) this.width / 20.0f) * 9.0f, min - (((float) this.width / 20.0f) * 3.0f), ((float) this.width / 20.0f) * 6.0f, min, this.barPaint);
			
		} else {
			
			// 绘制连接背景
			this.barPaint.setStyle(Paint.Style.STROKE);
			// Grey full-height tracks are drawn first, then white fills from baseY up to currentY
			// for non-empty bars only, so the white lies over the grey.
			this.barPaint.setStrokeWidth(width / 10);
			this.barPaint.setColor(Color.parseColor("#af9f9f9f"));
			int size = this.bars.size();
			for( int i = 0; i < size; i++ ) {
				canvas.drawLine(this.bars.get(i).x, this.baseY, this.bars.get(i).x, this.bars.get(i).targetY, this.barPaint);
			}
			
			// 更新白条
			this.barPaint.setStyle(Paint.Style.STROKE);
			this.barPaint.setStrokeWidth(width / 10);
			this.barPaint.setColor(Color.WHITE);
			size = this.bars.size();
			for( int i = 0; i < size; i++ ) {
				if( this.bars.get(i).currentY < this.baseY ) {
					canvas.drawLine(this.bars.get(i).x, this.baseY, this.bars.get(i).x, this.bars.get(i).currentY, this.barPaint);
				}
			}
			
			// 绘制标签
			if( (this.hasLabel && !TextUtils.isEmpty(this.label)) || this.isInEditMode() ) {
				// 可视化编辑，使用默认标签
				if( this.isInEditMode() ) {
					this.label = "4G";
				}
				
				Paint tp = this.labelPaint;
				String text = this.label;
				
				Rect bounds = new Rect();
				tp.getTextBounds(text, 0, text.length(), bounds);
				Paint.FontMetricsInt fontMetrics = tp.getFontMetricsInt();
				// Centres the font's line box on y = half the text height; for example, height 20,
				// top -25 and bottom 7 give 10 - 16 + 25 = 19.
				int baseline = (bounds.height() / 2) - ((fontMetrics.bottom - fontMetrics.top) / 2) - fontMetrics.top;
				
				float left = this.bars.get(0).x - (this.width / 20);
				
				// 绘制
				canvas.drawText(text, left, baseline, tp);
			}
		}
	}
	
	/**
	 * 修改信号等级显示
	 * @param level
	 */
	private synchronized void setSignalLevel(int level) {
		
		// Returns early only when the level is unchanged and no animation is running; a running
		// animator may still need that level as its target.
		if( this.signalLevel == level && this.animator == null ) {
			return;
		}
		
		// A negative level cancels any animator and empties all bars immediately, with no
		// animation.
		if( level < 0 ) {
			// 断开连接，一键降低所有
			if( this.animator != null ) {
				this.animator.running = false;
				this.animator = null;
			}
			this.settled = true;
			this.signalLevel = level;
			int size = this.bars.size();
			for( int i = 0; i < size; i++ ) {
				this.bars.get(i).currentY = baseY;
			}
			this.invalidate();
			return;
		}
		
		this.settled = false;
		// A running animator is retargeted rather than replaced, so the bars continue from where
		// they are.
		if( this.animator != null ) {
			this.animator.targetLevel = level;
			return;
		}
		// Starts from the last committed signalLevel, which only a finished animator or a
		// disconnect writes.
		this.animator = new SignalAnimator(this.signalLevel, level);
		Thread t = new Thread(this.animator);
		t.setDaemon(true);
		t.start();
		
	}
	
	/**
	 * 当前函数负责计算出等级调用setSignalLevel函数进一步处理
	 * @param level 信号等级，-1、6、7表示无信号
	 */
	public void setSignal(int level) {
		
		// -1, 6 and 7 all map to -1, meaning no signal; any other value becomes the target number
		// of lit bars.
		setSignalLevel(level == -1 || level == 6 || level == 7 ? -1 : level);
	}
	
	public final void setNetworkType(int type) {
		// 获取连接类型的文字说明
		String label = null;
		// Types 1, 2 and 3 map to 2G, 3G and 4G; any other type leaves label and hasLabel
		// untouched.
		switch( type ) {
		
		case 1:
			label = "2G";
			break;
		case 2:
			label = "3G";
			break;
		case 3:
			label = "4G";
			break;
			
		default:
			// 这些类型不额外显示
			break;
		}
		
		if( !TextUtils.isEmpty(label) ) {
			this.hasLabel = true;
			if( this.label != null && this.label.equals(label) ) {
				return; // 没有变化，不必进行绘图
			}
			this.label = label;
			this.invalidate();
		}
	}
	
	/**
	 * Hides the label but keeps its text, so onDraw skips it until a known type is set again.
	 */
	public final void clearNetworkType() {
		this.hasLabel = false;
		this.invalidate();
	}
	
}
