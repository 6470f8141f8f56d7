/*
 * Draws animated water: two filled wave bands, a cosine and a sine curve, rise from a fixed water
 * level. A Handler invalidates the view every 60 ms while running is true, and each onDraw
 * advances both wave phases. startWave and stopWave switch that loop on and off, and the attach
 * and detach callbacks pause and resume it. onSizeChanged derives the ring geometry from the view
 * width, and a tap inside the ring's square calls back into the hosting activity.
 */
package com.pages.other.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sydalia.cn.nubia.m3z.R;
import com.sydalia.ui.UiUtils;

import zallaVel.MetroMainAct;

public class WaterWaveView2 extends View{
	
	private Context context;
	
	/**
	 * scale is set before initPaints so that every stroke width, text size and the wave amplitude
	 * are multiplied by it. The other constructors leave it at 1.0.
	 */
	public WaterWaveView2(Context context,float scale) {
        super(context);
        this.scale = scale;
        this.context = context;
        initPaints(this.context);
	}
	
	public WaterWaveView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints(this.context);
	}

	public WaterWaveView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaints(this.context);
    }
	 
	private Paint thinRingPaint; 
	private Paint ringPaint;
	private Paint ringStrokePaint;

	private Paint fillPaint;
	private  int  outerStrokeWidth = 15;
	private  int  innerStrokeWidth = 2;
	private  int  thinStrokeWidth = 1;
	private  int  viewWidth;
	private  int  viewHeight;
	private  int  radius;
	
	private boolean isPaused = false;
	
	private int frontColor = Color.WHITE;
	private int backColor = Color.WHITE;
	
	private int accentColor = Color.WHITE;
	
	private Paint  largeTextPaint;
	private Paint  mediumTextPaint;
	private Paint  smallTextPaint;


	private Paint frontWavePaint;
	private Paint backWavePaint;
	
	private Path cosWavePath;
	private Path sinWavePath;
	
	private Paint gridPaint;
	
	private final float  waveStep = 0.033f;
	private float  waveAmplitude = 380.0f; 
	private float  waveOffset = 0.0f;
	private float  waterLevel = 0.76f;
	private  String  titleText = "";
	private  String  subtitleText = "";
	private  float  angleDegrees = 0.0f;
	private  int  rippleOffset = 0;
	private  final float  rippleRatio = 0.07f;
	private  float  phaseFactor = 0.0f;
	private  int  indentOffset = 0;
	public  float scale = 1.0f;
	

	private  int borderAlphaA = 43;
	private  int borderAlphaB = 43;
	private  int borderColor = 0xffffff;
	
	/**
	 * Sizes are dp converted to pixels, then multiplied by the activity's width scale and by
	 * scale. For example, at 3 px per dp with both factors at 1, the outer stroke is 30 px, the
	 * inner stroke is 30*2/15 = 4 px and the amplitude is 42 px.
	 */
	private void initPaints(Context context){
		
		 
		outerStrokeWidth =(int) (UiUtils.dpToPx(getContext(), 10)*MetroMainAct.getWidthScale(getContext())*scale) ;
		innerStrokeWidth = (int)(UiUtils.dpToPx(getContext(), 10)*MetroMainAct.getWidthScale(getContext())*2/15.0f*scale);
		
		 waveAmplitude = scale*UiUtils.dpToPx(getContext(), 14)*MetroMainAct.getWidthScale(getContext());
		waveOffset = 0.0f;
		ringPaint = new Paint();
		ringPaint.setColor(backColor);
		ringPaint.setAlpha(100);
		ringPaint.setStyle(Style.STROKE);
		ringPaint.setAntiAlias(true);
		ringPaint.setStrokeWidth(outerStrokeWidth);
				
		fillPaint = new Paint();
		fillPaint.setColor(backColor);
		fillPaint.setAlpha(50);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setStrokeWidth(outerStrokeWidth);
		
		ringStrokePaint = new Paint();
		ringStrokePaint.setColor(frontColor);
		ringStrokePaint.setStyle(Style.STROKE);
		ringStrokePaint.setAntiAlias(true);
		ringStrokePaint.setStrokeWidth(innerStrokeWidth);
		
		thinRingPaint = new Paint();
		thinRingPaint.setColor(frontColor);
		thinRingPaint.setStyle(Style.STROKE);
		thinRingPaint.setAntiAlias(true);
		thinRingPaint.setStrokeWidth(thinStrokeWidth);
		
		largeTextPaint = new Paint();
		largeTextPaint.setColor(frontColor);
		largeTextPaint.setStyle(Style.FILL);
		largeTextPaint.setAntiAlias(true);
		largeTextPaint.setTextSize(scale*UiUtils.dpToPx(getContext(), 24)*MetroMainAct.getWidthScale(getContext()));
		
		mediumTextPaint = new Paint();
		mediumTextPaint.setColor(frontColor);
		mediumTextPaint.setStyle(Style.FILL);
		mediumTextPaint.setAntiAlias(true);
		mediumTextPaint.setTextSize(scale*UiUtils.dpToPx(getContext(), 21)*MetroMainAct.getWidthScale(getContext()));
		
		smallTextPaint = new Paint();
		smallTextPaint.setColor(frontColor);
		smallTextPaint.setStyle(Style.FILL);
		smallTextPaint.setAntiAlias(true);
		smallTextPaint.setTextSize(scale*UiUtils.dpToPx(getContext(), 10)*MetroMainAct.getWidthScale(getContext()));
		
		frontWavePaint = new Paint();
		frontWavePaint.setStrokeWidth(1);
		// The layout editor cannot always resolve app resources, so preview mode uses a literal
		// colour.
		if (isInEditMode()) {
			frontWavePaint.setColor(Color.parseColor("#ffffff"));
		}else{
			frontWavePaint.setColor(context.getResources().getColor(R.color.wave_in));
		}
		frontWavePaint.setAlpha(81);
		
		backWavePaint = new Paint();
		backWavePaint.setStrokeWidth(1);
		if (isInEditMode()) {
			backWavePaint.setColor(Color.parseColor("#fff5957d"));
		}else{
			backWavePaint.setColor(context.getResources().getColor(R.color.wave_above));
		}	
		backWavePaint.setAlpha(255);
		
		gridPaint = new Paint();
		gridPaint.setStrokeWidth(1);
		gridPaint.setColor(borderColor );
		// 43 + 43 - 5 gives alpha 81.
		gridPaint.setAlpha(borderAlphaA + borderAlphaB - 5 );
		
		cosWavePath = new Path();
		sinWavePath = new Path();
		cosWavePath.setFillType(Path.FillType.WINDING);
		sinWavePath.setFillType(Path.FillType.WINDING);
		
		// Redraws every 60 ms while the wave is running
		animHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// The loop reposts itself only while running is true, so stopWave ends it by
				// clearing the flag and removing the pending message.
				if(msg.what == 0){
					invalidate(); 
					if (running){
						animHandler.sendEmptyMessageDelayed(0,60);
					}
				}
			}
		};
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h; 
		// Pulls the circle in by half the outer stroke so the stroke stays inside the view; a 300
		// px wide view with a 30 px stroke gives radius 135.
		radius = (viewWidth/2) - outerStrokeWidth/2;		
		// The arcsine needs waveAmplitude to be no larger than radius minus half the stroke. With
		// 42 px and radius 135 the ratio is 42/120 = 0.35, or about 20.5 degrees.
		angleDegrees = (float) (Math.asin(waveAmplitude / (radius - outerStrokeWidth/2)) * 180 / Math.PI);
		float rippleWidth = radius * rippleRatio;
		// 7% of the radius, truncated; radius 135 gives 9.
		rippleOffset = (int) rippleWidth;
		phaseFactor = 4.0107045f;
		indentOffset = (int) (radius * (1 - Math.sqrt(0.9951f)));	
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		int width = getWidth();
		int height =getHeight();	
		float top = viewHeight;
		// The wave centre line sits waterLevel of the height above the bottom; at 0.76 in a 300 px
		// view it is 72 px from the top.
		float baseY =  (1.0f-waterLevel) * top  ;
		
		// After reset, the first lineTo starts at (0,0). The closing lines to the bottom corners
		// make the fill cover everything under the curve.
		cosWavePath.reset();	
		cosPhase += 20;
		if (cosPhase >= (viewWidth *2 )){
			cosPhase = 0;
		}
		savedCosPhase = cosPhase;
		for (int i = 0; i < viewWidth; i++) { 
			float  y;
			// The period is viewWidth/2, so two cosine waves span the width. The phase moves 20 px
			// each frame and wraps at twice the width, which is a whole number of periods, so the
			// wrap does not jump.
			y = (float) (baseY +  waveAmplitude * Math.cos(( (i+cosPhase) /(viewWidth/4.0f)) * Math.PI  ));
			cosWavePath.lineTo(i, y);
		}	
		
		cosWavePath.lineTo(getWidth(), getHeight());
		cosWavePath.lineTo(0, getHeight());
		canvas.drawPath(cosWavePath, frontWavePaint);
		
		sinWavePath.reset();
		sinPhase -= 40;
		if (sinPhase >= (viewWidth *2 )){
			sinPhase = 0;
		}
		savedSinPhase = sinPhase;
		for (int i = 0; i < viewWidth; i++) { 

			float  y;
			// The period is the full view width and the curve is shifted by half a cycle. It moves
			// 40 px per frame, the other way from the cosine band.
			y =  (float) (baseY +  waveAmplitude * Math.sin(( (i +sinPhase) /(viewWidth / 2.0f)) * Math.PI + 1* Math.PI   ));
			sinWavePath.lineTo(i, y);
		}	
			
		sinWavePath.lineTo(getWidth(), getHeight());
		sinWavePath.lineTo(0, getHeight());
		canvas.drawPath(sinWavePath, backWavePaint);

	}
	
	private long cosPhase = 0;
	private long sinPhase = 0;
	
	/**
	 * Hold the phases last drawn, so startWave resumes the wave from where it stopped instead of
	 * from zero.
	 */
	private long savedCosPhase = 0;
	private long savedSinPhase = 0;

	private long savedProgress=0;
	
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState state = new SavedState(superState);
        // Parcels store an int, so the long progress is narrowed here.
        state.progress = (int) savedProgress;
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState above.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        savedProgress = savedState.progress;
    }
    
	static class SavedState extends BaseSavedState {
        int progress;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The int is written after the superclass state, matching the read order in the Parcel
            // constructor.
            super.writeToParcel(out, flags);
            out.writeInt(progress);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
    
	private boolean running = false;
	private Handler animHandler;   
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// Draws in software rather than through hardware acceleration.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);  
		if (running) {
			// Removing any queued message first keeps a single redraw loop running after
			// reattachment.
			animHandler.removeMessages(0);
			animHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// Only pauses the loop; running stays true, so onAttachedToWindow restarts it.
		animHandler.removeMessages(0);
	}
	
	public final void startWave() {
		if (!running) {
			cosPhase = savedCosPhase ;
			sinPhase = savedSinPhase ;
			savedProgress = 0;
			running = true;
			animHandler.sendEmptyMessage(0);
		}
	}

	public final void stopWave() {
		if (running) {
			// Only the live phases go back to zero; the saved phases keep the last drawn values
			// for the next startWave.
			cosPhase = 0 ;
			sinPhase = 0 ;
			savedProgress = 0;
			running = false;
			animHandler.removeMessages(0);
		}
	}
	
	public final boolean isRunning() {
		return running;
	}    

	private boolean pressed = false;

	/**
	 * A tap inside the ring opens the connection page of the Metro home.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int x = (int) event.getX();
			int y = (int) event.getY();
			int centerX = getWidth() / 2;
			int centerY = getHeight() / 2;
			// The hit test is the circle's bounding square, so corners just outside the circle
			// also count. Consuming DOWN is needed so the matching UP or CANCEL reaches this view.
			if (x >= (centerX - radius) && x <= (centerX + radius)
					&& y >= (centerY - radius) && y <= (centerY + radius)) {
				pressed = true;
				return true;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			pressed = false;
			break;

		case MotionEvent.ACTION_UP:
			if (pressed) {
				((MetroMainAct) getContext()).openMobileSettings();
				pressed = false;
			}
			break;
		}

		return super.onTouchEvent(event);
	}
    
}
