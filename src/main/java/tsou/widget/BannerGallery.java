/*
 * A Gallery that moves one item at a time for flings and for a self-rescheduling auto-scroll task,
 * and that can clip itself to a circle or rounded rectangle read from XImageView attributes.
 * openAutoScroll posts a Runnable that, while isAutoScroll holds, schedules the next step, nudges
 * the scroll and sends a DPAD_RIGHT key. The window attach and detach hooks pause and resume that
 * task. Touch handling asks an optional ViewPager not to intercept, so horizontal drags reach the
 * gallery.
 */
package tsou.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import tsou.lib.R;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.util.HelpClass;

/**
 * 广告条画廊
 */
public class BannerGallery extends Gallery {
	ViewPager mPager;

	private boolean isAutoScroll = true;
	
	private boolean isRound=false;

	private int mRoundColor = Color.BLACK;

	/**
	 * Adapter count recorded by setAdapter and used by onFling to jump away from position 0.
	 */
	private int mDataSourceCount;
	private Runnable mAction;
	private long mDelay;

	private int mSpacing;
	/**
	 * Margin layout params captured on the first auto-scroll step; the scroll nudge only happens
	 * once they are known.
	 */
	private MarginLayoutParams params;
	
	public BannerGallery(Context context) {
		this(context, null);
	}
	public BannerGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BannerGallery(Context context, AttributeSet attrs, int defStyle) {
		  super(context, attrs, defStyle);  
		  TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XImageView);
		  isRound=a.getBoolean(R.styleable.XImageView_round, false);
		  isRoundCorner=a.getBoolean(R.styleable.XImageView_roundCorner, false);
		  mRoundColor=a.getColor(R.styleable.XImageView_roundColor, Color.BLACK);
		  radii=a.getFloat(R.styleable.XImageView_radii, 0f);
		  //角度
		  radiiTopLeft=a.getFloat(R.styleable.XImageView_radiiTopLeft, 0f);
		  radiiTopRight=a.getFloat(R.styleable.XImageView_radiiTopRight, 0f);
		  radiiBottomLeft=a.getFloat(R.styleable.XImageView_radiiBottomLeft, 0f);
		  radiiBottomRight=a.getFloat(R.styleable.XImageView_radiiBottomRight, 0f);
		  a.recycle();  
		  // 整圆角优先级高
		  if(radii!=0){
			  radiiBottomLeft=radii;
			  radiiBottomRight=radii;
			  radiiTopLeft=radii;
			  radiiTopRight=radii;
			  isRoundCorner=true;
		  }
		  
		  //如果可能，刷新一下
		  if(isRound||isRoundCorner){
			  this.invalidate();
		  }
		  this.setSoundEffectsEnabled(false);
	}

	/**
	 * 滑动触发动作
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling becomes exactly one step through a DPAD key event. If that leaves the selection
		// at 0, it jumps to mDataSourceCount*1000 - 1 (e.g. 4999 with a count of 5), so leftward
		// flings can continue.
		int kEvent = isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(kEvent, null);
		if (getSelectedItemPosition() == 0) {
			setSelection(this.mDataSourceCount*1000 - 1);
		}

		return false;
	}

	public void openAutoScroll() {
		// With no delay set, steps come every 5000 ms.
		openAutoScroll(mDelay == 0 ? 5000 : mDelay);
	}

	public void openAutoScroll(long delay) {
		// Each run calls openAutoScroll again, which builds a new Runnable, stores it in mAction
		// and posts it, so mAction always names the latest pending step.
		mAction  =new Runnable() {
			@Override
			public void run() {
				if (isAutoScroll) {
					openAutoScroll(mDelay);
					
					if (BannerGallery.this.params == null
							&& BannerGallery.this
									.getLayoutParams() instanceof MarginLayoutParams) {
						BannerGallery.this.params = (MarginLayoutParams) BannerGallery.this
								.getLayoutParams();
					}
					
					if (params != null) {
						ViewParent parent = getParent();
						if (TsouConfig.APP_CID != "2401") {
							// The nudge is the spacing plus half the scaled side margin plus one;
							// e.g. with sWidth 1080, AD_WIDTH 600 and spacing 10,
							// lengthConvert(40) = 67 and 67/2 = 33, giving 44 pixels.
							onScroll(
									null,
									null,
									mSpacing
											+ lengthConvert(640
													- TsouConfig.AD_WIDTH) / 2
											+ 1, 0);
						} else {
							onScroll(
									null,
									null,
									lengthConvert(16) + 1, 0);
						}
					}
					if (HelpClass.isEqual(TsouConfig.APP_CID,
							"2321")) {
						BannerGallery.this
								.setSelection(getSelectedItemPosition() + 1);
					}
					// The key event performs the actual one-item move after the scroll nudge.
					onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				}
			}

		};
		mDelay = delay;
		postDelayed(this.mAction, delay);
	}

	private int lengthConvert(int length) {
		return StaticConstant.sWidth * length / 640;
	}

	@Override
	public void setSpacing(int spacing) {
		this.mSpacing = spacing;
		super.setSpacing(spacing);
	}

	/**
	 * Turning auto-scroll on cancels any pending step and restarts it. Turning it off only lets
	 * the pending step run once without acting or rescheduling.
	 */
	public void setAutoScroll(boolean isAutoScroll) {
		this.isAutoScroll = isAutoScroll;
		if (isAutoScroll) {
			if(mAction != null){
				removeCallbacks(mAction);
			}
			openAutoScroll();
		}
	}

	/**
	 * Nothing is rescheduled here; the running chain picks up the new value at its next step.
	 */
	public void setDelay(long period) {
		this.mDelay = period;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// A finger moving right reveals the item on the left.
		return e2.getX() > e1.getX();
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		super.setAdapter(adapter);
		this.mDataSourceCount = adapter.getCount();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mPager != null) {
			// Asks the pager and its parents not to intercept, and returns false so events still
			// reach the gallery's own touch handling.
			mPager.requestDisallowInterceptTouchEvent(true);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public ViewPager getPager() {
		return mPager;
	}

	public void setPager(ViewPager mPager) {
		this.mPager = mPager;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		float h=getHeight();
		float w=getWidth();
		float x=w/2;
		float y=h/2;

		if(isRound){
			Path clipPath = new Path();
			// A circle centred in the view, with a radius of half the shorter side.
			clipPath.addCircle(x, y, Math.min(x, y), Path.Direction.CW);
			canvas.clipPath(clipPath);
		}else if(isRoundCorner){
			try {
				Path clipPath = new Path();
				RectF rect=new RectF(0, 0, (int)w, (int)h);
				// Vertical corner radii are scaled by height/width; e.g. a radius of 20 on a 600
				// by 300 view gives 10.
				float yL=radiiTopLeft *1.0f/w*h;
				float yR=radiiTopRight *1.0f/w*h;
				float yRb=radiiBottomRight *1.0f/w*h;
				float yLb=radiiBottomLeft *1.0f/w*h;
				clipPath.addRoundRect(rect, new float[] { 
						radiiTopLeft, yL,
						radiiTopRight, yR,  
						radiiBottomRight, yRb,  
						radiiBottomLeft, yLb },Path.Direction.CW);
				// 裁剪失败时仅打印异常
				canvas.clipPath(clipPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onDraw(canvas);
		if(isRound){
			Paint p = new Paint();
			p.setColor(mRoundColor);
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(10);
			// The outline is drawn over the content in mRoundColor with a 10 px stroke.
			canvas.drawCircle(x, y,Math.min(x, y), p);
		}
		
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mPager != null) {
			mPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPager != null) {
			mPager.requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 离开窗口时停下的自动滚动，回到窗口时继续
		if (mAction != null) {
			removeCallbacks(mAction);
			postDelayed(mAction, mDelay);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pending steps stop while detached. The flag is then reset, so a later openAutoScroll or
		// reattach can run again.
		removeCallbacks(mAction);
		if (!isAutoScroll) {
			mAction = null;// 已停下的自动滚动回到窗口时不再继续
		}
		isAutoScroll = true;
	}
	
	
	//图片裁剪：左上、右上、左下、右下圆角半径，或者统一半径
	private float radii;
	private float radiiTopLeft;
	private float radiiTopRight;
	private float radiiBottomLeft;
	private float radiiBottomRight;
	private boolean isRoundCorner;
}
